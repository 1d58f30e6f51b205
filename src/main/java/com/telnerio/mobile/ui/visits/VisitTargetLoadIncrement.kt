/*
 * Returns a callback that adds one to a Compose state counter on each call, so anything reading it
 * recomposes.
 */
package com.telnerio.mobile.ui.visits

import androidx.compose.runtime.MutableState

internal fun VisitTargetLoadIncrement(loads: MutableState<Int>): () -> Unit =
    { loads.value = loads.value + 1 }
