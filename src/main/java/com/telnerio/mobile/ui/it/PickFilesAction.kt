package com.telnerio.mobile.ui.it

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

class PickFilesAction(private val picker: ManagedActivityResultLauncher<String, List<Uri>>) : () -> Unit {
    override fun invoke() { picker.launch("*/*") }
}
