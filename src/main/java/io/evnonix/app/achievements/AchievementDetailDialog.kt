/*
 * Shows a modal dialog for one achievement, with a large badge, the title, a line of date or
 * unlock hint, and a bottom action. The dialog tint comes from rememberBadgeVibrantColor. That
 * function draws the badge drawable into a bitmap and picks a Palette colour from it. When it
 * cannot, it falls back to a colour chosen from a fixed list by the title's hash. metaLine builds
 * the text under the title, formatting the unlock time in the first configured locale and the
 * device time zone. Unlocked achievements get a share button that calls onShare, and locked ones
 * get a capsule that calls onDismiss.
 */
package io.evnonix.app.achievements

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.palette.graphics.Palette
import io.evnonix.app.R
import io.evnonix.core.ui.atoms.BadgeFrame
import io.evnonix.core.ui.atoms.BivrHeroButton
import io.evnonix.core.ui.organisms.BivrModalDialog
import io.evnonix.core.ui.tokens.BivrPalette
import io.evnonix.core.ui.tokens.geistFontFamily
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.abs

/**
 * Focused dialog for one achievement:
 *   large badge + title / date-description / hero share button
 *
 * [onShare] is only called for unlocked achievements.
 */
@Composable
fun AchievementDetailDialog(
    title: String,
    description: String,
    badgeRes: Int? = null,
    emoji: String? = null,
    unlocked: Boolean,
    unlockedAt: Long?,
    onDismiss: () -> Unit,
    onShare: () -> Unit = {},
) {
    // Fallback colour picked from a fixed palette by the title's hash;
    // replaced by the badge's vibrant colour when a badge drawable is available.
    val fallbackColors = remember {
        listOf(
            Color(0xFFFF007F), Color(0xFF00E5FF), Color(0xFFB000FF), Color(0xFF39FF14),
            Color(0xFFFFD700),
        )
    }
    // The index is the hash's magnitude modulo the list size, so a title hashing to 12 gives 12 %
    // 5 = 2, the third colour. Keyed on title, so the same title always keeps the same colour
    // across recompositions.
    val fallbackColor = remember(title) { fallbackColors[abs(title.hashCode()) % fallbackColors.size] }
    // The result replaces fallbackColor whenever the badge yields a usable Palette colour, so
    // titles only decide the tint for emoji-only or colourless badges.
    val tintColor = rememberBadgeVibrantColor(badgeRes, fallbackColor)

    // The dialog takes two thirds of the available height, and the weighted Spacer below relies on
    // that bounded height to push the action to the bottom.
    BivrModalDialog(
        onDismiss = onDismiss,
        modifier  = Modifier.fillMaxHeight(0.66f),
        glowColor = tintColor,
    ) {
        Spacer(Modifier.height(20.dp))

        // ── Large badge (64% of dialog width) ─────────────────────────────
        Box(
            modifier = Modifier
                .fillMaxWidth(0.64f)
                .aspectRatio(1f),
            contentAlignment = Alignment.Center,
        ) {
            // Branches are tried in order: an unlocked badge sits inside BadgeFrame, a locked
            // badge becomes a grey silhouette, and an emoji is used only when badgeRes is null.
            // With neither badgeRes nor emoji the box stays empty apart from the lock icon.
            when {
                badgeRes != null && unlocked ->
                    BadgeFrame(modifier = Modifier.fillMaxSize()) {
                        Image(
                            painter = painterResource(badgeRes),
                            contentDescription = title,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Fit,
                        )
                    }
                // SrcIn paints the grey only where the badge has pixels, so the locked badge keeps
                // its outline but loses all its colours.
                badgeRes != null ->
                    Image(
                        painter = painterResource(badgeRes),
                        contentDescription = title,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Fit,
                        colorFilter = ColorFilter.tint(BivrPalette.lockedGrey, BlendMode.SrcIn),
                    )
                // When locked, the emoji is drawn at 40% opacity rather than greyed, because a
                // colour filter cannot be applied to text here.
                emoji != null ->
                    Text(
                        text = emoji,
                        modifier = Modifier.alpha(if (unlocked) 1f else 0.4f),
                        fontSize = 120.sp,
                    )
            }

            // Declared after the badge inside the centred Box, so the lock is drawn on top of the
            // silhouette or dimmed emoji.
            if (!unlocked) {
                Icon(
                    imageVector = Icons.Filled.Lock,
                    contentDescription = null,
                    modifier = Modifier.size(56.dp),
                    tint = Color.White,
                )
            }
        }

        Spacer(Modifier.height(24.dp))

        // ── Title ──────────────────────────────────────────────────────────
        Text(
            text       = title,
            fontSize   = 24.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = geistFontFamily,
            color      = Color.White,
            textAlign  = TextAlign.Center,
            modifier   = Modifier.padding(horizontal = 24.dp),
        )

        Spacer(Modifier.height(8.dp))

        // ── Date / description ─────────────────────────────────────────────
        Text(
            text      = metaLine(unlocked, unlockedAt, description),
            fontSize  = 14.sp,
            color     = Color.White.copy(alpha = 0.6f),
            textAlign = TextAlign.Center,
            modifier  = Modifier.padding(horizontal = 24.dp),
        )

        // Takes all height left after the content above, pinning the button or capsule to the
        // dialog's bottom edge.
        Spacer(Modifier.weight(1f))

        // ── Share button pinned to bottom ───────────────────────────────────
        if (unlocked) {
            BivrHeroButton(
                onClick      = onShare,
                modifier     = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp),
                contentColor = Color.White,
            ) {
                Text(text = stringResource(R.string.achievements_share_achievement))
            }
        } else {
            // Locked: subtle dismiss capsule instead of a share button.
            Box(
                modifier         = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(50))
                    .clickable { onDismiss() }
                    .padding(vertical = 16.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The capsule reuses the close content-description string as its visible label,
                // and tapping anywhere in the pill calls onDismiss.
                Text(
                    text       = stringResource(R.string.achievements_close_cd),
                    fontSize   = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    color      = Color.White.copy(alpha = 0.6f),
                )
            }
        }
    }
}

// ── Helpers ──────────────────────────────────────────────────────────────────

@Composable
private fun metaLine(unlocked: Boolean, unlockedAt: Long?, description: String): String {
    // Locked achievements always show the how-to-unlock label followed by the description, and
    // unlockedAt is ignored even if set.
    if (!unlocked) return "${stringResource(R.string.achievements_how_to_unlock)}: $description"
    // Uses the first configured locale, or English when the configuration lists none, so the month
    // abbreviation follows the user's language.
    val locale = LocalConfiguration.current.locales.let {
        if (it.isEmpty) Locale.ENGLISH else it[0]
    }
    // Keyed on timestamp and locale, so the formatter is rebuilt only when either changes. The
    // system time zone is read at that moment, not on every recomposition.
    val dateStr = remember(unlockedAt, locale) {
        unlockedAt?.let {
            // The pattern gives the day without a leading zero, an abbreviated month name and a
            // four-digit year, joined to the description with a middle dot.
            DateTimeFormatter
                .ofPattern("d MMM yyyy", locale)
                .withZone(ZoneId.systemDefault())
                .format(Instant.ofEpochMilli(it))
        }
    }
    // An unlocked achievement with a null timestamp shows only the description, with no separator.
    return if (dateStr != null) "$dateStr · $description" else description
}

/**
 * Renders the badge drawable into a bitmap and returns its Palette
 * vibrant colour (falling back to the dominant colour). When there is no
 * badge (badgeRes == null) or no usable colour, [fallback] is returned.
 */
@Composable
private fun rememberBadgeVibrantColor(badgeRes: Int?, fallback: Color): Color {
    val ctx = LocalContext.current
    // Keyed on badgeRes and fallback, so rasterising and Palette analysis run once per badge and
    // fallback colour, on the composition thread.
    return remember(badgeRes, fallback) {
        if (badgeRes == null) return@remember fallback
        val drawable = ContextCompat.getDrawable(ctx, badgeRes) ?: return@remember fallback
        // Drawables without an intrinsic size report a non-positive value, so a 100-pixel side is
        // used to still get a sample to analyse.
        val w = drawable.intrinsicWidth.takeIf { it > 0 } ?: 100
        val h = drawable.intrinsicHeight.takeIf { it > 0 } ?: 100
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        // A drawable's bounds start empty, so without setBounds nothing would be drawn and the
        // Palette would see a blank bitmap.
        Canvas(bitmap).also { drawable.setBounds(0, 0, it.width, it.height); drawable.draw(it) }
        val palette = Palette.from(bitmap).generate()
        // Vibrant swatch first, then the dominant one, then 0. A result of 0 means no swatch was
        // found and triggers the fallback colour.
        val colorInt = palette.getVibrantColor(palette.getDominantColor(0))
        if (colorInt != 0) Color(colorInt) else fallback
    }
}
