/*
 * Shows the push help state by setting the shared showPushHelp flag to true.
 */
package com.telnerio.mobile.ui.more

import androidx.compose.runtime.MutableState

internal class MoreTabOpenPushHelp(private val showPushHelp: MutableState<Boolean>) : () -> Unit {
    override operator fun invoke() {
        showPushHelp.value = true
    }
}
