/*
 * Drag-start handler that begins a new stroke holding the start point, which later moves extend.
 */
package com.telnerio.mobile.ui.esm

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.geometry.Offset

internal class SignaturePadStrokeStart(
    private val state: SignatureState,
) : Function1<Offset, Unit> {
    override fun invoke(offset: Offset) {
        // A snapshot state list, so the points appended to it later are observable by Compose.
        state.strokes.add(mutableStateListOf(offset))
    }
}
