package com.telnerio.mobile.ui.main

/**
 * Behaves exactly like MainScreenOpenPayslipsDefault, but it is a distinct object.
 */
private object MainScreenOpenItDefault : () -> Unit {
    override fun invoke() = Unit
}
