/*
 * Holds the app's fixed color tokens as opaque ARGB constants in one object, grouped into base
 * surfaces and ink, status signals, stage badges, a dev accent, settings icon accents, and ordered
 * gradient lists. None of them change with light or dark mode. BivrTheme does not read these
 * values, because its scheme comes from Material.
 */
package io.evnonix.core.ui.tokens

import androidx.compose.ui.graphics.Color

/**
 * Bivr color tokens.
 */
object BivrPalette {
    val ink = Color(0xFF232323)
    val surface = Color(0xFFF6F6F6)
    val darkSurface = Color(0xFF1C1C1C)
    val darkElevated = Color(0xFF2A2A2A)
    val lockedGrey = Color(0xFF4D4D4D)
    val onInk = Color(0xFFFFFFFF)
    val outline = Color(0xFFECECEC)
    /**
     * Muted repeats Outline's value but is a separate constant, so changing one leaves the other
     * as it is.
     */
    val muted = Color(0xFFECECEC)
    val accent = Color(0xFFEDE0FA)
    val chipPurple = Color(0xFF6F49B8)
    val celebrationGreen = Color(0xFF01F55F)

    // Status and signal colors
    val achievementGreen = Color(0xFF00B847)
    val success = Color(0xFF15803D)
    val danger = Color(0xFFEF4444)
    val dangerDark = Color(0xFFB91C1C)
    val warning = Color(0xFFF5A623)
    val warmAmber = Color(0xFFFF9706)
    val timedOutReveal = Color(0xFFF5871F)

    // Stage badge variants
    val StagePlain = Color(0xFFEBEBEF)
    val StageSolved = Color(0xFFDBF6E4)

    // Dev screen accent
    val DevAccent = Color(0xFF6B4EFF)

    // Settings section-icon accents
    val settingsOrange = Color(0xFFFF8A3D)
    val settingsPurple = Color(0xFF8B5CF6)
    val settingsBlue = Color(0xFF2F9BF0)
    val settingsGreen = Color(0xFF22C55E)
    val settingsSlate = Color(0xFF8A8F98)

    // Green breath palettes
    val greenBreathPaletteA = listOf(
        Color(0xFF63FB9D),
        Color(0xFF76F476),
        Color(0xFF8AED4F),
        Color(0xFF9DE627),
        Color(0xFFB0DF00),
    )
    /**
     * Each breath palette is an ordered list of five colors, and the A and B variants of a pair
     * have the same length.
     */
    val greenBreathPaletteB = listOf(
        Color(0xFF3FE6CF),
        Color(0xFF5DF0A0),
        Color(0xFF8CEE5C),
        Color(0xFFC2E81E),
        Color(0xFFE2E000),
    )

    // Warm breath palettes
    val warmBreathPaletteA = listOf(
        Color(0xFFFE8025),
        Color(0xFFFAA023),
        Color(0xFFF5C021),
        Color(0xFFF1DF1F),
        Color(0xFFECFF1D),
    )
    val warmBreathPaletteB = listOf(
        Color(0xFFFE7526),
        Color(0xFFF89724),
        Color(0xFFF3B82B),
        Color(0xFFEDDA35),
        Color(0xFFE2FF3E),
    )
}
