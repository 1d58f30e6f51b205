/*
 * Content-type function that ignores its item and always returns null.
 */
package com.telnerio.mobile.ui.visits

private object PlanDayDefaultContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
