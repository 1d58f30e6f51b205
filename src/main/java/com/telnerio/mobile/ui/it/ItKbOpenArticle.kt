package com.telnerio.mobile.ui.it

import com.telnerio.mobile.data.model.ItArticleItem

internal class ItKbOpenArticle(
    private val item: ItArticleItem,
    private val vm: ItKbViewModel,
) : () -> Unit {
    /**
     * An article without an id cannot be opened, so the tap does nothing.
     */
    override fun invoke() {
        item.id?.let(vm::open)
    }
}
