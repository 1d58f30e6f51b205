package com.telnerio.mobile.data.model

/** 댓글 등록 바디 */
data class EsmCommentBody(val text: String)
