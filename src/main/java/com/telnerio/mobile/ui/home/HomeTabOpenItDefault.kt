/*
 * Callback object with no arguments; invoking it has no effect beyond returning Unit.
 */
package com.telnerio.mobile.ui.home

private object HomeTabOpenItDefault : () -> Unit {
    override fun invoke() = Unit
}
