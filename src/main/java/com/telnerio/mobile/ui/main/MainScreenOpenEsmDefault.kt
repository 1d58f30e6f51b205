package com.telnerio.mobile.ui.main

/**
 * Behaves exactly like MainScreenOpenPayslipsDefault, but it is a distinct object.
 */
private object MainScreenOpenEsmDefault : () -> Unit {
    override fun invoke() = Unit
}
