/*
 * Shared Compose pieces for the app's screens: a top bar, a three-way switch over ScreenState, and
 * a bridge from a message flow to a snackbar. It also holds small display parts: a chip, a label
 * and value row, an empty-list note and a right-to-left aware icon. None keeps state of its own.
 * Screens pass in ScreenState values and flows from their view models, plus callbacks for retry,
 * back and refresh.
 */
package com.telnerio.mobile.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.telnerio.mobile.R
import com.telnerio.mobile.data.UiText
import kotlinx.coroutines.flow.Flow

/** Top bar with a back arrow when [onBack] is given. */
@Composable
fun HrTopBar(title: String, onBack: (() -> Unit)? = null, actions: @Composable RowScope.() -> Unit = {}) {
    // The navigation icon slot is filled only when onBack is given, so passing null shows no
    // arrow.
    TopAppBar(
        title = { Text(title) },
        navigationIcon = {
            if (onBack != null) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
                }
            }
        },
        actions = actions,
    )
}

/** Loading spinner, error with retry, or the loaded data. */
@Composable
fun <T> StateContent(
    state: ScreenState<T>,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable (T) -> Unit,
) {
    val data = state.data
    // Data wins over error and loading. A state that still holds old data keeps showing it while
    // loading again or after an error. The spinner shows only when there is neither data nor an
    // error.
    when {
        data != null -> Box(modifier.fillMaxSize()) { content(data) }
        state.error != null -> Column(
            modifier.fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(state.error.asString(), textAlign = TextAlign.Center)
            // onRetry is the caller's reload; the button does not change the state itself.
            Button(onClick = onRetry, modifier = Modifier.padding(top = 12.dp)) { Text(stringResource(R.string.retry)) }
        }
        else -> Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
    }
}

/** Shows each message of [messages] in [snackbar]. */
@Composable
fun MessageEffect(messages: Flow<UiText>, snackbar: SnackbarHostState) {
    val context = LocalContext.current
    // Keyed on the flow: the same flow keeps one collection across recompositions, and a new flow
    // instance restarts it.
    LaunchedEffect(messages) {
        // showSnackbar suspends until the snackbar is dismissed, so messages are shown one after
        // another. The Context is read during composition because composition locals cannot be
        // read inside the coroutine.
        messages.collect { snackbar.showSnackbar(it.resolve(context)) }
    }
}

@Composable
fun EmptyBox(text: String) {
    // Takes only the width, so it can sit inside a scrolling list.
    Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
        Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
    }
}

/** A small pill: tinted fill, or an outline when [outlined]. */
@Composable
fun StatusChip(text: String, color: Color, outlined: Boolean = false) {
    // RoundedCornerShape(50) uses half the height as radius, giving fully round ends. A filled
    // chip puts the text color at 15 percent alpha behind the text.
    Surface(
        shape = RoundedCornerShape(50),
        color = if (outlined) Color.Transparent else color.copy(alpha = 0.15f),
        border = if (outlined) BorderStroke(1.dp, color) else null,
    ) {
        Text(
            text,
            color = color,
            style = MaterialTheme.typography.labelMedium,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 3.dp),
        )
    }
}

@Composable
fun InfoRow(label: String, value: String?) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        // Both columns weigh 1, so the label and the value each get half the row.
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.weight(1f))
        // A null, empty or blank value shows a dash, so the row is never empty.
        Text(value?.takeIf { it.isNotBlank() } ?: "—", modifier = Modifier.weight(1f))
    }
}

@Composable
fun RefreshAction(onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        Icon(Icons.Filled.Refresh, contentDescription = stringResource(R.string.refresh))
    }
}

/** An icon flipped horizontally in right-to-left layouts. */
@Composable
fun MirroredIcon(
    imageVector: ImageVector,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current,
) {
    val rtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    // A horizontal scale of -1 mirrors the drawing around its centre; the vertical scale stays 1.
    Icon(imageVector, contentDescription, modifier.scale(if (rtl) -1f else 1f, 1f), tint)
}
