/*
 * Coil image transformation that gives a sticker bitmap coloured outlines. transform can first run
 * fitted, which scans rows for pixels whose alpha exceeds SolidAlpha, crops to their bounding box
 * and scales the longest side to fitPx. It then runs outlined, which allocates a larger
 * transparent ARGB_8888 bitmap, stamps SRC_IN-tinted copies of the art at 24 offsets for the outer
 * ring and then the inner ring, and draws the untinted art on top. cacheKey includes every
 * constructor parameter, so each style is cached separately.
 */
package io.evnonix.core.ui.tokens.shaders

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import coil3.size.Size
import coil3.transform.Transformation
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * Coil [Transformation] that optionally crops a sticker image to its opaque
 * bounds and scales it (see [fitPx]), then pads it and stamps a sticker
 * [outlineColor] stroke around its silhouette, with an optional wider
 * [outerOutlineColor] ring beneath it. The padding is sized to hold both rings.
 *
 * The stroke is built by alpha-tinting the image and stamping it at [SampleAngles]
 * offsets (widest ring first), so it hugs the artwork's real alpha silhouette.
 */
class StickerOutlineTransformation(
    private val outlineWidthPx: Float,
    private val outlineColor: Color = Color.White,
    private val outerOutlineWidthPx: Float = 0f,
    private val outerOutlineColor: Color = Color(0xFFE0E0E0),
    /**
     * When > 0 the art is cropped to its opaque bounding box then scaled so its
     * longest side equals this many pixels, giving every sticker a uniform visual
     * footprint regardless of how much padding its source carried. 0 = keep scale.
     */
    private val fitPx: Int = 0,
) : Transformation() {

    /** Stable identity for Coil's memory cache, so a style change re-renders. */
    override val cacheKey: String =
        "StickerOutline(width=$outlineWidthPx,color=${outlineColor.toArgb()}," +
            "outerWidth=$outerOutlineWidthPx,outerColor=${outerOutlineColor.toArgb()}," +
            "fit=$fitPx)"

    /**
     * Fitting runs before outlining, so the outline widths apply in final pixels and are not
     * scaled with the art.
     */
    override suspend fun transform(input: Bitmap, size: Size): Bitmap = outlined(
        if (fitPx > 0) fitted(input) else input,
    )

    /** Crops to the opaque bounding box, then scales the longest side to [fitPx]. */
    private fun fitted(input: Bitmap): Bitmap {
        val w = input.width
        // One reused row buffer is filled per scanline. A pixel counts as opaque when its alpha
        // byte (ARGB ushr 24) exceeds SolidAlpha.
        val row = IntArray(w)
        var top = -1
        var bottom = -1
        var left = w
        var right = -1
        for (y in 0 until input.height) {
            input.getPixels(row, 0, w, 0, y, w, 1)
            var first = 0
            while (first < w && (row[first] ushr 24) <= SolidAlpha) first++
            if (first == w) continue // fully transparent row — skip
            var last = w - 1
            // This backward scan needs no lower bound, because the forward scan already found an
            // opaque pixel at first, so last stops at or after it.
            while ((row[last] ushr 24) <= SolidAlpha) last--
            if (top < 0) top = y
            bottom = y
            if (first < left) left = first
            if (last > right) right = last
        }
        // An image with no pixel above the threshold is returned unchanged, neither cropped nor
        // scaled.
        if (top < 0) return input // fully transparent — nothing to fit
        // For a 100×100 image whose opaque pixels span columns 10..89 and rows 20..59, the crop is
        // 80×40 starting at (10, 20).
        val cropped = Bitmap.createBitmap(
            input,
            left,
            top,
            right - left + 1,
            bottom - top + 1,
        )
        // Continuing that example with fitPx 120, the scale is 120 / 80 = 1.5, giving 120×60. A
        // scale below 1 shrinks large art the same way.
        val scale = fitPx.toFloat() / maxOf(cropped.width, cropped.height)
        // coerceAtLeast(1) keeps a very thin side from rounding to zero. The filter flag asks for
        // smooth resampling.
        return Bitmap.createScaledBitmap(
            cropped,
            (cropped.width * scale).roundToInt().coerceAtLeast(1),
            (cropped.height * scale).roundToInt().coerceAtLeast(1),
            true,
        )
    }

    /** Stamps the outer ring (beneath) and the main stroke (on top) around [input]. */
    private fun outlined(input: Bitmap): Bitmap {
        val total = outlineWidthPx + outerOutlineWidthPx
        // With outlineWidthPx 4 and outerOutlineWidthPx 2.5, total is 6.5, ceil gives 7 and the
        // margin is 9, so a 120×60 input becomes 138×78. With both widths at 0 the margin is still
        // 3.
        val margin = ceil(total).toInt().coerceAtLeast(1) + 2 // +2px anti-alias slack
        val out = Bitmap.createBitmap(
            input.width + margin * 2,
            input.height + margin * 2,
            Bitmap.Config.ARGB_8888,
        )
        val canvas = Canvas(out)
        // The outer ring is stamped first at radius total. The inner ring and the art drawn
        // afterwards cover its inner part, leaving only the band between the two radii visible.
        if (outerOutlineWidthPx > 0f) {
            val outline = Paint().apply {
                isAntiAlias = true
                isFilterBitmap = true
                // SRC_IN keeps each source pixel's alpha but replaces its colour, so the art
                // becomes a solid silhouette in the ring colour.
                colorFilter = PorterDuffColorFilter(
                    outerOutlineColor.toArgb(),
                    PorterDuff.Mode.SRC_IN,
                )
            }
            // Each copy is offset from the centred position by total along one sample angle. The
            // margin keeps these shifted copies inside the padded bitmap.
            for (deg in SampleAngles) {
                val rad = Math.toRadians(deg.toDouble())
                canvas.drawBitmap(
                    input,
                    margin + (total * cos(rad)).toFloat(),
                    margin + (total * sin(rad)).toFloat(),
                    outline,
                )
            }
        }
        // The inner ring uses radius outlineWidthPx only, and it is drawn over the outer ring.
        if (outlineWidthPx > 0f) {
            val outline = Paint().apply {
                isAntiAlias = true
                isFilterBitmap = true
                colorFilter = PorterDuffColorFilter(
                    outlineColor.toArgb(),
                    PorterDuff.Mode.SRC_IN,
                )
            }
            for (deg in SampleAngles) {
                val rad = Math.toRadians(deg.toDouble())
                canvas.drawBitmap(
                    input,
                    margin + (outlineWidthPx * cos(rad)).toFloat(),
                    margin + (outlineWidthPx * sin(rad)).toFloat(),
                    outline,
                )
            }
        }
        // The untinted art is drawn last at the centred position so it sits above both rings. A
        // null Paint draws it as-is.
        canvas.drawBitmap(input, margin.toFloat(), margin.toFloat(), null)
        return out
    }

    private companion object {
        /**
         * Alpha threshold on the 0..255 scale. Pixels at 16 or below count as transparent when
         * finding the crop bounds.
         */
        const val SolidAlpha = 16
        /**
         * 24 angles, 0, 15, …, 345 degrees, sampled around each ring.
         */
        val SampleAngles = 0 until 360 step 15
    }
}
