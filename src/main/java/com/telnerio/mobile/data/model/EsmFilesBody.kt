package com.telnerio.mobile.data.model

/** Attachment upload request body. */
data class EsmFilesBody(
    val files: List<EsmFileBody>,
    val visitId: String? = null,
)
