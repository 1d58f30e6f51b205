package com.telnerio.mobile.ui.it

// Applies the function to the item at the given position in the list
internal class ItKbItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException when i falls outside the items list.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
