package com.telnerio.mobile.ui.more

/**
 * Single shared instance; calling it changes no state and returns.
 */
internal object MoreTabNoOp2 : () -> Unit {
    override operator fun invoke() {
        // no-op
    }
}
