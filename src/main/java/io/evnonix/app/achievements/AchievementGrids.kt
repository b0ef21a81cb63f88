/*
 * Renders achievements as a three-column grid of tappable cells and opens a detail dialog for the
 * tapped one, with a share action that sends a plain-text message through the system chooser.
 * AchievementGrids keeps the tapped achievement in local state. AchievementCell sets it on click
 * and the dialog clears it on dismiss, so at most one dialog shows at a time. Locked or unlocked
 * state comes only from whether the id is in unlockedIds, and unlock times are looked up per id in
 * unlockedAt. SectionTitle is a standalone header that shares only the font token with the grid.
 */
package io.evnonix.app.achievements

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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.evnonix.app.R
import io.evnonix.core.achievements.model.Achievement
import io.evnonix.core.ui.tokens.BivrPalette
import io.evnonix.core.ui.tokens.geistFontFamily

/**
 * Tint used to flatten locked badge images into a single grey silhouette.
 */
private val LockedGrey = BivrPalette.lockedGrey

/** Section header in the Geist font. */
@Composable
fun SectionTitle(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(horizontal = 16.dp),
        color = Color.White,
        fontSize = 18.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = geistFontFamily,
    )
}

/**
 * Lays out the catalog in rows of three and hosts the detail dialog. unlockedAt may omit ids, and
 * the dialog then receives a null unlock time for them.
 */
@Composable
fun AchievementGrids(
    catalog: List<Achievement>,
    unlockedIds: Set<String>,
    unlockedAt: Map<String, Long> = emptyMap(),
    modifier: Modifier = Modifier,
) {
    // Null means no dialog is shown. Because it is held with remember, the selection survives
    // recomposition but is lost when the composition itself is recreated.
    var selected by remember { mutableStateOf<Achievement?>(null) }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Ein Grid fuer alle Achievements. Eintraege ohne Badge
        // bleiben ausgeblendet; die Reihenfolge aus dem Catalog
        // bleibt erhalten.
        Spacer(Modifier.height(12.dp))
        // Entries for which badgeResFor returns null are dropped before chunking. The rest keep
        // catalog order and fill the grid without gaps.
        val badged = catalog.filter { badgeResFor(it.id) != null }
        // chunked(3) yields full rows plus at most one shorter final row. For example, 7 badged
        // entries give rows of 3, 3 and 1, and the last row gets two weighted spacers below.
        badged.chunked(3).forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                row.forEach { achievement ->
                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // badgeResFor is called again for the same id. The filter above already
                        // guarantees a non-null result here.
                        AchievementCell(
                            achievement = achievement,
                            unlocked = achievement.id in unlockedIds,
                            onClick = { selected = achievement },
                            badgeRes = badgeResFor(achievement.id),
                        )
                    }
                }
                // Teilweise gefuellte Reihe mit gewichteten Spacern
                // auffuellen, damit alle Cells gleich breit bleiben.
                repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }

    // The dialog is composed outside the Column and only while an achievement is selected. Its
    // strings are resolved on each recomposition while it shows.
    selected?.let { achievement ->
        val context = androidx.compose.ui.platform.LocalContext.current
        val shareText = androidx.compose.ui.res.stringResource(R.string.share_achievement_text)
        val appLink = androidx.compose.ui.res.stringResource(R.string.app_link)
        val title = androidx.compose.ui.res.stringResource(achievement.titleRes)
        // shareText is used as a format pattern with the title as first argument and the app link
        // as second, so its placeholders must match that order. String.format ignores surplus
        // arguments but throws if the pattern asks for more than two.
        val shareMessage = String.format(shareText, title, appLink)
        AchievementDetailDialog(
            title = title,
            description = androidx.compose.ui.res.stringResource(achievement.descriptionRes),
            badgeRes = badgeResFor(achievement.id),
            emoji = achievement.display.emoji,
            unlocked = achievement.id in unlockedIds,
            unlockedAt = unlockedAt[achievement.id],
            onDismiss = { selected = null },
            onShare = {
                val sendIntent = android.content.Intent(android.content.Intent.ACTION_SEND).apply {
                    // Plain-text MIME type, so the chooser offers apps that accept text.
                    // createChooser with a null title shows the system default heading.
                    type = "text/plain"
                    putExtra(android.content.Intent.EXTRA_TEXT, shareMessage)
                }
                context.startActivity(android.content.Intent.createChooser(sendIntent, null))
            },
        )
    }
}

/**
 * Draws one square badge with a title below it, and the whole column is the click target. Locked
 * cells stay clickable, so their details can be opened too.
 */
@Composable
private fun AchievementCell(
    achievement: Achievement,
    unlocked: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    badgeRes: Int? = null,
) {
    Column(
        modifier = modifier.clickable(onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Quadratischer Badge-Wrapper; das Bild fuellt 92% davon
        // (ContentScale.Fit).
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f),
            contentAlignment = Alignment.Center,
        ) {
            if (badgeRes != null) {
                androidx.compose.foundation.Image(
                    painter = androidx.compose.ui.res.painterResource(id = badgeRes),
                    contentDescription = androidx.compose.ui.res.stringResource(
                        achievement.titleRes,
                    ),
                    modifier = Modifier.fillMaxSize(0.92f),
                    contentScale = androidx.compose.ui.layout.ContentScale.Fit,
                    colorFilter = if (!unlocked) {
                        // SrcIn keeps the image's alpha but replaces its colour with LockedGrey.
                        // Transparent areas stay transparent, so the badge keeps its outline.
                        androidx.compose.ui.graphics.ColorFilter.tint(
                            LockedGrey,
                            androidx.compose.ui.graphics.BlendMode.SrcIn,
                        )
                    } else null,
                )
            } else {
                // Ohne Badge: Emoji bzw. Stern als Fallback.
                Text(
                    text = achievement.display.emoji ?: "★",
                    fontSize = 40.sp,
                    modifier = Modifier.alpha(if (unlocked) 1f else 0.4f),
                )
            }
            // The lock icon is drawn after the badge in the same Box, so it sits on top of it at
            // the centre.
            if (!unlocked) {
                Icon(
                    imageVector = Icons.Filled.Lock,
                    contentDescription = null,
                    modifier = Modifier.align(Alignment.Center).size(28.dp),
                    tint = Color.White,
                )
            }
        }
        Spacer(Modifier.height(6.dp))
        // The title is capped at two lines, and longer titles are cut after the second. Locked
        // titles use half-transparent white.
        Text(
            text = androidx.compose.ui.res.stringResource(achievement.titleRes),
            color = if (unlocked) Color.White else Color.White.copy(alpha = 0.5f),
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            maxLines = 2,
        )
    }
}
