/*
 * Maps a list index to its item's content type; an index outside items throws.
 */
package com.telnerio.mobile.ui.visits

private class PlanDayItemContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
