/*
 * Invoking it only yields Unit; it holds no state and changes nothing.
 */
package com.telnerio.mobile.data

internal object OfflineCheckOutResult : () -> Unit {
    override fun invoke() = Unit
}
