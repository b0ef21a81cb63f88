/*
 * Draws a horizontally scrolling strip of numbered sprint units, one tile with a label under it
 * per unit, for a given plan. SprintStripRow reads total, done and current from the strip and
 * derives each unit's state. It passes that state to UnitSquare, which picks the tile's fill,
 * border and content. The row also scrolls itself whenever the current unit changes.
 */
package io.evnonix.app.stake

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.evnonix.app.R
import io.evnonix.core.chain.StakePlan
import io.evnonix.core.ui.tokens.BivrPalette

/**
 * The browsable row of sprint units:
 *  - The Demo plan labels units as minutes, other plans as days.
 *  - A done unit stamps in a ✓ check, scale 0 → 1 with a bouncy spring.
 *  - Units that are neither done nor current are drawn faded.
 */
@Composable
internal fun SprintStripRow(
    plan: StakePlan,
    strip: SprintStrip,
    modifier: Modifier = Modifier,
) {
    // The list state is held here so that the effect below can drive the row's scrolling.
    val listState = rememberLazyListState()
    // Keep the current unit in view — browse-only, it opens none of them.
    LaunchedEffect(strip.current) {
        // Keyed on strip.current, so this runs on first composition and again only when current
        // changes. Units are 1-based and indices 0-based, so current 5 scrolls to index 3: unit 4
        // leads and unit 5 sits second. For current 1 the target is -1, clamped to 0.
        listState.animateScrollToItem((strip.current - 2).coerceAtLeast(0))
    }
    LazyRow(
        modifier = modifier,
        state = listState,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // A total of 0 gives an empty row. Otherwise, numbers 1 to total are matched against
        // strip.done and strip.current.
        items(strip.total) { index ->
            val number = index + 1
            // A unit can be both done and current, and each styling branch below decides which
            // flag wins.
            val done = number in strip.done
            val current = number == strip.current
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                UnitSquare(number = number, done = done, current = current)
                Spacer(Modifier.height(8.dp))
                // The unit number is passed as the format argument of the chosen label string
                // resource.
                Text(
                    text =
                        stringResource(
                            if (plan == StakePlan.Demo) R.string.stake_strip_minute
                            else R.string.stake_strip_day,
                            number,
                        ),
                    color = if (done || current) BivrPalette.ink else BivrPalette.ink.copy(alpha = 0.5f),
                    fontSize = 13.sp,
                    fontWeight = if (done || current) FontWeight.SemiBold else FontWeight.Normal,
                )
            }
        }
    }
}

/**
 * One 56dp rounded tile. The clip comes before the background so that the tint fills only the
 * rounded shape.
 */
@Composable
private fun UnitSquare(
    number: Int,
    done: Boolean,
    current: Boolean,
) {
    val shape = RoundedCornerShape(12.dp)
    Box(
        modifier =
            Modifier
                .size(56.dp)
                .clip(shape)
                .background(
                    if (done) BivrPalette.achievementGreen.copy(alpha = 0.15f) else Color.Transparent,
                )
                .border(
                    width = if (done || current) 2.dp else 1.dp,
                    color =
                        when {
                            // This branch is listed first, so a unit that is both done and current
                            // gets the green border.
                            done -> BivrPalette.achievementGreen
                            current -> BivrPalette.ink
                            else -> BivrPalette.outline
                        },
                    shape = shape,
                ),
        contentAlignment = Alignment.Center,
    ) {
        if (done) {
            // The flag starts false and flips after the first composition. That gives
            // animateFloatAsState a real change of target, from 0 to 1, to animate. The state
            // lives inside the done branch, so it starts from false again each time this branch
            // enters composition anew.
            var shown by remember { mutableStateOf(false) }
            LaunchedEffect(Unit) { shown = true }
            // A damping ratio of 0.5, below 1, makes the scale overshoot past 1 before it settles,
            // which gives the bounce.
            val stamp by animateFloatAsState(
                targetValue = if (shown) 1f else 0f,
                animationSpec = spring(dampingRatio = 0.5f, stiffness = Spring.StiffnessMediumLow),
                label = "check",
            )
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = null,
                modifier = Modifier.size(28.dp).scale(stamp),
                tint = BivrPalette.achievementGreen,
            )
        } else {
            // Units that are not done show their number, nearly opaque at 0.9 when current and
            // dimmed to 0.5 otherwise.
            Text(
                text = number.toString(),
                color = BivrPalette.ink.copy(alpha = if (current) 0.9f else 0.5f),
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
