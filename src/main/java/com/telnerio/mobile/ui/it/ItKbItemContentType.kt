package com.telnerio.mobile.ui.it

// يطبّق الدالة على العنصر الموجود في الموضع المعطى من القائمة
internal class ItKbItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException when i falls outside the items list.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
