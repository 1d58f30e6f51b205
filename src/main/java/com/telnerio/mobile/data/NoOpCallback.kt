/*
 * A no-argument callback that does nothing and returns Unit.
 */
package com.telnerio.mobile.data

internal object NoOpCallback : () -> Unit {
    override fun invoke() = Unit
}
