/*
 * Handles the gallery choice: it hides the chooser via choose, then opens the gallery launcher.
 */
package com.telnerio.mobile.ui.esm

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal class OpenGallery(
    private val gallery: ManagedActivityResultLauncher<String, List<Uri>>,
    private val choose: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        choose.value = false
        gallery.launch("image/*")
    }
}
