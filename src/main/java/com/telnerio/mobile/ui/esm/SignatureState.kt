package com.telnerio.mobile.ui.esm

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize

/** Signature drawn with a finger: a set of strokes (lists of points) in local
 *  coordinates. */
class SignatureState {
    /**
     * Each inner list is one stroke, with its points in drawing order.
     */
    val strokes: SnapshotStateList<SnapshotStateList<Offset>> = mutableStateListOf()
    var size: IntSize = IntSize.Zero

    fun clear() {
        strokes.clear()
    }

    /** Renders the strokes into a Bitmap on a white background; null if there is no signature or the size is zero. */
    fun toBitmap(): Bitmap? {
        // A tap leaves a single-point stroke that draws nothing, so it does not count as a
        // signature.
        if (strokes.none { it.size > 1 }) return null
        // A zero size means the pad was never measured.
        val w = size.width.takeIf { it != 0 } ?: return null
        val h = size.height.takeIf { it != 0 } ?: return null
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        canvas.drawColor(Color.WHITE)
        val paint = Paint().apply {
            color = Color.rgb(14, 27, 61)
            strokeWidth = 5f
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            isAntiAlias = true
        }
        for (stroke in strokes) {
            val path = Path()
            stroke.forEachIndexed { i, p ->
                if (i == 0) path.moveTo(p.x, p.y) else path.lineTo(p.x, p.y)
            }
            canvas.drawPath(path, paint)
        }
        // Scale down to a width of 600, keeping the proportions.
        val maxW = 600
        if (bmp.width <= maxW) return bmp
        // Height keeps the aspect ratio, so 1080×400 becomes 600×222 after the fraction is
        // truncated.
        return Bitmap.createScaledBitmap(bmp, maxW, (bmp.height.toFloat() * maxW / bmp.width).toInt(), true)
    }
}
