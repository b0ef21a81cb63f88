/*
 * The header row both home designs place under the status bar: the star count that opens the
 * achievements panel, the stake timer pill (HomeDynamicTimerBlock) that opens Stake, and a
 * settings button.
 */
package io.evnonix.app.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.evnonix.app.R
import io.evnonix.core.ui.tokens.BivrPalette
import io.evnonix.core.ui.tokens.geistFontFamily

/**
 * Draws only what it is given: starCount goes on screen unchanged, and each tap is passed to one
 * of the three callbacks, so the header holds no state of its own.
 */
@Composable
fun HomeHeader(
    starCount: Int,
    onNavigateAchievements: () -> Unit,
    onNavigateSettings: () -> Unit,
    onNavigateStake: () -> Unit,
) {
    // The middle pill takes weight(1f), so it fills all the width the star pill and the settings
    // button leave over, less 8 dp on each side. That leaves SpaceBetween no spare room to spread,
    // so those two keep their natural widths at the ends.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Stars: one per unlocked achievement; a tap opens the achievements panel.
        Row(
            modifier = Modifier
                .height(44.dp)
                .clip(CircleShape)
                .background(Color.White.copy(alpha = 0.5f))
                .border(1.dp, Color.White.copy(alpha = 0.45f), CircleShape)
                .clickable(onClick = onNavigateAchievements)
                .padding(horizontal = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The description is the achievements title, so accessibility services announce this
            // pill as the way into achievements. The count beside it is read as its own text.
            Icon(
                imageVector = Icons.Filled.Star,
                contentDescription = stringResource(R.string.achievements_title),
                modifier = Modifier.size(20.dp),
                tint = BivrPalette.ink,
            )
            // The gap keeps the count off the icon. The pill widens with the number of digits,
            // because only its height is fixed.
            Spacer(Modifier.width(6.dp))
            // The count is printed as a plain integer with no formatting, so 0 shows "0" and a
            // large count makes the pill wider.
            Text(
                text = starCount.toString(),
                color = BivrPalette.ink,
                fontFamily = geistFontFamily,
                fontWeight = FontWeight.SemiBold,
                fontSize = 16.sp,
            )
        }

        // The stake pill: sprint countdowns or the stake invite; a tap opens Stake.
        HomeDynamicTimerBlock(
            modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
            onClick = onNavigateStake,
        )

        // This matches the star pill: the same 44 dp height, translucent white fill and border. It
        // is clipped before the background and the click, so both the fill and the ripple stay
        // inside the circle.
        Box(
            modifier = Modifier
                .size(44.dp)
                .clip(CircleShape)
                .background(Color.White.copy(alpha = 0.5f))
                .border(1.dp, Color.White.copy(alpha = 0.45f), CircleShape)
                .clickable(onClick = onNavigateSettings),
            contentAlignment = Alignment.Center,
        ) {
            // At 22 dp this icon is slightly larger than the 20 dp star, inside a fixed 44 dp
            // circle.
            Icon(
                imageVector = Icons.Filled.Settings,
                contentDescription = stringResource(R.string.settings_title),
                modifier = Modifier.size(22.dp),
                tint = BivrPalette.ink,
            )
        }
    }
}
