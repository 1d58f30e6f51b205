/*
 * Clears the shared showPushHelp flag, then passes context to PushManager to open the app settings
 * screen.
 */
package com.telnerio.mobile.ui.more

import android.content.Context

import androidx.compose.runtime.MutableState

import com.telnerio.mobile.push.PushManager

internal class MoreTabOpenAppSettings(
    private val context: Context,
    private val showPushHelp: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke() {
        showPushHelp.value = false
        PushManager.openAppSettings(context)
    }
}
