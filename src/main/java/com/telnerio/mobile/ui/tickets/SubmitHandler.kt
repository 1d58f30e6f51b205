package com.telnerio.mobile.ui.tickets

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

/** Sends the form: trimmed texts, a copy of the picked files and the last FAQ article opened. */
internal class SubmitHandler(
    private val vm: NewTicketViewModel,
    private val context: Context,
    private val files: SnapshotStateList<Uri>,
    private val categoryId: MutableState<String>,
    private val subject: MutableState<String>,
    private val description: MutableState<String>,
    private val priority: MutableState<String>,
    private val openedFaq: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        vm.create(
            categoryId.value, null, subject.value.trim(), description.value.trim(), files.toList(), context,
            priority = priority.value, faqId = openedFaq.value,
        )
    }
}
