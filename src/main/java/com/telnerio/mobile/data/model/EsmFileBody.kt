package com.telnerio.mobile.data.model

/** 待上传的附件体（名称、类型与数据）。 */
data class EsmFileBody(
    val name: String?,
    val contentType: String?,
    val data: String?,
)
