/*
 * Change-password screen and its view model. The screen keeps the three typed fields locally and
 * passes them to change. change validates them and then calls Repository.changePassword in
 * viewModelScope. busy, error and changed are public MutableStateFlows that the screen collects.
 * When changed turns true, the screen pops itself off the back stack. In forced mode the back
 * arrow and system back do nothing, and the top bar offers only logout.
 */
package com.telnerio.mobile.ui.login

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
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
import com.telnerio.mobile.ui.components.HrTopBar
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class ChangePasswordViewModel(private val repo: Repository) : ViewModel() {
    /**
     * Exposed as MutableStateFlow, so outside code could write them; the screen shown here only
     * reads them.
     */
    val busy = MutableStateFlow(false)
    val error = MutableStateFlow<UiText?>(null)
    /**
     * Once true it stays true for this view model; the screen reacts by leaving.
     */
    val changed = MutableStateFlow(false)

    fun change(current: String, new: String, confirm: String) {
        // Checks run in order, so empty fields win over a mismatch. An empty confirm is caught
        // only as a mismatch, because only current and new are checked for emptiness. This
        // assignment also clears the previous error before each attempt.
        error.value = when {
            current.isEmpty() || new.isEmpty() -> UiText.Res(R.string.fill_all_fields)
            new != confirm -> UiText.Res(R.string.passwords_do_not_match)
            else -> null
        }
        if (error.value != null) return
        // Set before the coroutine starts, so the button turns disabled at once.
        busy.value = true
        viewModelScope.launch {
            when (val r = repo.changePassword(current, new)) {
                is ApiResult.Success -> changed.value = true
                is ApiResult.Error -> error.value = r.message
            }
            // Cleared after either result, so a failed attempt can be retried.
            busy.value = false
        }
    }
}

/**
 * Route `change_password?forced=`. A forced change (the profile says mustChangePassword) has no
 * way back, only sign-out.
 */
@Composable
fun ChangePasswordScreen(nav: NavHostController, onLogout: () -> Unit) {
    // A missing argument counts as not forced.
    val forced = remember { nav.currentBackStackEntry?.arguments?.getBoolean("forced") ?: false }
    val vm: ChangePasswordViewModel = viewModel(factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST") override fun <T : ViewModel> create(c: Class<T>): T = ChangePasswordViewModel(AppGraph.repository) as T
    })
    var current by remember { mutableStateOf("") }
    var new by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }
    val busy by vm.busy.collectAsStateWithLifecycle()
    val error by vm.error.collectAsStateWithLifecycle()
    val changed by vm.changed.collectAsStateWithLifecycle()
    // Back to where it was asked for: the main shell or the profile.
    LaunchedEffect(changed) { if (changed) nav.popBackStack() }
    // An empty handler swallows system back only when forced; otherwise back works as usual.
    BackHandler(enabled = forced) {}

    // Forced mode gives no back arrow and shows a logout action instead.
    Scaffold(topBar = {
        HrTopBar(
            title = stringResource(R.string.change_password),
            onBack = if (forced) null else ({ nav.popBackStack() }),
            actions = { if (forced) TextButton(onLogout) { Text(stringResource(R.string.logout)) } },
        )
    }) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            if (forced) Card(Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.password_change_required), Modifier.padding(16.dp))
            }
            // The fields use remember, not rememberSaveable, so typed passwords are not put into
            // saved state and are lost on recreation.
            OutlinedTextField(current, { current = it }, Modifier.fillMaxWidth(), singleLine = true,
                label = { Text(stringResource(R.string.current_password)) }, visualTransformation = PasswordVisualTransformation())
            OutlinedTextField(new, { new = it }, Modifier.fillMaxWidth(), singleLine = true,
                label = { Text(stringResource(R.string.new_password)) }, visualTransformation = PasswordVisualTransformation())
            OutlinedTextField(confirm, { confirm = it }, Modifier.fillMaxWidth(), singleLine = true,
                label = { Text(stringResource(R.string.confirm_password)) }, visualTransformation = PasswordVisualTransformation())
            // Validation errors and server errors both arrive as UiText and show here alike.
            error?.let { Text(it.asString(), color = MaterialTheme.colorScheme.error) }
            Button(
                onClick = { vm.change(current, new, confirm) },
                enabled = !busy,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // A small spinner replaces the label while the request runs.
                if (busy) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp) else Text(stringResource(R.string.password_save))
            }
        }
    }
}
