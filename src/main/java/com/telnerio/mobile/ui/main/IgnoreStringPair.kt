/*
 * A file-private two-string callback that ignores both arguments and returns Unit.
 */
package com.telnerio.mobile.ui.main

private object IgnoreStringPair : (String, String) -> Unit {
    override fun invoke(p1: String, p2: String) = Unit
}
