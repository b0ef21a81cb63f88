/*
 * Holds the content of the stake title button as a lambda with a RowScope receiver, so it can be
 * passed wherever row content is expected. It shows the stake_title string resource in bold,
 * white, 16 sp Geist text.
 */
package io.evnonix.app.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import io.evnonix.app.R
import io.evnonix.core.ui.tokens.geistFontFamily

private val stakeTitleButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        stringResource(R.string.stake_title),
        color = Color.White,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = geistFontFamily,
    )
}

/** The stake button's label, as NewHomeScreen places it inside a Button. */
@Composable
fun RowScope.StakeButtonLabel() = stakeTitleButtonContent()
