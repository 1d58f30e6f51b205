package com.telnerio.mobile.ui.home

/**
 * A second no-op singleton; invoking it does nothing and returns Unit.
 */
private object HomeTabEmptyAction3 : () -> Unit {
    override fun invoke() = Unit
}
