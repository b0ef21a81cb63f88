/*
 * Holds the app's text styles as shared TextStyle values in one font family, stepping from the
 * 22sp h1 down to the 13sp caption.
 */
package io.evnonix.core.ui.tokens

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object BivrTypography {
    val h1 = TextStyle(fontFamily = GeistFontFamily, fontWeight = FontWeight.SemiBold, fontSize = 22.sp, lineHeight = 28.sp)
    val title = TextStyle(fontFamily = GeistFontFamily, fontWeight = FontWeight.Medium, fontSize = 20.sp, lineHeight = 26.sp)
    val subtitle = TextStyle(fontFamily = GeistFontFamily, fontWeight = FontWeight.Medium, fontSize = 18.sp, lineHeight = 24.sp)
    val body = TextStyle(fontFamily = GeistFontFamily, fontWeight = FontWeight.Normal, fontSize = 16.sp, lineHeight = 22.sp)
    /**
     * Built by copy, so it keeps body's family, 16sp size and 22sp line height and changes only
     * the weight.
     */
    val bodySemiBold = body.copy(fontWeight = FontWeight.SemiBold)
    val label = TextStyle(fontFamily = GeistFontFamily, fontWeight = FontWeight.Normal, fontSize = 14.sp, lineHeight = 18.sp)
    /**
     * Keeps label's 18sp line height even though its font is 1sp smaller.
     */
    val caption = TextStyle(fontFamily = GeistFontFamily, fontWeight = FontWeight.Normal, fontSize = 13.sp, lineHeight = 18.sp)
}
