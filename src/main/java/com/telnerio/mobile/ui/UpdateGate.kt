/*
 * Shows an update dialog when the app returns to the foreground and the server reports a newer
 * build with a download link. A lifecycle observer fetches the version on each resume and stores
 * it in the `update` state; a non-null value makes the composable draw an AlertDialog. Skipping
 * records the versionCode in `skipped`, so that version is not offered again while this
 * composition keeps its state. Forced updates ignore the skip and cannot be dismissed.
 */
package com.telnerio.mobile.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.telnerio.mobile.AppGraph
import com.telnerio.mobile.R
import com.telnerio.mobile.data.ApiResult
import com.telnerio.mobile.data.Repository
import com.telnerio.mobile.data.model.AppVersion
import kotlinx.coroutines.launch

// versionCode of the current app
private const val CURRENT_VERSION_CODE = 15

/**
 * On return to the foreground, checks for updates: dialog only if the server versionCode is above
 * the current one and download_url is set. Below minVersionCode the update is forced (no skip
 * button; Back and taps outside do not close it), else skippable (same version not asked again).
 */
@Composable
fun UpdateGate() {
    val repo: Repository = AppGraph.repository
    val lifecycle = LocalLifecycleOwner.current
    val uriHandler = LocalUriHandler.current
    val scope = rememberCoroutineScope()
    var update by remember { mutableStateOf<AppVersion?>(null) }
    // Starts at 0, so any newer versionCode is offered until the user skips one.
    var skipped by remember { mutableStateOf(0) }

    // Check once on every return to the foreground
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) scope.launch {
                val r = repo.appVersion()
                if (r is ApiResult.Success) {
                    val v = r.data
                    val downloadable = v.versionCode > CURRENT_VERSION_CODE &&
                            !v.downloadUrl.isNullOrBlank()
                    // A non-downloadable result sets `update` to null and closes an open dialog.
                    // Example with current 15: server 17, min 10, skipped 17 gives null; with min
                    // 16 it is shown despite the skip.
                    update = v.takeIf { downloadable && (it.minVersionCode > CURRENT_VERSION_CODE || it.versionCode != skipped) }
                }
            }
        }
        lifecycle.lifecycle.addObserver(observer)
        // Removing the observer when the owner changes or the gate leaves composition stops an old
        // observer from running extra checks.
        onDispose { lifecycle.lifecycle.removeObserver(observer) }
    }

    // With no pending update the gate draws nothing.
    val v = update ?: return
    val forced = v.minVersionCode > CURRENT_VERSION_CODE
    AlertDialog(
        onDismissRequest = {
            if (!forced) {
                // This runs only for optional updates, because the properties below turn off Back
                // and outside taps when forced.
                skipped = v.versionCode
                update = null
            }
        },
        confirmButton = {
            TextButton(onClick = {
                runCatching { uriHandler.openUri(v.downloadUrl!!) }
                if (!forced) {
                    // The link is opened through runCatching, so a failure to open it is ignored
                    // and the state below still changes. The `!!` holds because `update` is only
                    // set when downloadUrl is not blank. When the update is forced, the state is
                    // left alone, so the dialog stays open.
                    skipped = v.versionCode
                    update = null
                }
            }) { Text(stringResource(R.string.update_now)) }
        },
        dismissButton = {
            if (!forced) TextButton(onClick = {
                skipped = v.versionCode
                update = null
            }) { Text(stringResource(R.string.update_skip)) }
        },
        title = { Text(stringResource(R.string.update_title)) },
        text = {
            Column {
                // Uses versionName when present, else the numeric versionCode.
                Text(stringResource(R.string.update_version, v.versionName ?: v.versionCode.toString()))
                if (!v.notes.isNullOrBlank()) {
                    Spacer(Modifier.height(8.dp))
                    Text(v.notes, style = MaterialTheme.typography.bodyMedium)
                }
                Spacer(Modifier.height(8.dp))
                // Forced mode adds an error-coloured notice above the hint.
                if (forced) {
                    Text(
                        stringResource(R.string.update_forced),
                        color = MaterialTheme.colorScheme.error,
                    )
                    Spacer(Modifier.height(4.dp))
                }
                Text(
                    stringResource(R.string.update_hint),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        },
        properties = DialogProperties(
            dismissOnBackPress = !forced,
            dismissOnClickOutside = !forced,
        ),
    )
}
