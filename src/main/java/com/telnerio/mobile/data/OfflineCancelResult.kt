/*
 * Returns Unit when invoked, with no side effects or state.
 */
package com.telnerio.mobile.data

internal object OfflineCancelResult : () -> Unit {
    override fun invoke() = Unit
}
