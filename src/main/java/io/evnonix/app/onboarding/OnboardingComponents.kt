/*
 * Shared onboarding pieces: the bottom bar with an optional back button and a continue pill (and
 * the nav-bar forms the steps call it by), the step title block, and the language card of the
 * intro's picker, drawn like the FlyingLanguageCard that flies out of it.
 */
package io.evnonix.app.onboarding

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.evnonix.core.ui.atoms.BivrHeroButton
import io.evnonix.core.ui.atoms.noOrphans
import io.evnonix.core.ui.tokens.BivrPalette
import io.evnonix.core.ui.tokens.geistFontFamily

/**
 * A round back button (shown only when [onBack] is given) beside a continue pill that fills the
 * rest of the row; [enabled] gates the continue pill only.
 */
@Composable
fun OnboardingBottomBar(
    label: String,
    onClick: () -> Unit,
    onBack: (() -> Unit)?,
    enabled: Boolean,
    modifier: Modifier = Modifier,
) {
    // The outer padding is fixed. Callers can add to it through modifier, which is applied first.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 24.dp, end = 24.dp, top = 16.dp, bottom = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With no onBack, the row holds only the continue pill, which then spans the whole width
        // because it is weighted.
        if (onBack != null) {
            // This is a 56 dp white circle with zero content padding, so backArrowIcon sits
            // centered. It stays tappable even when enabled is false.
            BivrHeroButton(
                onClick = onBack,
                modifier = Modifier.size(56.dp),
                shape = CircleShape,
                containerColor = Color.White,
                border = androidx.compose.foundation.BorderStroke(1.dp, Color.Black.copy(alpha = 0.08f)),
                contentPadding = PaddingValues(0.dp),
                content = backArrowIcon,
            )
        }
        // The pill is 56 dp tall, the same as the back circle, so the two line up. It is weighted
        // 1f, so it takes the rest of the row after the 12 dp gap.
        BivrHeroButton(
            text = label,
            onClick = onClick,
            modifier = Modifier
                .weight(1f)
                .height(56.dp),
            enabled = enabled,
            contentPadding = PaddingValues(horizontal = 24.dp, vertical = 16.dp),
        )
    }
}

/** The language picker's bar: back to the splash and continue with the picked language. */
@Composable
fun OnboardingNavBar(
    continueLabel: String,
    onNext: () -> Unit,
    onBack: () -> Unit,
    isNextEnabled: Boolean,
    modifier: Modifier = Modifier,
) {
    // The arguments are positional and must follow OnboardingBottomBar's order: label, onClick,
    // onBack, enabled, modifier.
    OnboardingBottomBar(continueLabel, onNext, onBack, isNextEnabled, modifier)
}

/** The steps' bar, always enabled; the steps guard repeated taps themselves. */
@Composable
fun OnboardingNavBar(
    continueText: String,
    onContinue: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The named arguments, including isNextEnabled, pick the five-parameter overload rather than
    // this one. The step bar therefore always shows an enabled pill with a back button.
    OnboardingNavBar(
        continueLabel = continueText,
        onNext = onContinue,
        onBack = onBack,
        isNextEnabled = true,
        modifier = modifier,
    )
}

/** Title and subtitle block of a step, in the intro's type scale. */
@Composable
fun OnboardingTitle(
    title: String,
    subtitle: String,
) {
    // The 28 dp horizontal inset is set here, so every step's title lines up the same way.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 28.dp),
    ) {
        // Only the title goes through noOrphans, because it is the large, multi-line text. The
        // subtitle is shown as given.
        Text(
            text = title.noOrphans(),
            color = Color.Black,
            fontSize = 32.sp,
            lineHeight = 42.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = geistFontFamily,
        )
        // This 10 dp gap is the only spacing between title and subtitle, since the Column itself
        // has no arrangement.
        Spacer(Modifier.height(10.dp))
        Text(
            text = subtitle,
            color = Color.Black,
            fontSize = 18.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = geistFontFamily,
        )
    }
}

/**
 * One row of the language picker: a round flag badge, the name and, when [selected], a green
 * check disc (an empty ring otherwise).
 */
@Composable
fun LanguageCard(
    name: String,
    flagRes: Int?,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // One shape serves the clip, the border and, through the clip, the ripple, so the fill, the
    // outline and the press feedback share the same 24 dp corners.
    val shape = RoundedCornerShape(24.dp)
    // The border grows from 1 dp in faint black to 2 dp in solid black when selected. The
    // background and padding stay the same, so the card does not move when picked.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Color.White)
            .border(
                if (selected) 2.dp else 1.dp,
                if (selected) Color.Black else Color.Black.copy(alpha = 0.08f),
                shape,
            )
            .clickable(onClick = onClick)
            .padding(start = 12.dp, top = 12.dp, end = 16.dp, bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The badge is clipped to a circle so the cropped flag is round. The outline ring is drawn
        // on top of it.
        Box(
            Modifier
                .size(48.dp)
                .clip(CircleShape)
                .border(1.5.dp, BivrPalette.outline, CircleShape),
        ) {
            // Without a flag resource, the badge stays an empty outlined circle of the same size,
            // so names still line up.
            if (flagRes != null) {
                // Crop fills the circle with no bars. The description is null because the name
                // next to it already says which language this is.
                Image(
                    painter = painterResource(id = flagRes),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }
        }
        Spacer(Modifier.width(14.dp))
        // The weight and maxLines 1 keep a long name to its own share of the row, so it cannot
        // push the check disc off the card.
        Text(
            text = name,
            modifier = Modifier.weight(1f),
            color = Color.Black,
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = geistFontFamily,
            maxLines = 1,
        )
        // Both branches are 28 dp, so the name's width does not change when the card is selected.
        if (selected) {
            Box(
                Modifier
                    .size(28.dp)
                    .clip(CircleShape)
                    .background(BivrPalette.celebrationGreen),
                contentAlignment = Alignment.Center,
            ) {
                // The check is two strokes whose points are fractions of the canvas size. On this
                // 14 dp canvas they land at about (2.2, 7.6), (5.9, 10.6) and (11.8, 3.6) dp. Y
                // grows downward, so the corner is the lowest point.
                Canvas(Modifier.size(14.dp)) {
                    // Converting dp to pixels inside the draw scope keeps the stroke the same
                    // visual thickness at any screen density.
                    val strokeWidth = 1.6.dp.toPx()
                    val first = Offset(size.width * 0.16f, size.height * 0.54f)
                    val corner = Offset(size.width * 0.42f, size.height * 0.76f)
                    val last = Offset(size.width * 0.84f, size.height * 0.26f)
                    // Round caps on both lines smooth the joint where the two strokes meet at the
                    // corner.
                    drawLine(Color.Black, first, corner, strokeWidth, StrokeCap.Round)
                    drawLine(Color.Black, corner, last, strokeWidth, StrokeCap.Round)
                }
            }
        } else {
            // The unselected marker has a border but no clip or fill, so only the outline ring
            // shows, at the same size as the green disc.
            Box(
                Modifier
                    .size(28.dp)
                    .border(1.5.dp, BivrPalette.outline, CircleShape),
            )
        }
    }
}
