/*
 * Shows the form that resolves one ticket. The ticket is loaded through EsmResolveViewModel, and
 * six form values are kept in remembered state. These values, the view model, its meta and its
 * busy flag all go to EsmResolveTicketContent. The screen leaves the back stack once the view
 * model reports saved.
 */
package com.telnerio.mobile.ui.esm

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.telnerio.mobile.AppGraph
import com.telnerio.mobile.R
import com.telnerio.mobile.ui.components.HrTopBar
import com.telnerio.mobile.ui.components.MessageEffect
import com.telnerio.mobile.ui.components.StateContent

/** Failure categories offered when resolving (the code is also the text). */
val FailureCategories: List<String> = listOf(
    "Electrical", "Mechanical", "Software", "Consumable", "UserError", "Environmental", "NoFaultFound", "Other",
)

/**
 * Label text for the confirmed-by field, as a standalone composable.
 */
@Composable
fun EsmResolveConfirmedByLabel() {
    Text(stringResource(R.string.esm_confirmed_by))
}

@Composable
fun EsmResolveButtonLabel() {
    Text(stringResource(R.string.esm_resolve))
}

/** Route `esm_resolve/{id}`: failure analysis and result that resolve the ticket. */
@Composable
fun EsmResolveScreen(nav: NavHostController) {
    // A missing id argument becomes an empty string, which the view model is then built with.
    val id = remember { nav.currentBackStackEntry?.arguments?.getString("id").orEmpty() }
    val vm: EsmResolveViewModel = viewModel(factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = EsmResolveViewModel(AppGraph.repository, id) as T
    })
    val state by vm.state.collectAsStateWithLifecycle()
    val saved by vm.saved.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    MessageEffect(vm.messages, snackbar)
    LaunchedEffect(saved) { if (saved) nav.popBackStack() }
    // Each form value comes from its own init function and is held with remember outside
    // StateContent. It therefore outlives reloads of the ticket but not recreation of the
    // activity.
    val failure = remember(calculation = EsmResolveFailureInit)
    val rootCause = remember(calculation = EsmResolveRootCauseInit)
    val action = remember(calculation = EsmResolveActionInit)
    val eqStatus = remember(calculation = EsmResolveEqStatusInit)
    val finalResult = remember(calculation = EsmResolveFinalResultInit)
    val confirmedBy = remember(calculation = EsmResolveConfirmedByInit)
    // meta and busy are collected inside the content with collectAsState and passed on as State
    // objects, so the content reads their current values itself. The six field states go by
    // reference, so edits made there land in the state held here.
    Scaffold(
        topBar = { HrTopBar(stringResource(R.string.esm_resolve), { nav.popBackStack() }) },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { pad ->
        StateContent(state, vm::refresh, Modifier.padding(pad)) { t ->
            EsmResolveTicketContent(
                t, failure, action, rootCause, eqStatus, finalResult, confirmedBy,
                meta = vm.meta.collectAsState(),
                busy = vm.busy.collectAsState(),
                model = vm,
            )
        }
    }
}
