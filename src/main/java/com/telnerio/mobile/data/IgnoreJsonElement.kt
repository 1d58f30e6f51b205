/*
 * Function object that accepts a parsed JSON element and discards it.
 */
package com.telnerio.mobile.data

import com.google.gson.JsonElement

internal object IgnoreJsonElement : (JsonElement?) -> Unit {
    override fun invoke(element: JsonElement?) = Unit
}
