/*
 * Carries six nullable resolution strings; none has a default, so each must be passed.
 */
package com.telnerio.mobile.data.model

data class EsmResolveBody(
    val failureCategory: String?,
    val rootCause: String?,
    val correctiveAction: String?,
    val finalResult: String?,
    val equipmentStatus: String?,
    val customerConfirmedBy: String?,
)
