package com.telnerio.mobile.ui.components

import com.telnerio.mobile.data.UiText

/** A common screen state model: loading / error / data. */
data class ScreenState<T>(
    val loading: Boolean = true,
    val error: UiText? = null,
    val data: T? = null,
)
