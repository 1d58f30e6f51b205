package com.telnerio.mobile.ui.visits

/**
 * Default `contentType` for the [PlanDay] visit list: returns null for every item.
 */
internal object PlanDayNullContentType : Function1<Any?, Nothing?> {
    /**
     * Giving every visit null puts them all in one reuse group.
     */
    override fun invoke(item: Any?): Nothing? = null
}
