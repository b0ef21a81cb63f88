/*
 * Places a tooltip popup centered across the window and above or below its anchor, clamped so it
 * stays inside the window.
 */
package io.evnonix.core.ui.molecules

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

/**
 * Позиционирует попап-тултип над или под якорем — горизонтально центрирует относительно
 * окна, вертикально целиком помещает в границы окна: предпочитает поместиться выше якоря,
 * при нехватке места — ниже, иначе упирается в нижнюю границу окна (но не выше его верха).
 */
internal class TooltipPositionProvider(private val gapPx: Int) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        // The anchor plays no part in x: a 400 px window and a 300 px popup give 50, and a popup
        // wider than the window sits at 0.
        val centeredX = ((windowSize.width - popupContentSize.width) / 2)
            .coerceAtLeast(0)
        val aboveY = anchorBounds.top - gapPx - popupContentSize.height
        // With top 50, gap 8 and height 60, aboveY is -18, so below is tried; if that overflows,
        // the popup ends at the window bottom but never above y = 0.
        val y = when {
            aboveY >= 0 -> aboveY
            anchorBounds.bottom + gapPx + popupContentSize.height <= windowSize.height ->
                anchorBounds.bottom + gapPx
            else -> (windowSize.height - popupContentSize.height).coerceAtLeast(0)
        }
        return IntOffset(centeredX, y)
    }
}
