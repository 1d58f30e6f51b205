/*
 * Drag-move handler that appends each pointer position to the newest stroke in the shared
 * SignatureState.
 */
package com.telnerio.mobile.ui.esm

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange

internal class SignaturePadStrokeMove(
    private val state: SignatureState,
) : Function2<PointerInputChange, Offset, Unit> {
    override fun invoke(change: PointerInputChange, offset: Offset) {
        change.consume()
        // Nothing happens when no stroke exists yet, and the absolute pointer position is stored,
        // not the offset argument.
        state.strokes.lastOrNull()?.add(change.position)
    }
}
