/*
 * Clears the shared showPushHelp flag, then passes context to PushManager to open notification
 * settings, in that order.
 */
package com.telnerio.mobile.ui.more

import android.content.Context

import androidx.compose.runtime.MutableState

import com.telnerio.mobile.push.PushManager

internal class MoreTabOpenNotificationSettings(
    private val context: Context,
    private val showPushHelp: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke() {
        showPushHelp.value = false
        PushManager.openNotificationSettings(context)
    }
}
