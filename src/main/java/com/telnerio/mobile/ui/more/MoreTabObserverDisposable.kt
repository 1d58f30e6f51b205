/*
 * Serves as a composition effect's disposal result: when the effect leaves composition or
 * restarts, dispose removes observer from lifecycleOwner's lifecycle so it stops receiving events.
 */
package com.telnerio.mobile.ui.more

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class MoreTabObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
