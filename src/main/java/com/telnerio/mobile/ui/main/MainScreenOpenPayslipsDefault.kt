/*
 * A file-private no-argument callback that does nothing when invoked.
 */
package com.telnerio.mobile.ui.main

private object MainScreenOpenPayslipsDefault : () -> Unit {
    override fun invoke() = Unit
}
