package com.telnerio.mobile.ui.visits

/**
 * Default `contentType` for the [SimpleList] list: returns null for every item.
 */
internal object SimpleListNullContentType : Function1<Any?, Nothing?> {
    /**
     * Giving every item null puts them all in one reuse group.
     */
    override fun invoke(item: Any?): Nothing? = null
}
