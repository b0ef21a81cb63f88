/*
 * Renders an achievements overlay whose state comes from a view model that Hilt injects by
 * default. The top-level composable collects four flows from the view model and passes plain
 * values down to the header, the app icon block and the achievement grids. Icon selection and
 * unlock hints go back to the view model through method references, so these composables hold no
 * state of their own. The header is a fixed bar with a circular icon button on each side of a
 * centered title.
 */
package io.evnonix.app.achievements

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.evnonix.app.R
import io.evnonix.core.ui.templates.OverlayPanelTemplate
import io.evnonix.core.ui.tokens.geistFontFamily

/**
 * Achievements panel built on `OverlayPanelTemplate`: a header with share and close
 * buttons, the app icon block and the achievement grids.
 */
@Composable
fun AchievementsScreen(
    onClose: () -> Unit,
    viewModel: AchievementsViewModel = hiltViewModel(),
) {
    // Each value is read through a State delegate, so a new emission recomposes whichever scope
    // reads it, here the body lambda; lifecycle-aware collection stops while the lifecycle is
    // below started.
    val unlocked by viewModel.unlockedIds.collectAsStateWithLifecycle()
    val unlockedAt by viewModel.unlockedAt.collectAsStateWithLifecycle()
    val unlockedIcons by viewModel.unlockedIconIds.collectAsStateWithLifecycle()
    val activeIcon by viewModel.activeIconId.collectAsStateWithLifecycle()

    // viewModel.icons and viewModel.catalog are read as plain properties rather than collected
    // flows, so only the four values above drive updates from this function.
    OverlayPanelTemplate(
        header = { Header(onShare = { }, onClose = onClose) },
        body = {
            AppIconsBlock(
                icons = viewModel.icons,
                unlockedIconIds = unlockedIcons,
                activeIconId = activeIcon,
                hintFor = viewModel::unlockHintFor,
                onSelect = viewModel::selectIcon,
            )
            AchievementGrids(catalog = viewModel.catalog, unlockedIds = unlocked, unlockedAt = unlockedAt)
        },
    )
}

@Composable
private fun Header(onShare: () -> Unit, onClose: () -> Unit) {
    // A Box lets each child align on its own: share at the start, title centered against the full
    // bar width rather than the gap between the buttons, close at the end.
    Box(
        modifier =
            Modifier.fillMaxWidth()
                .height(56.dp)
                .padding(horizontal = 4.dp),
    ) {
        IconCircle(
            icon = Icons.Filled.Share,
            cd = stringResource(R.string.achievements_share_cd),
            onClick = onShare,
            modifier = Modifier.align(Alignment.CenterStart),
        )
        Column(
            modifier = Modifier.align(Alignment.Center),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.achievements_title),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = geistFontFamily,
            )
            // The subtitle sets no font family, so it uses the inherited text style's font, unlike
            // the title above it.
            Text(
                text = stringResource(R.string.achievements_subtitle),
                color = Color.White.copy(alpha = 0.6f),
                fontSize = 13.sp,
            )
        }
        IconCircle(
            icon = Icons.Filled.Close,
            cd = stringResource(R.string.achievements_close_cd),
            onClick = onClose,
            modifier = Modifier.align(Alignment.CenterEnd),
        )
    }
}

/**
 * Builds a 48 dp round button around a 24 dp white icon, which leaves 12 dp of padding on each
 * side; cd becomes the icon's content description for accessibility services.
 */
@Composable
private fun IconCircle(
    icon: ImageVector,
    cd: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Clipping before clickable keeps the ripple and the touch area inside the circle.
    Box(
        modifier =
            modifier.size(48.dp)
                .clip(CircleShape)
                .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = cd,
            modifier = Modifier.size(24.dp),
            tint = Color.White,
        )
    }
}
