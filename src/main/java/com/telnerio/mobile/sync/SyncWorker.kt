/*
 * Runs the queued sync in the background through WorkManager. schedule enqueues one uniquely named
 * one-off job that waits for a network connection, and doWork asks the repository to sync,
 * returning retry when the sync reports failure.
 */
package com.telnerio.mobile.sync

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.telnerio.mobile.AppGraph
import java.util.concurrent.TimeUnit

/** Background retry of the queue once the network is available. */
class SyncWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // With no logged-in user there is nothing to sync, so the job ends as succeeded instead of
        // retrying.
        if (!AppGraph.repository.isLoggedIn()) return Result.success()
        // A false result returns retry, which WorkManager reschedules using the exponential
        // backoff from schedule, starting at 30 seconds.
        return if (AppGraph.repository.syncNow()) Result.success() else Result.retry()
    }

    companion object {
        private const val NAME = "offline-sync"

        fun schedule(context: Context) {
            val request = OneTimeWorkRequestBuilder<SyncWorker>()
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build(),
                )
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                .build()
            // Under KEEP, while a job with this name is pending or running, a new request is
            // dropped, so repeated calls never stack syncs.
            WorkManager.getInstance(context.applicationContext)
                .enqueueUniqueWork(NAME, ExistingWorkPolicy.KEEP, request)
        }
    }
}
