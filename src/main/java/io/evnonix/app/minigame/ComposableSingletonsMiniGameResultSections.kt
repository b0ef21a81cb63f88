/*
 * Holds the result screen's button contents as top-level composable lambdas, so each is created
 * once and the same instance is passed to button slots on every recomposition.
 */
package io.evnonix.app.minigame

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import io.evnonix.app.R

/**
 * MiniGame 結果畫面按鈕的內容：
 * - [shareButtonIcon]：分享圖示（contentDescription = `session_share_cd`，黑色）
 * - [continueButtonText]：「繼續」文字（白色、16sp、SemiBold、單行）
 */
internal val shareButtonIcon: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Filled.Share,
        contentDescription = stringResource(R.string.session_share_cd),
        tint = Color.Black,
    )
}

/**
 * The RowScope receiver matches a Material3 Button content slot, and stringResource is read during
 * composition, so the label follows the current locale.
 */
internal val continueButtonText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.session_continue),
        color = Color.White,
        fontSize = 16.sp,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1,
    )
}
