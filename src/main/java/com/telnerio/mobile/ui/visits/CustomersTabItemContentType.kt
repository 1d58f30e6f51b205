/*
 * Adapts a per-item content-type selector into an index lookup over a fixed list.
 */
package com.telnerio.mobile.ui.visits

// Maps an item index to the content type of the item at that index
internal class CustomersTabItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An index outside items throws.
        return contentType(items[index])
    }
}
