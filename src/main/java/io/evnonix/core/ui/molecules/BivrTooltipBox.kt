/*
 * Two Compose building blocks. BivrTooltipBox wraps its child in a Material3 TooltipBox and shows
 * the tooltip from a coroutine started by the child's click handler. LaurelStat draws a value
 * between two tinted copies of one branch image, the right copy mirrored, with a one-line label
 * below. Its highlight flag switches the tint, the branch size and the value's font size together.
 * The row height comes from LaurelSlotHeight, which must stay at least the largest branch height.
 */
package io.evnonix.core.ui.molecules

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipAnchorPosition
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.evnonix.core.ui.tokens.BivrPalette
import io.evnonix.core.ui.tokens.SmoothCornerShape
import kotlinx.coroutines.launch

/**
 * Shows a dark tooltip above the child. Tapping the child calls [onTap] and
 * then reveals the tooltip.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BivrTooltipBox(
    text: String,
    modifier: Modifier = Modifier,
    onTap: () -> Unit = {},
    content: @Composable () -> Unit,
) {
    // A non-persistent tooltip dismisses itself after a short timeout, so nothing here needs to
    // hide it.
    val tooltipState = rememberTooltipState(isPersistent = false)
    val scope = rememberCoroutineScope()
    TooltipBox(
        positionProvider = TooltipDefaults.rememberTooltipPositionProvider(TooltipAnchorPosition.Above),
        tooltip = {
            PlainTooltip(
                containerColor = BivrPalette.ink,
                contentColor = Color.White,
                shape = TooltipShape,
            ) {
                Text(text = text)
            }
        },
        state = tooltipState,
        modifier = modifier,
    ) {
        // The clickable Box makes the child's whole area the tap target, so a plain tap shows the
        // tooltip.
        Box(
            modifier = Modifier.clickable {
                onTap()
                // show() suspends, so it needs a coroutine; rememberCoroutineScope cancels it if
                // this box leaves the composition.
                scope.launch { tooltipState.show() }
            },
        ) {
            content()
        }
    }
}

/**
 * Kept at file level so the shape is built once rather than on every recomposition.
 */
private val TooltipShape = SmoothCornerShape(16.dp, 1f)

/**
 * Mirrored laurel branches around a big value + a small label that never wraps.
 * The fixed-height row keeps value/labels aligned when two stats sit side by side.
 */
@Composable
fun LaurelStat(
    value: String,
    label: String,
    branchRes: Int,
    modifier: Modifier = Modifier,
    highlight: Boolean = false,
) {
    val branch = painterResource(branchRes)
    val tint = if (highlight) BivrPalette.warmAmber else Color.LightGray
    // A highlighted branch (52dp) fills LaurelSlotHeight exactly; a normal one (36dp) leaves 16dp,
    // split 8dp above and 8dp below by the centred row.
    val branchH = if (highlight) 52.dp else 36.dp
    val branchW = if (highlight) 26.dp else 18.dp
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        // Fixed-height row so value is always vertically centred between the laurels.
        Row(Modifier.height(LaurelSlotHeight), verticalAlignment = Alignment.CenterVertically) {
            // requiredSize keeps the branch at its set size even under tighter parent constraints,
            // so the laurel is never squashed.
            Image(branch, null, Modifier.requiredSize(branchW, branchH), contentScale = ContentScale.Fit, colorFilter = ColorFilter.tint(tint))
            Spacer(Modifier.width(6.dp))
            // With no wrapping and one line allowed, a long value is clipped rather than pushed
            // onto a second line.
            Text(value, color = BivrPalette.ink, fontSize = if (highlight) 28.sp else 20.sp, fontWeight = FontWeight.Bold, softWrap = false, maxLines = 1)
            Spacer(Modifier.width(6.dp))
            // scaleX = -1 flips the same painter around its centre, so one drawable gives both
            // sides.
            Image(branch, null, Modifier.requiredSize(branchW, branchH).graphicsLayer { scaleX = -1f }, contentScale = ContentScale.Fit, colorFilter = ColorFilter.tint(tint))
        }
        Spacer(Modifier.height(6.dp))
        // The label is cut with an ellipsis when it runs past its width, so it never wraps.
        Text(
            label,
            color = Color.Gray,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Fixed row height for [LaurelStat] so a big-laurel stat and a small-laurel stat
 * stay on one baseline when laid side by side. 52dp is the big-laurel branch height.
 */
private val LaurelSlotHeight = 52.dp
