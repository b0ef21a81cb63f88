/*
 * The Geist font family (core.ui R.font.geist) and the Material 3 typography BivrTheme uses: the
 * stock Material type scale with every style set in Geist.
 */
package io.evnonix.core.ui.tokens

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import io.evnonix.core.ui.R

/** Geist, from the core font resource. */
val geistFontFamily: FontFamily = FontFamily(Font(R.font.geist))

/** The same family under the name BivrTypography reads (its own JVM getter name, as both would be getGeistFontFamily). */
@get:JvmName("getGeistFontFamilyAlias")
val GeistFontFamily: FontFamily = geistFontFamily

private fun TextStyle.geist() = copy(fontFamily = geistFontFamily)

/** Material 3 typography: the default scale with Geist as the font family of every style. */
val bivrMaterialTypography: Typography = Typography().run {
    Typography(
        displayLarge = displayLarge.geist(),
        displayMedium = displayMedium.geist(),
        displaySmall = displaySmall.geist(),
        headlineLarge = headlineLarge.geist(),
        headlineMedium = headlineMedium.geist(),
        headlineSmall = headlineSmall.geist(),
        titleLarge = titleLarge.geist(),
        titleMedium = titleMedium.geist(),
        titleSmall = titleSmall.geist(),
        bodyLarge = bodyLarge.geist(),
        bodyMedium = bodyMedium.geist(),
        bodySmall = bodySmall.geist(),
        labelLarge = labelLarge.geist(),
        labelMedium = labelMedium.geist(),
        labelSmall = labelSmall.geist(),
    )
}
