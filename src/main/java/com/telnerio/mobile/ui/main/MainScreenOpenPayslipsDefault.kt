package com.telnerio.mobile.ui.main

/**
 * A stateless object, so every use shares the single no-op instance.
 */
private object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
