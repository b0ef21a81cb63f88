/*
 * Lays out a sticker card: a header row with an icon button at each end and a centered title, then
 * a full-width square StickerFrame. The click callbacks go straight to the buttons, and
 * appearanceKey and stickerContent pass to the frame unchanged.
 */
package io.evnonix.core.ui.molecules

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign

import io.evnonix.core.ui.atoms.BivrIconButton
import io.evnonix.core.ui.atoms.StickerFrame
import io.evnonix.core.ui.tokens.BivrPalette
import io.evnonix.core.ui.tokens.BivrTypography
import io.evnonix.core.ui.tokens.Spacing

/**
 * `StickerCard` — карточка экрана «Стикер»: шапка из двух [BivrIconButton] по краям
 * и заголовка в центре, под ней [StickerFrame] в пропорции 1:1 с горизонтальным
 * инсетом lg.
 */
@Composable
fun StickerCard(
    title: String,
    leftIcon: ImageVector,
    rightIcon: ImageVector,
    onLeftClick: () -> Unit,
    onRightClick: () -> Unit,
    modifier: Modifier = Modifier,
    appearanceKey: Any? = Unit,
    stickerContent: @Composable BoxScope.() -> Unit,
) {
    Column(modifier = modifier, horizontalAlignment = Alignment.Start) {
        // The header spans the full width with lg side and sm vertical padding, and spacedBy puts
        // an md gap between each button and the title.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Spacing.lg, vertical = Spacing.sm),
            horizontalArrangement = Arrangement.spacedBy(Spacing.md),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            BivrIconButton(icon = leftIcon, onClick = onLeftClick)
            // weight(1f) gives the title all the width the buttons leave, so the buttons stay at
            // the edges and a long title wraps in the middle instead of pushing them out.
            Text(
                text = title,
                style = BivrTypography.body,
                color = BivrPalette.ink,
                textAlign = TextAlign.Center,
                modifier = Modifier.weight(1f),
            )
            BivrIconButton(icon = rightIcon, onClick = onRightClick)
        }
        // aspectRatio comes before padding, so the box is a square as wide as the card (360 px
        // wide gives 360×360) and the lg inset is taken inside it.
        StickerFrame(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .padding(horizontal = Spacing.lg),
            appearanceKey = appearanceKey,
            content = stickerContent,
        )
     }
}
