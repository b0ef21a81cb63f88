/*
 * Lays out a game's bottom card as a clipped white column whose content scrolls above a fixed
 * footer row. The footer shows either a countdown or a faded hint on the left, with the caller's
 * next button on the right. The dense flag shrinks both the padding and the gap above the footer.
 */
package io.evnonix.app.minigame

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import io.evnonix.core.ui.tokens.BivrPalette
import io.evnonix.core.ui.tokens.BivrTypography
import io.evnonix.core.ui.tokens.SmoothCornerShape

/** White rounded bottom card: scrollable content above a row with the timer or hint and the next button. */
@Composable
fun GameBottomCard(
    hint: String,
    nextButton: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    timerSeconds: Int? = null,
    dense: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(
        modifier
            .fillMaxWidth()
            .clip(SmoothCornerShape(32.dp))
            .background(Color.White)
            .padding(if (dense) 12.dp else 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Weight with fill = false lets this column shrink and scroll when space runs short, which
        // keeps the footer row visible, but it does not stretch the column when the content is
        // short.
        Column(
            Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            content = content,
        )
        Spacer(Modifier.height(if (dense) 6.dp else 12.dp))
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // A non-null timer replaces the hint completely, so the hint text only appears when
            // timerSeconds is null.
            if (timerSeconds != null) {
                // Values of 5 or less, including zero and negatives, switch the number to the
                // urgent orange.
                Text(
                    "$timerSeconds",
                    style = BivrTypography.title,
                    color = if (timerSeconds <= 5) TimerUrgent else BivrPalette.ink,
                )
            } else {
                // Only the hint takes weight, so it fills the width up to the button and wraps
                // there, while a timer keeps its natural width and SpaceBetween pushes the button
                // right.
                Text(
                    hint,
                    Modifier.weight(1f).padding(end = 12.dp),
                    style = BivrTypography.label,
                    color = BivrPalette.ink.copy(alpha = 0.45f),
                )
            }
            nextButton()
        }
    }
}

private val TimerUrgent = Color(0xFFF5871F)
