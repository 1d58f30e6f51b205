package com.telnerio.mobile.ui.visits

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.telnerio.mobile.ui.components.EmptyBox

/**
 * The message item shown when [SimpleList] is empty.
 */
internal class SimpleListEmptyItem(
    private val empty: String,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Drawn as a single list item in place of visits when empty.
        EmptyBox(empty)
    }
}
