/*
 * Builds a check-in reply for the given id with an "Ok" status, a null third field and the
 * repository's saved_offline_visit text last.
 */
package com.telnerio.mobile.data

import com.telnerio.mobile.R
import com.telnerio.mobile.data.model.CheckInResponse

internal class OfflineCheckInResult(
    private val id: String,
    private val repository: Repository,
) : () -> CheckInResponse {
    override fun invoke(): CheckInResponse =
        CheckInResponse(id, "Ok", null, repository.str(R.string.saved_offline_visit))
}
