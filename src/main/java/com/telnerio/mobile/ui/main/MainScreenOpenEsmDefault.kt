package com.telnerio.mobile.ui.main

/**
 * Behaves exactly like NoOpAction, but it is a distinct object.
 */
private object NoOpActionSecond : () -> Unit {
    override fun invoke() = Unit
}
