/*
 * Shared callable that takes no arguments, does nothing and returns Unit.
 */
package com.telnerio.mobile.data

internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
