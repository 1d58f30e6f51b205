package com.telnerio.mobile.ui.components

import com.telnerio.mobile.data.UiText

/** Единая модель состояния экрана: загрузка / ошибка / данные. */
data class ScreenState<T>(
    val loading: Boolean = true,
    val error: UiText? = null,
    val data: T? = null,
)
