/*
 * Maps a list index to the key that key computes from the item there.
 */
package com.telnerio.mobile.ui.visits

private class PlanDayItemKey(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
