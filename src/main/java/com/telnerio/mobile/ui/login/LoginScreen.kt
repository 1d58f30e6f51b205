package com.telnerio.mobile.ui.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Dns
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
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
import com.telnerio.mobile.ui.Routes
import com.telnerio.mobile.ui.navigateClearing
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class LoginViewModel(private val repo: Repository) : ViewModel() {
    val busy = MutableStateFlow(false)
    val error = MutableStateFlow<UiText?>(null)
    val signedIn = MutableStateFlow(false)

    /** Saves the server address, then signs in; a refusal shows the server's message. */
    fun signIn(server: String, user: String, password: String) {
        if (server.isBlank() || user.isBlank() || password.isEmpty()) {
            error.value = UiText.Res(R.string.fill_all_fields)
            return
        }
        busy.value = true
        error.value = null
        viewModelScope.launch {
            repo.setServer(server)
            when (val r = repo.login(user.trim(), password)) {
                is ApiResult.Success -> signedIn.value = true
                is ApiResult.Error -> error.value = r.message
            }
            busy.value = false
        }
    }
}

/** Route `login`: server address, user name and password; a success opens the main shell. */
@Composable
fun LoginScreen(nav: NavHostController) {
    val vm: LoginViewModel = viewModel(factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST") override fun <T : ViewModel> create(c: Class<T>): T = LoginViewModel(AppGraph.repository) as T
    })
    // A first start shows an empty address field rather than the built-in fallback host.
    var server by rememberSaveable { mutableStateOf(if (AppGraph.session.hasSavedServer) AppGraph.repository.serverUrl else "") }
    var user by rememberSaveable { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    val busy by vm.busy.collectAsStateWithLifecycle()
    val error by vm.error.collectAsStateWithLifecycle()
    val signedIn by vm.signedIn.collectAsStateWithLifecycle()
    LaunchedEffect(signedIn) { if (signedIn) nav.navigateClearing(Routes.MAIN) }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
        OutlinedTextField(
            server, { server = it }, Modifier.fillMaxWidth(), singleLine = true,
            label = { Text(stringResource(R.string.login_server)) },
            leadingIcon = { Icon(Icons.Outlined.Dns, null) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
        )
        OutlinedTextField(
            user, { user = it }, Modifier.fillMaxWidth(), singleLine = true,
            label = { Text(stringResource(R.string.login_user)) },
            leadingIcon = { Icon(Icons.Outlined.Person, null) },
        )
        OutlinedTextField(
            password, { password = it }, Modifier.fillMaxWidth(), singleLine = true,
            label = { Text(stringResource(R.string.login_password)) },
            leadingIcon = { Icon(Icons.Outlined.Lock, null) },
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        )
        error?.let { Text(it.asString(), color = MaterialTheme.colorScheme.error) }
        Button(
            onClick = { vm.signIn(server, user, password) },
            enabled = !busy,
            modifier = Modifier.fillMaxWidth(),
        ) {
            if (busy) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp) else Text(stringResource(R.string.login_sign_in))
        }
    }
}
