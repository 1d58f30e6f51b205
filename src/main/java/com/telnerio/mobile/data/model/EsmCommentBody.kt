package com.telnerio.mobile.data.model

/** Body for posting a comment */
data class EsmCommentBody(val text: String)
