/*
 * Shows a titled, translucent dock holding one equal-width column per AppIcon, and asks for
 * confirmation before switching icons. Unlocked tiles can be clicked unless they are already
 * active. Locked tiles only show a tooltip. Clicking a tile stores it in confirmTarget, and that
 * opens an AlertDialog. Only its Apply button calls onSelect, and every way out of the dialog
 * clears that state. IconArt draws each tile from the launcher bitmap, from a preview mipmap
 * picked by previewMipmapFor, or as a letter fallback. A small dot under each tile marks the
 * active one.
 */
package io.evnonix.app.achievements

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import io.evnonix.app.R
import io.evnonix.core.achievements.model.AppIcon
import io.evnonix.core.ui.molecules.BivrTooltipBox
import io.evnonix.core.ui.tokens.BivrPalette
import io.evnonix.core.ui.tokens.SmoothCornerShape

/**
 * Corner rounding used to clip every tile's art, both in the row and in the confirm dialog's icon
 * slot.
 */
private val IconShape = RoundedCornerShape(16.dp)
// Smooth (squircle) container shape for the icon row.
private val DockShape = SmoothCornerShape(cornerRadius = 30.dp, 1f)

/**
 * The caller owns which icons are unlocked and which is active. This composable only reports a
 * confirmed choice through onSelect, so the active dot moves only after the caller passes a new
 * activeIconId.
 */
@Composable
fun AppIconsBlock(
    icons: List<AppIcon>,
    unlockedIconIds: Set<String>,
    activeIconId: String,
    hintFor: (iconId: String) -> Int?,
    onSelect: (iconId: String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The remember block below and every IconArt read the package manager and resources through
    // this context.
    val context = LocalContext.current
    // The app's own launcher icon, shown for the default icon tile.
    val launcherBitmap: ImageBitmap? = remember {
        // runCatching turns any failure to load or convert the launcher icon into null, which
        // sends default tiles to the letter fallback. Because remember has no keys, the load runs
        // once while this composable stays in the composition, not on each recomposition.
        runCatching { context.packageManager.getApplicationIcon(context.packageName).toBitmap().asImageBitmap() }
            .getOrNull()
    }
    // Pending confirmation dialog payload — only unlocked tiles can open it.
    var confirmTarget by remember { mutableStateOf<AppIcon?>(null) }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        SectionTitle(stringResource(R.string.achievements_icons_title))
        Spacer(Modifier.height(12.dp))
        // Modifier order matters here. The first padding insets the dock from the screen edges.
        // Clip, background and border then all follow DockShape. The last padding(12.dp) is the
        // inner gap between the dock edge and the tiles.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .clip(DockShape)
                .background(Color.White.copy(alpha = 0.07f))
                .border(1.dp, Color.White.copy(alpha = 0.12f), DockShape)
                .padding(12.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each column gets weight(1f), so tiles split the width equally. Five icons give
                // five equal columns separated by four 12 dp gaps, and each tile's height follows
                // its width through the square aspect ratio.
                icons.forEach { icon ->
                    val isUnlocked = icon.id in unlockedIconIds
                    // If activeIconId matches no icon in the list, every unlocked tile stays
                    // clickable and no dot lights up.
                    val isActive = icon.id == activeIconId
                    Column(
                        modifier = Modifier.weight(1f),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        if (isUnlocked) {
                            // Unlocked: tap opens the confirm dialog; the active
                            // icon is not clickable.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable(enabled = !isActive) { confirmTarget = icon },
                            ) {
                                IconArt(icon = icon, isUnlocked = true, launcherBitmap = launcherBitmap)
                            }
                        } else {
                            // Locked: non-interactive, with a tooltip showing the
                            // unlock hint, or the icon's name when there is none.
                            val hint = hintFor(icon.id)?.let { stringResource(it) }
                                ?: stringResource(icon.displayNameRes)
                            // hintFor returns a string resource id, which is resolved here. The
                            // tooltip wraps the art but adds no click handler, so a locked tile
                            // can never set confirmTarget.
                            BivrTooltipBox(
                                text = hint,
                                modifier = Modifier.fillMaxWidth(),
                            ) {
                                IconArt(icon = icon, isUnlocked = false, launcherBitmap = launcherBitmap)
                            }
                        }
                        Spacer(Modifier.height(8.dp))
                        // Indicator dot under every tile: bright green for the active icon, faint
                        // white otherwise. It is the only visual difference between the active
                        // tile and other unlocked tiles.
                        Box(
                            modifier = Modifier
                                .size(7.dp)
                                .clip(CircleShape)
                                .background(
                                    if (isActive) BivrPalette.celebrationGreen
                                    else Color.White.copy(alpha = 0.25f),
                                ),
                        )
                    }
                }
            }
        }
    }

    // The dialog is composed outside the Column, so it never affects the dock's layout. Apply
    // calls onSelect with the stored id before clearing confirmTarget. Cancel and outside
    // dismissal only clear it.
    confirmTarget?.let { target ->
        AlertDialog(
            onDismissRequest = { confirmTarget = null },
            confirmButton = {
                TextButton(onClick = {
                    onSelect(target.id)
                    confirmTarget = null
                }) { Text(stringResource(R.string.achievements_icons_apply)) }
            },
            dismissButton = {
                TextButton(onClick = { confirmTarget = null }) {
                    Text(stringResource(R.string.achievements_icons_cancel))
                }
            },
            icon = {
                Box(modifier = Modifier.size(72.dp)) {
                    // The dialog always draws its icon as unlocked, since only unlocked tiles can
                    // open it.
                    IconArt(icon = target, isUnlocked = true, launcherBitmap = launcherBitmap)
                }
            },
            title = { Text(stringResource(R.string.achievements_icons_confirm_title)) },
        )
    }
}

/**
 * Renders an app icon tile: the launcher bitmap for the default icon, the
 * preview mipmap for other icons, or a styled initial letter when no bitmap is
 * available. Locked icons are dimmed and carry a lock badge.
 */
@Composable
private fun IconArt(
    icon: AppIcon,
    isUnlocked: Boolean,
    launcherBitmap: ImageBitmap?,
) {
    // Needed by the remember block below to load mipmap drawables.
    val context = LocalContext.current
    // The bitmap is keyed on icon.id and launcherBitmap, so it is rebuilt only when the tile shows a
    // different icon or the launcher bitmap changes. An id that previewMipmapFor does not know
    // yields null. A drawable that fails to load or convert also yields null through runCatching.
    // Either case falls back to the letter tile.
    val previewBitmap: ImageBitmap? = remember(icon.id, launcherBitmap) {
        if (icon.isDefault) launcherBitmap
        else previewMipmapFor(icon.id)?.let { mipmapRes ->
            runCatching {
                ContextCompat.getDrawable(context, mipmapRes)
                    ?.toBitmap()?.asImageBitmap()
            }.getOrNull()
        }
    }

    // Locked tiles are drawn translucent.
    val contentAlpha = if (isUnlocked) 1f else 0.4f
    // A representative block color used for the styled-letter fallback only.
    val fallbackBoxColor = if (isUnlocked) Color(0xFF2A2A2A) else Color(0xFF1A1A1A)
    // The fallback letter is dimmed through its own color, because contentAlpha is applied only to
    // the Image branch.
    val letterColor = if (isUnlocked) Color.White else Color.White.copy(alpha = 0.3f)

    // Square tile.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1f),
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clip(IconShape),
            contentAlignment = Alignment.Center,
        ) {
            // ContentScale.Fit keeps the whole bitmap inside the square tile, so a non-square
            // bitmap is shrunk to fit rather than cropped.
            if (previewBitmap != null) {
                Image(
                    bitmap = previewBitmap,
                    contentDescription = stringResource(icon.displayNameRes),
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit,
                    alpha = contentAlpha,
                )
            } else {
                // No bitmap available — styled initial letter so every icon is
                // still recognizable.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(fallbackBoxColor),
                    contentAlignment = Alignment.Center,
                ) {
                    // Only the first character of the display name is shown, uppercased, so a name
                    // like "Gold" shows as "G".
                    Text(
                        text = stringResource(icon.displayNameRes).take(1).uppercase(),
                        color = letterColor,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }

        // Locked tiles need an unambiguous lock cue beyond the dimming alone.
        if (!isUnlocked) {
            // The badge is composed after the art, so it draws on top and centered, and it is not
            // affected by contentAlpha.
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(32.dp)
                    .clip(CircleShape)
                    .background(Color.White),
                contentAlignment = Alignment.Center,
            ) {
                // No content description is set on the lock glyph; the tile's art already carries
                // the icon name through its Image or Text.
                Icon(
                    imageVector = Icons.Filled.Lock,
                    contentDescription = null,
                    tint = Color.Black,
                    modifier = Modifier.size(18.dp),
                )
            }
        }
    }
}

/**
 * Returns the preview mipmap for a non-default icon id, or null for any id
 * without one.
 */
private fun previewMipmapFor(id: String): Int? = when (id) {
    "icon_gold" -> R.mipmap.ic_launcher_gold
    "icon_bronze" -> R.mipmap.ic_launcher_bronze
    "icon_silver" -> R.mipmap.ic_launcher_silver
    "icon_streak" -> R.mipmap.ic_launcher_streak
    "icon_scholar" -> R.mipmap.ic_launcher_scholar
    else -> null
}
