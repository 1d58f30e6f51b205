package com.telnerio.mobile.ui.esm

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Base64
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.core.content.FileProvider
import com.telnerio.mobile.R
import com.telnerio.mobile.data.model.EsmFileBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream
import java.io.File

/** The FileProvider authority the manifest declares (cache-path "photos/"). */
private const val PHOTO_AUTHORITY = "com.telnerio.mobile.files"

/** A new empty file under cache/photos, as a content:// Uri the camera app may write to. */
fun newPhotoUri(context: Context): Uri {
    val dir = File(context.cacheDir, "photos").apply { mkdirs() }
    return FileProvider.getUriForFile(context, PHOTO_AUTHORITY, File.createTempFile("esm_", ".jpg", dir))
}

/**
 * Photo source chooser: camera (TakePicture into [newPhotoUri]) or gallery (several images).
 * [onPicked] gets the chosen images; a cancelled camera shot gives nothing.
 */
@Composable
fun rememberPhotoPicker(onPicked: (List<Uri>) -> Unit): PhotoPicker {
    val ctx = LocalContext.current
    val choose = remember { mutableStateOf(false) }
    val pending = rememberSaveable { mutableStateOf<Uri?>(null) }
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        val uri = pending.value
        pending.value = null
        if (ok && uri != null) onPicked(listOf(uri))
    }
    val gallery = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) {
        if (it.isNotEmpty()) onPicked(it)
    }
    if (choose.value) {
        AlertDialog(
            onDismissRequest = { choose.value = false },
            title = { Text(stringResource(R.string.esm_add_photos)) },
            confirmButton = {
                TextButton(onClick = LaunchCameraPhoto(choose, ctx, camera, pending)) { Text(stringResource(R.string.esm_camera)) }
            },
            dismissButton = {
                TextButton(onClick = OpenGallery(gallery, choose)) { Text(stringResource(R.string.esm_gallery)) }
            },
        )
    }
    return remember { PhotoPicker { choose.value = true } }
}

/** Turns picked images (and the drawn signature) into the base64 bodies the ESM server takes. */
object EsmImages {
    /** Reads each image; one that cannot be read is skipped. */
    suspend fun read(context: Context, uris: List<Uri>): List<EsmFileBody> = withContext(Dispatchers.IO) {
        val resolver = context.contentResolver
        uris.mapNotNull { uri ->
            runCatching {
                val bytes = resolver.openInputStream(uri)?.use { it.readBytes() } ?: return@runCatching null
                EsmFileBody(
                    name = uri.lastPathSegment?.substringAfterLast('/') ?: "photo.jpg",
                    contentType = resolver.getType(uri) ?: "image/jpeg",
                    data = Base64.encodeToString(bytes, Base64.NO_WRAP),
                )
            }.getOrNull()
        }
    }

    /** PNG of [bitmap] in base64. */
    fun encode(bitmap: Bitmap): String {
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }
}
