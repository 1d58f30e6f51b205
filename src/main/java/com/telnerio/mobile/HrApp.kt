package com.telnerio.mobile

import android.app.Application
import com.telnerio.mobile.push.PushManager
import com.telnerio.mobile.sync.SyncWorker

class HrApp : Application() {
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
