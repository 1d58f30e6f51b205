/*
 * A function object usable wherever an item-to-content-type selector is expected.
 */
package com.telnerio.mobile.ui.visits

// Default content type: every item has none
internal object CustomersTabDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(obj: Any?): Nothing? = null
}
