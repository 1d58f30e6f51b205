/*
 * Renders the form for resolving one ticket and binds each field to a mutable state owned by the
 * caller. This composable reads those states and writes them only through the onChange and
 * onSelect factory helpers. The submit handler is given the same holders. When the ticket id
 * changes, final result and action are cleared, and then a separate helper applies defaults for
 * the new ticket. Result and equipment-status options come from meta, which can be null, and in
 * that case those pickers offer nothing.
 */
package com.telnerio.mobile.ui.esm

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.telnerio.mobile.R
import com.telnerio.mobile.data.model.EsmMeta
import com.telnerio.mobile.data.model.EsmOption
import com.telnerio.mobile.data.model.EsmTicket
import com.telnerio.mobile.ui.theme.statusGreen

/**
 * While busy is true, submit is disabled. Model is passed only to the submit handler factory.
 */
@Composable
fun EsmResolveTicketContent(
    t: EsmTicket,
    failure: MutableState<String?>,
    action: MutableState<String>,
    rootCause: MutableState<String>,
    eqStatus: MutableState<String?>,
    finalResult: MutableState<String?>,
    confirmedBy: MutableState<String>,
    meta: State<EsmMeta?>,
    busy: State<Boolean>,
    model: EsmResolveViewModel,
) {
    // Reset the per-ticket inputs whenever another ticket is shown
    LaunchedEffect(t.id) {
        // Only these two inputs are reset, so failure, root cause, equipment status and
        // confirmed-by keep their values when another ticket is shown.
        finalResult.value = null
        action.value = ""
        // The defaults from the last completed visit run after the reset, so it cannot wipe them.
        effectEsmResolveDefaults(t, finalResult, action)(this)
    }
    // The match is exact and case-sensitive against "Corrective". The flag adds an asterisk to the
    // failure label, goes to both text-field label builders, and is passed negated to the failure
    // picker.
    val isCor = t.type == "Corrective"
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // For example, number "N12", assetNo "A7" and modelName null give "N12 · A7". If both
        // asset and model are null, the inner join is "", which ifEmpty turns into null, so only
        // "N12" shows.
        Text(
            listOfNotNull(t.number, listOfNotNull(t.assetNo, t.modelName).joinToString(" ").ifEmpty { null })
                .joinToString(" · "),
            fontWeight = FontWeight.SemiBold
        )
        // Each failure category is used for both option fields, so the stored selection is the
        // category text itself.
        OptionPicker(
            stringResource(R.string.esm_failure) + if (isCor) " *" else "",
            FailureCategories.map { EsmOption(it, it) },
            failure.value,
            !isCor,
            onSelectEsmResolveFailure(failure)
        )
        OutlinedTextField(
            rootCause.value,
            onChangeEsmResolveRootCause(rootCause),
            Modifier.fillMaxWidth(),
            label = contentEsmResolveRootCause(isCor),
            minLines = 2
        )
        OutlinedTextField(
            action.value,
            onChangeEsmResolveAction(action),
            Modifier.fillMaxWidth(),
            label = contentEsmResolveAction(isCor),
            minLines = 2
        )
        // While meta is null, this list is empty, nothing can be picked, and finalResult stays
        // null, which keeps submit disabled.
        OptionPicker(
            stringResource(R.string.esm_final_result) + " *",
            meta.value?.results.orEmpty(),
            finalResult.value,
            onSelect = onSelectEsmResolveResult(finalResult)
        )
        // An empty option list results when meta is null, even though eqStatus may already hold a
        // preset value.
        OptionPicker(
            stringResource(R.string.esm_equipment_after),
            meta.value?.equipmentStatuses.orEmpty(),
            eqStatus.value,
            onSelect = onSelectEsmResolveEqStatus(eqStatus)
        )
        OutlinedTextField(
            confirmedBy.value,
            onChangeEsmResolveConfirmedBy(confirmedBy),
            Modifier.fillMaxWidth(),
            label = { EsmResolveConfirmedByLabel() },
            singleLine = true
        )
        // The handler is given the state holders themselves rather than snapshots of their values.
        // It is enabled only when busy is false and a final result is chosen; for example, busy
        // false with result null leaves it off.
        Button(
            onClick = onClickEsmResolveSubmit(
                model,
                failure,
                rootCause,
                action,
                finalResult,
                eqStatus,
                confirmedBy
            ),
            Modifier
                .fillMaxWidth()
                .height(52.dp),
            enabled = !busy.value && finalResult.value != null,
            colors = ButtonDefaults.buttonColors(containerColor = statusGreen)
        ) {
            EsmResolveButtonLabel()
        }
    }
}
