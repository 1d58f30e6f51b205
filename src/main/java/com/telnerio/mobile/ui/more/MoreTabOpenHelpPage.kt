/*
 * Opens the server's help page in an external viewer, with a URL built from the normalized session
 * server, the app language and the user's product scope.
 */
package com.telnerio.mobile.ui.more

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.foundation.layout.ColumnScope

import com.telnerio.mobile.AppGraph
import com.telnerio.mobile.data.SessionStore
import com.telnerio.mobile.data.model.Me

internal class MoreTabOpenHelpPage(
    private val me: Me?,
    private val scope: ColumnScope,
    private val context: Context,
) : () -> Unit {
    override operator fun invoke() {
        val base = SessionStore.normalizeServer(AppGraph.session.serverUrl)
        val lang = AppGraph.xLang()
        // Only an attendanceOnly user adds the product parameter, so a null me with lang "en"
        // gives "<base>/help?app=1&lang=en".
        val product = if (me != null && me.attendanceOnly) "&product=attendance" else ""
        val url = "$base/help?app=1&lang=$lang$product"
        // Any failure to start the activity, such as no app handling the URL, is swallowed.
        runCatching {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(url)),
            )
        }
    }
}
