package com.telnerio.mobile.data.model

/** 附件上传请求体。 */
data class EsmFilesBody(
    val files: List<EsmFileBody>,
    val visitId: String? = null,
)
