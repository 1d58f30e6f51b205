/*
 * Calls vm.reply with the trimmed reply text and a copy of the selected file Uris made when
 * invoked, so later edits to the list don't change what is passed.
 */
package com.telnerio.mobile.ui.it

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

class ReplyAction(
    private val vm: ItTicketViewModel,
    private val context: Context,
    private val files: SnapshotStateList<Uri>,
    private val reply: MutableState<String>
) : () -> Unit {
    override fun invoke() { vm.reply(context, reply.value.trim(), files.toList()) }
}
