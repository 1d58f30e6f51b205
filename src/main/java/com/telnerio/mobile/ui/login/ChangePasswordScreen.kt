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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.telnerio.mobile.AppGraph
import com.telnerio.mobile.R
import com.telnerio.mobile.data.ApiResult
import com.telnerio.mobile.data.UiText
import com.telnerio.mobile.ui.components.HrTopBar
import kotlinx.coroutines.launch

/**
 * Route `change_password?forced=`. A forced change (the profile says mustChangePassword) has no
 * way back, only sign-out.
 */
@Composable
fun ChangePasswordScreen(nav: NavHostController, onLogout: () -> Unit) {
    val forced = remember { nav.currentBackStackEntry?.arguments?.getBoolean("forced") ?: false }
    val repo = AppGraph.repository
    val scope = rememberCoroutineScope()
    var current by remember { mutableStateOf("") }
    var new by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<UiText?>(null) }
    BackHandler(enabled = forced) {}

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
            OutlinedTextField(current, { current = it }, Modifier.fillMaxWidth(), singleLine = true,
                label = { Text(stringResource(R.string.current_password)) }, visualTransformation = PasswordVisualTransformation())
            OutlinedTextField(new, { new = it }, Modifier.fillMaxWidth(), singleLine = true,
                label = { Text(stringResource(R.string.new_password)) }, visualTransformation = PasswordVisualTransformation())
            OutlinedTextField(confirm, { confirm = it }, Modifier.fillMaxWidth(), singleLine = true,
                label = { Text(stringResource(R.string.confirm_password)) }, visualTransformation = PasswordVisualTransformation())
            error?.let { Text(it.asString(), color = MaterialTheme.colorScheme.error) }
            Button(
                onClick = {
                    error = when {
                        current.isEmpty() || new.isEmpty() -> UiText.Res(R.string.fill_all_fields)
                        new != confirm -> UiText.Res(R.string.passwords_do_not_match)
                        else -> null
                    }
                    if (error != null) return@Button
                    busy = true
                    scope.launch {
                        when (val r = repo.changePassword(current, new)) {
                            // Back to where it was asked for: the main shell or the profile.
                            is ApiResult.Success -> nav.popBackStack()
                            is ApiResult.Error -> error = r.message
                        }
                        busy = false
                    }
                },
                enabled = !busy,
                modifier = Modifier.fillMaxWidth(),
            ) {
                if (busy) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp) else Text(stringResource(R.string.password_save))
            }
        }
    }
}
