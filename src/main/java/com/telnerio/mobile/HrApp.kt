package com.telnerio.mobile

import android.app.Application
import androidx.work.Configuration
import com.telnerio.mobile.push.PushManager
import com.telnerio.mobile.sync.SyncWorker

class HrApp : Application(), Configuration.Provider {
    /**
     * WorkManager's own configuration. The manifest's startup provider initialises WorkManager
     * first where providers run; otherwise WorkManager.getInstance initialises itself from here.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        // Must run before anything below reads AppGraph.repository.
        AppGraph.init(this)
        // Drain the offline queue if anything is pending.
        if (AppGraph.repository.getPendingOps().isNotEmpty()) {
            SyncWorker.schedule(this)
        }
        // Create the notification channel up front.
        PushManager.createChannel(this)
    }
}
