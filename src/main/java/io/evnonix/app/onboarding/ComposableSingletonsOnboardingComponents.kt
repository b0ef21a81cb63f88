/*
 * Provides two stateless pieces of row content for onboarding, both built from the onboarding_back
 * string. The first draws a black back arrow and uses that string as its accessibility
 * description. The second draws the same string as a label that is lighter than the icon.
 */
package io.evnonix.app.onboarding

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import io.evnonix.app.R
import io.evnonix.core.ui.tokens.geistFontFamily

/**
 * Because the arrow is auto-mirrored, it flips to point the other way in right-to-left layouts
 * without any extra code here.
 */
internal val backArrowIcon: @Composable() (RowScope.() -> Unit) =
    {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.onboarding_back),
            tint = Color.Black,
        )
    }

internal val backTextLabel: @Composable() (RowScope.() -> Unit) =
    {
        Text(
            text = stringResource(R.string.onboarding_back),
            color = Color.Black.copy(alpha = 0.6f),
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = geistFontFamily
        )
    }
