/*
 * Renders the approval section of a ticket as column content, reading detail and approval and
 * writing the caller-owned approvalNote state. A status line shows either the pending stage or who
 * approved and when. The requester, note field and approve/reject buttons appear only when
 * detail.can.approve is true. Both buttons are disabled while busy is true.
 */
package com.telnerio.mobile.ui.it

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.telnerio.mobile.R
import com.telnerio.mobile.data.model.ItApproval
import com.telnerio.mobile.data.model.ItTicketDetail
import com.telnerio.mobile.ui.components.Fmt

class ApprovalCardContent(
    private val detail: ItTicketDetail,
    private val approval: ItApproval,
    private val approvalNote: MutableState<String>,
    private val vm: ItTicketViewModel,
    private val busy: State<Boolean>
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // The pending status wins: approvedAt is checked only when status is not exactly
            // "PendingApproval", and with neither there is no status line. A null stageText
            // becomes an empty string, and the approver is appended only for the "Manager" stage.
            if (detail.status == "PendingApproval") Text(
                "⏳ " + stringResource(R.string.it_waiting_approval, approval.stageText ?: "") +
                    (if (approval.stage == "Manager" && approval.approver != null) ": ${approval.approver}" else ""),
                fontWeight = FontWeight.SemiBold
            ) else if (approval.approvedAt != null)
                Text("✅ " + stringResource(R.string.it_approved_by, approval.approvedBy ?: "", Fmt.timestamp(approval.approvedAt)))
            if (detail.can.approve) {
                detail.requester?.let { Text(stringResource(R.string.it_requester, it), style = MaterialTheme.typography.bodySmall) }
                OutlinedTextField(
                    value = approvalNote.value,
                    onValueChange = { approvalNote.value = it.take(1000) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.it_approve_note)) })
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    Button(
                        onClick = { vm.approve(approvalNote.value.ifBlank { null }) },
                        enabled = !busy.value
                    ) { Text(stringResource(R.string.it_approve)) }
                    OutlinedButton(
                        onClick = { vm.reject(approvalNote.value.trim()) },
                        enabled = !busy.value && approvalNote.value.isNotBlank()
                    ) { Text(stringResource(R.string.it_reject)) }
                }
            }
        }
    }
}
