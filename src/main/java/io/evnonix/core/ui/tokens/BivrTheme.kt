/*
 * Picks a Material 3 color scheme and wraps content in MaterialTheme with bivrMaterialTypography.
 * On Android 12 and newer the scheme comes from the device's dynamic colors; older versions get
 * the stock light or dark scheme.
 */
package io.evnonix.core.ui.tokens

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/**
 * Bivr Material theme: uses dynamic color schemes on Android 12 and newer,
 * the default Material schemes otherwise, with the Bivr typography.
 */
@Composable
fun BivrTheme(
    dark: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // The SDK check comes first, so on Android 12 and newer the dark flag only chooses between the
    // two dynamic schemes.
    val colorScheme = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (dark) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        dark -> darkColorScheme()
        else -> lightColorScheme()
    }
    MaterialTheme(
        colorScheme = colorScheme,
        typography = bivrMaterialTypography,
        content = content,
    )
}
