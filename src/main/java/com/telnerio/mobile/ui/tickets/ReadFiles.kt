package com.telnerio.mobile.ui.tickets

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Base64
import com.telnerio.mobile.R
import com.telnerio.mobile.data.UiText
import com.telnerio.mobile.data.model.TicketFileBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The pickers keep five files; each may be up to 10 MB (the ticket_files_limit hint). */
const val MAX_TICKET_FILES = 5
const val MAX_TICKET_FILE_BYTES = 10L * 1024 * 1024

/**
 * Reads picked files (content or file URIs) into upload bodies: display name, MIME type and the
 * bytes as Base64. Returns the files read and null, or what was read so far and the message to
 * show: the files-limit text for a sixth file or an oversized one, a generic error for a file that
 * cannot be opened. Callers send nothing when the message is not null.
 */
suspend fun readFiles(context: Context, uris: List<Uri>): Pair<List<TicketFileBody>, UiText?> =
    withContext(Dispatchers.IO) {
        val out = mutableListOf<TicketFileBody>()
        if (uris.size > MAX_TICKET_FILES) return@withContext out to UiText.Res(R.string.ticket_files_limit)
        val resolver = context.contentResolver
        for (uri in uris) {
            var name: String? = null
            var size = -1L
            runCatching {
                resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)
                    ?.use { c ->
                        if (c.moveToFirst()) {
                            name = c.getColumnIndex(OpenableColumns.DISPLAY_NAME).takeIf { it >= 0 }?.let(c::getString)
                            size = c.getColumnIndex(OpenableColumns.SIZE).takeIf { it >= 0 && !c.isNull(it) }
                                ?.let(c::getLong) ?: -1L
                        }
                    }
            }
            if (size > MAX_TICKET_FILE_BYTES) return@withContext out to UiText.Res(R.string.ticket_files_limit)
            // Reads at most one byte past the limit, so an oversized file with no known size is not
            // loaded whole.
            val bytes = runCatching {
                resolver.openInputStream(uri)?.use { input ->
                    val buf = java.io.ByteArrayOutputStream()
                    val chunk = ByteArray(64 * 1024)
                    while (buf.size() <= MAX_TICKET_FILE_BYTES) {
                        val n = input.read(chunk)
                        if (n < 0) break
                        buf.write(chunk, 0, n)
                    }
                    buf.toByteArray()
                }
            }.getOrNull() ?: return@withContext out to UiText.Res(R.string.ticket_file_unreadable)
            if (bytes.size > MAX_TICKET_FILE_BYTES) return@withContext out to UiText.Res(R.string.ticket_files_limit)
            out += TicketFileBody(
                name = name ?: uri.lastPathSegment ?: "file",
                contentType = resolver.getType(uri) ?: "application/octet-stream",
                data = Base64.encodeToString(bytes, Base64.NO_WRAP),
            )
        }
        out to null
    }
