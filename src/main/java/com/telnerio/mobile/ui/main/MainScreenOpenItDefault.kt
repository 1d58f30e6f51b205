package com.telnerio.mobile.ui.main

/**
 * Behaves exactly like NoOpAction, but it is a distinct object.
 */
private object NoOpActionThird : () -> Unit {
    override fun invoke() = Unit
}
