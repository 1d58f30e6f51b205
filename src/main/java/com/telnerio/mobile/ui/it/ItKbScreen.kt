/*
 * Shows the IT knowledge base search. A text field feeds the view model's search, the view model's
 * state fills the list below it, and the view model's current article, while non-null, opens as a
 * dialog over the screen. The query text lives only in a remembered holder inside this composable,
 * so retry searches again with whatever is typed at that moment.
 */
package com.telnerio.mobile.ui.it

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.telnerio.mobile.AppGraph
import com.telnerio.mobile.R
import com.telnerio.mobile.ui.components.HrTopBar
import com.telnerio.mobile.ui.components.StateContent

/** Route `it_kb`: search the IT knowledge base; a tapped article opens in a dialog. */
@Composable
fun ItKbScreen(nav: NavHostController) {
    // The factory builds the view model from the app's shared repository; viewModel() calls it
    // only when no instance is stored yet for this owner, so the results outlive recomposition.
    val vm: ItKbViewModel = viewModel(factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST") override fun <T : ViewModel> create(c: Class<T>): T = ItKbViewModel(AppGraph.repository) as T
    })
    val state by vm.state.collectAsStateWithLifecycle()
    val article by vm.article.collectAsStateWithLifecycle()
    val query = remember { ItKbQueryState() }
    Scaffold(topBar = { HrTopBar(stringResource(R.string.it_kb_title), onBack = { nav.popBackStack() }) }) { pad ->
        Column(Modifier.padding(pad).padding(horizontal = 16.dp)) {
            // Each keystroke stores the query first and then searches with debounce on, so fast
            // typing need not start one lookup per character; retry below calls search without
            // that argument.
            OutlinedTextField(
                query.value, { query.value = it; vm.search(it, debounce = true) },
                label = { Text(stringResource(R.string.it_kb_search)) },
                singleLine = true, modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
            )
            StateContent(state, onRetry = { vm.search(query.value) }) { ItKbListContent(it, vm) }
        }
    }
    // Tapping outside and the close button both call close on the view model, and the dialog stays
    // up only while article is non-null.
    article?.let { a ->
        AlertDialog(
            onDismissRequest = vm::close,
            confirmButton = { TextButton(onClick = vm::close) { Text(stringResource(R.string.it_close)) } },
            title = { Text(a.title.orEmpty()) },
            text = { Column(Modifier.verticalScroll(rememberScrollState())) { Text(a.body.orEmpty()) } },
        )
    }
}
