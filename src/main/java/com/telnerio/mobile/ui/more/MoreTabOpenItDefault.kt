package com.telnerio.mobile.ui.more

/**
 * Stateless singleton callback that does nothing when invoked.
 */
internal object MoreTabNoOp3 : () -> Unit {
    override operator fun invoke() {
        // no-op
    }
}
