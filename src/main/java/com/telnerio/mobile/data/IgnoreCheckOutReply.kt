/*
 * Takes a JSON reply or null and ignores it, yielding Unit.
 */
package com.telnerio.mobile.data

import com.google.gson.JsonElement

internal object IgnoreCheckOutReply : (JsonElement?) -> Unit {
    override fun invoke(it: JsonElement?) = Unit
}
