/*
 * One row of a settings list inside a BivrGlassGroup: an optional coloured icon badge, the title,
 * an optional value text and an optional trailing slot (chevron, switch, check mark). A row with
 * an icon puts its text at 70dp (iconRowDividerStart); a plain row at 16dp. The icon pair has two
 * spellings, icon/iconTint and iconVector/iconBackground, which mean the same: a white glyph on a
 * rounded badge of that colour.
 */
package io.evnonix.core.ui.molecules

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.evnonix.core.ui.tokens.SmoothCornerShape
import io.evnonix.core.ui.tokens.geistFontFamily

/**
 * Settings row. A tap calls [onClick] while [enabled]; a disabled row is dimmed and ignores taps.
 * [value] is shown dimmed before [trailing].
 */
@Composable
fun BivrListRow(
    title: String,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    iconTint: Color = Color.Unspecified,
    iconVector: ImageVector? = icon,
    iconBackground: Color = iconTint,
    value: String? = null,
    enabled: Boolean = true,
    onClick: (() -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
) {
    val clickModifier =
        if (onClick != null && enabled) Modifier.clickable(onClick = onClick) else Modifier
    Row(
        modifier = modifier
            .fillMaxWidth()
            .then(clickModifier)
            .heightIn(min = 56.dp)
            .padding(horizontal = 16.dp, vertical = 10.dp)
            .alpha(if (enabled) 1f else DisabledAlpha),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 16dp padding + 38dp badge + 16dp gap = 70dp, where iconRowDividerStart puts the divider.
        if (iconVector != null) {
            Box(
                modifier = Modifier
                    .size(IconBadgeSize)
                    .clip(IconBadgeShape)
                    .background(if (iconBackground == Color.Unspecified) Color.White.copy(alpha = 0.12f) else iconBackground),
                contentAlignment = Alignment.Center,
            ) {
                Icon(iconVector, contentDescription = null, modifier = Modifier.size(22.dp), tint = Color.White)
            }
        }
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = Color.White,
            fontSize = 16.sp,
            fontFamily = geistFontFamily,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        if (value != null) {
            Text(
                text = value,
                color = Color.White.copy(alpha = 0.5f),
                fontSize = 15.sp,
                fontFamily = geistFontFamily,
                maxLines = 1,
            )
        }
        trailing?.invoke()
    }
}

private val IconBadgeSize = 38.dp
private val IconBadgeShape = SmoothCornerShape(10.dp, 1f)
private const val DisabledAlpha = 0.4f
