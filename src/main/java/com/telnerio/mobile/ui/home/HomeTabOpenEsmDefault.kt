/*
 * A no-argument callback whose invocation does nothing and returns Unit.
 */
package com.telnerio.mobile.ui.home

private object HomeTabOpenEsmDefault : () -> Unit {
    override fun invoke() = Unit
}
