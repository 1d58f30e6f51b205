/*
 * Returns a check-in response for the stored visit id, with status always Ok and the third field
 * null.
 */
package com.telnerio.mobile.data

import com.telnerio.mobile.R
import com.telnerio.mobile.data.model.CheckInResponse

/** Builds the synthetic success an unplanned visit start returns when it was only queued offline. */
internal class OfflineVisitResult(
    private val visitId: String,
    private val repository: Repository,
) : () -> CheckInResponse {
    /**
     * The message is the localized saved-offline visit text, looked up through the repository.
     */
    override fun invoke(): CheckInResponse =
        CheckInResponse(visitId, "Ok", null, repository.str(R.string.saved_offline_visit))
}
