package com.telnerio.mobile.data

import android.content.Context
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/** A message for the UI: a string resource (with format args) or text the server sent. */
sealed class UiText {
    data class Res(@StringRes val id: Int, val args: List<Any> = emptyList()) : UiText()
    data class Plain(val text: String) : UiText()

    fun resolve(context: Context): String = when (this) {
        is Res -> context.getString(id, *args.toTypedArray())
        is Plain -> text
    }

    @Composable
    fun asString(): String = resolve(LocalContext.current)
}
