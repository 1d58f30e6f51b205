/*
 * Returns a punch response built from the stored check-in flag and time, with no device token;
 * false always yields CheckOut.
 */
package com.telnerio.mobile.data

import com.telnerio.mobile.R
import com.telnerio.mobile.data.model.PunchResponse

/** Builds the synthetic success a punch returns when it was only queued offline. */
internal class OfflinePunchResult(
    private val checkIn: Boolean,
    private val time: String,
    private val repository: Repository,
) : () -> PunchResponse {
    /**
     * The message is the localized saved-offline text with the punch time filled in.
     */
    override fun invoke(): PunchResponse = PunchResponse(
        success = true,
        type = if (checkIn) "CheckIn" else "CheckOut",
        time = time,
        deviceToken = null,
        message = repository.str(R.string.saved_offline_punch, time),
    )
}
