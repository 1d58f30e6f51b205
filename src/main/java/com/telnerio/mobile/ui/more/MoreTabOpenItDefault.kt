package com.telnerio.mobile.ui.more

/**
 * Default action that does nothing when invoked, usable wherever a () -> Unit is expected.
 */
internal object MoreTabOpenItDefault : () -> Unit {
    override operator fun invoke() {
        // no-op
    }
}
