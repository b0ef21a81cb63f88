/*
 * Renders the staking explanation with two public composables: a vertical list of three rules and
 * a horizontally scrolling row of three numbered step cards, built from the private layouts
 * RuleItem and StepCard. Each rule shows a 3D model icon, with a pin drawable as fallback, beside
 * a title and description. Items get riseIn indices 0–2 for rules and 3–5 for steps, so the two
 * lists never share an index. Colours come from BivrPalette tokens plus fixed grays.
 */
package io.evnonix.app.stake

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.evnonix.app.R
import io.evnonix.core.ui.tokens.BivrPalette
import io.evnonix.core.ui.tokens.riseIn

/**
 * Public aliases of palette tokens under stake-specific names.
 */
val StakeGold = BivrPalette.warning
val StakeRed = BivrPalette.danger
val StakeGreen = BivrPalette.success

@Composable
fun StakeRules(
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // The first argument is the rule's position and becomes its riseIn index. The pin drawable
        // reaches Icon3D only through the fallback lambda, so it is drawn only when Icon3D invokes
        // that lambda.
        RuleItem(0, Model3D.Hammer, R.drawable.pin_stake_hammer, stringResource(R.string.stake_rule_1_title), stringResource(R.string.stake_rule_1_desc))
        RuleItem(1, Model3D.Cap, R.drawable.pin_stake_cap, stringResource(R.string.stake_rule_2_title), stringResource(R.string.stake_rule_2_desc))
        RuleItem(2, Model3D.Trophy, R.drawable.pin_stake_trophy, stringResource(R.string.stake_rule_3_title), stringResource(R.string.stake_rule_3_desc))
    }
}

@Composable
fun StakeSteps(sidePadding: PaddingValues = PaddingValues(0.dp)) {
    // horizontalScroll comes before padding, so sidePadding is applied inside the scrolled
    // content. The first and last cards sit inset at rest, but cards can still scroll across the
    // full row width.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(sidePadding),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Step 1 text comes from networkString, which is given a default and a mainnet resource.
        // Steps 2 and 3 use single resources here.
        StepCard("1", networkString(R.string.stake_step_1, R.string.stake_step_1_mainnet), modifier = Modifier.riseIn(3))
        StepCard("2", stringResource(R.string.stake_step_2), modifier = Modifier.riseIn(4))
        StepCard("3", stringResource(R.string.stake_step_3), modifier = Modifier.riseIn(5))
    }
}

@Composable
private fun RuleItem(order: Int, model: Model3D, pinRes: Int, title: String, desc: String) {
    Row(
        modifier = Modifier
            .riseIn(order)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier.size(72.dp),
            contentAlignment = Alignment.Center
        ) {
            // Icon3D fills the fixed 72dp box. The fallback Image uses ContentScale.Fit, so the
            // pin keeps its aspect ratio inside the box. It has no content description because the
            // title beside it carries the text.
            Icon3D(
                model = model,
                modifier = Modifier.fillMaxSize(),
                fallback = {
                    Image(
                        painter = painterResource(id = pinRes),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Fit
                    )
                }
            )
        }
        Spacer(Modifier.width(16.dp))
        // weight(1f) gives the text column all width left after the 72dp icon and 16dp spacer, so
        // long descriptions wrap instead of pushing the row wider.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                color = BivrPalette.ink,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )
            Text(
                text = desc,
                color = Color.Gray,
                fontSize = 13.sp,
                lineHeight = 18.sp
            )
        }
    }
}

@Composable
private fun StepCard(number: String, text: String, modifier: Modifier = Modifier) {
    // The caller's modifier is applied first, then the fixed size. clip comes before background so
    // the gray tint follows the 16dp corners. Padding comes last, leaving a 152×116dp content
    // area. Text taller than that is cut off by the clip.
    Column(
        modifier = modifier
            .width(184.dp)
            .height(148.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(Color.Gray.copy(alpha = 0.1f))
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = number,
            color = BivrPalette.ink,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = text,
            color = BivrPalette.ink.copy(alpha = 0.8f),
            fontSize = 14.sp,
            lineHeight = 20.sp
        )
    }
}
