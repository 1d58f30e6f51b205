/*
 * Adapts a per-item key selector into an index lookup over a fixed list.
 */
package com.telnerio.mobile.ui.visits

// Maps an item index to the key of the item at that index
internal class CustomersTabItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An index outside items throws.
        return key(items[index])
    }
}
