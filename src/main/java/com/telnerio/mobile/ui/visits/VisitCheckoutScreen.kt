package com.telnerio.mobile.ui.visits

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.telnerio.mobile.AppGraph
import com.telnerio.mobile.R
import com.telnerio.mobile.data.ApiResult
import com.telnerio.mobile.data.Repository
import com.telnerio.mobile.data.UiText
import com.telnerio.mobile.data.model.CheckOutRequest
import com.telnerio.mobile.data.model.VisitMeta
import com.telnerio.mobile.data.model.VisitOutcomeItem
import com.telnerio.mobile.ui.components.HrTopBar
import com.telnerio.mobile.ui.components.MessageEffect
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Ends a visit with an outcome (Repository.checkOut); outcomes come from the visit meta. */
class VisitCheckoutViewModel(private val repository: Repository, private val visitId: String) : ViewModel() {
    private val _meta = MutableStateFlow<VisitMeta?>(null)
    val meta: StateFlow<VisitMeta?> = _meta.asStateFlow()
    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()
    private val _done = MutableStateFlow(false)
    val done: StateFlow<Boolean> = _done.asStateFlow()
    private val _messages = MutableSharedFlow<UiText>(extraBufferCapacity = 8)
    val messages: SharedFlow<UiText> = _messages.asSharedFlow()

    init {
        viewModelScope.launch { (repository.visitMeta() as? ApiResult.Success)?.let { _meta.value = it.data } }
    }

    fun submit(outcome: VisitOutcomeItem?, value: String, notes: String, contactMet: String, followUpDate: String) {
        if (_busy.value) return
        val code = outcome?.code ?: run { _messages.tryEmit(UiText.Res(R.string.choose_outcome)); return }
        _busy.value = true
        viewModelScope.launch {
            val body = CheckOutRequest(
                outcome = code,
                notes = notes.takeIf { it.isNotBlank() },
                contactMet = contactMet.takeIf { it.isNotBlank() },
                followUp = followUpDate.isNotBlank(),
                followUpDate = followUpDate.takeIf { it.isNotBlank() },
                value = value.takeIf { outcome.asksValue && it.isNotBlank() },
            )
            val r = repository.checkOut(visitId, body)
            _busy.value = false
            when (r) {
                is ApiResult.Success -> { _messages.tryEmit(UiText.Res(R.string.visit_ended)); _done.value = true }
                is ApiResult.Error -> _messages.tryEmit(r.message)
            }
        }
    }
}

/** Route `visit_checkout/{id}?name=`: the end-visit form; the customer name is the title. */
@Composable
fun VisitCheckoutScreen(nav: NavHostController) {
    val id = routeArg(nav, "id").orEmpty()
    val name = routeArg(nav, "name")
    val vm: VisitCheckoutViewModel = viewModel(factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = VisitCheckoutViewModel(AppGraph.repository, id) as T
    })
    val meta by vm.meta.collectAsStateWithLifecycle()
    val busy by vm.busy.collectAsStateWithLifecycle()
    val done by vm.done.collectAsStateWithLifecycle()
    val snack = remember { SnackbarHostState() }
    MessageEffect(vm.messages, snack)
    LaunchedEffect(done) { if (done) nav.popBackStack() }
    var outcome by remember { mutableStateOf<VisitOutcomeItem?>(null) }
    var value by remember { mutableStateOf("") }
    var notes by remember { mutableStateOf("") }
    var contact by remember { mutableStateOf("") }
    var followUp by remember { mutableStateOf("") }

    Scaffold(
        snackbarHost = { SnackbarHost(snack) },
        topBar = { HrTopBar(name ?: stringResource(R.string.end_visit), onBack = { nav.popBackStack() }) }
    ) { pad ->
        Column(
            Modifier.padding(pad).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(stringResource(R.string.visit_outcome), style = MaterialTheme.typography.labelLarge)
            meta?.outcomes.orEmpty().forEach { o ->
                FilterChip(selected = o == outcome, onClick = { outcome = o }, label = { Text(o.text ?: o.code.orEmpty()) })
            }
            if (outcome?.asksValue == true) {
                OutlinedTextField(value, { value = it.take(50) }, Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.outcome_value)) }, singleLine = true)
            }
            run {
                OutlinedTextField(notes, { notes = it.take(1000) }, Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.visit_notes)) })
            }
            run {
                OutlinedTextField(contact, { contact = it.take(150) }, Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.contact_met)) }, singleLine = true)
            }
            run {
                OutlinedTextField(followUp, { followUp = it.take(10) }, Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.follow_up_date)) }, singleLine = true)
            }
            run {
                Button(onClick = { vm.submit(outcome, value, notes, contact, followUp) }, enabled = !busy,
                    modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.end_visit)) }
            }
        }
    }
}
