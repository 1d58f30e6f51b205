/*
 * Handles the camera choice: hides the chooser via choose, gets a new photo URI, records it in
 * pending and then launches the camera with it.
 */
package com.telnerio.mobile.ui.esm

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal class LaunchCameraPhoto(
    private val choose: MutableState<Boolean>,
    private val context: Context,
    private val camera: ManagedActivityResultLauncher<Uri, Boolean>,
    private val pending: MutableState<Uri?>,
) : Function0<Unit> {
    override fun invoke() {
        // This is cleared before the call that can fail, so the chooser closes even when launching
        // fails.
        choose.value = false
        // Failures while creating the photo URI or launching the camera are ignored.
        runCatching { newPhotoUri(context).also { pending.value = it; camera.launch(it) } }
    }
}
