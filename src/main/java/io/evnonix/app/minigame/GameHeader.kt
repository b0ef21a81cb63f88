/*
 * The mini-game's top rows. GameHeader shows back, one segment per step of the shown card, the
 * points earned and the report button; GameDoneHeader shows back and the session's elapsed time on
 * the summary.
 */
package io.evnonix.app.minigame

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Flag
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.evnonix.app.R
import io.evnonix.core.ui.tokens.BivrPalette
import io.evnonix.core.ui.tokens.BivrTypography

/**
 * Back, a step bar with [totalSteps] segments of which the first [activeStep] are filled, the
 * points total and the report button. In [issueSelectionMode] the report button is highlighted.
 */
@Composable
fun GameHeader(
    totalSteps: Int,
    activeStep: Int,
    pointsEarned: Int,
    onBack: () -> Unit,
    onIssue: () -> Unit,
    issueSelectionMode: Boolean,
) {
    // The back button, the points and the flag keep their natural widths, and the step bar takes
    // whatever width is left between them.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BackButton(onBack)
        // This row is weighted, so it stretches between the back button and the points. Each
        // segment is also weighted 1f, so all segments are equally wide, with 4 dp gaps between
        // them.
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // A segment is filled while its index is below activeStep. With totalSteps 4 and
            // activeStep 2, segments 0 and 1 are ink and 2 and 3 are muted. An activeStep of
            // totalSteps or more fills every segment, one of 0 or less fills none, and a
            // totalSteps of 0 draws no bar.
            for (step in 0 until totalSteps) {
                // Each segment is a 6 dp bar clipped to 3 dp corners, which is half its height, so
                // its ends are fully round.
                Box(
                    Modifier
                        .weight(1f)
                        .height(6.dp)
                        .clip(RoundedCornerShape(3.dp))
                        .background(if (step < activeStep) BivrPalette.ink else BivrPalette.muted),
                )
            }
        }
        // This fixed gap keeps the points total from touching the last segment of the bar.
        Spacer(Modifier.width(12.dp))
        // The points are shown as a bare integer, with no label or formatting.
        Text(
            text = pointsEarned.toString(),
            style = BivrTypography.bodySemiBold,
            color = BivrPalette.ink,
        )
        // The button is clipped before the background, so the fill is a circle. In
        // issueSelectionMode the fill turns to accent and the flag's tint changes too, so both
        // show the mode.
        IconButton(
            onClick = onIssue,
            modifier = Modifier
                .clip(CircleShape)
                .background(if (issueSelectionMode) BivrPalette.accent else BivrPalette.surface),
        ) {
            Icon(
                imageVector = Icons.Outlined.Flag,
                contentDescription = stringResource(R.string.report_title),
                tint = if (issueSelectionMode) BivrPalette.chipPurple else BivrPalette.ink,
            )
        }
    }
}

/** Back and the session's elapsed time ([elapsedLabel], mm:ss) on the summary. */
@Composable
fun GameDoneHeader(
    elapsedLabel: String,
    onBack: () -> Unit,
) {
    // The summary row has no step bar, so a weighted spacer pushes the elapsed time to the right
    // edge.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BackButton(onBack)
        Spacer(Modifier.weight(1f))
        // elapsedLabel is shown exactly as passed, so the caller formats it. The 16 dp end padding
        // stands in for the report button, which this row lacks.
        Text(
            text = elapsedLabel,
            style = BivrTypography.bodySemiBold,
            color = BivrPalette.ink,
            modifier = Modifier.padding(end = 16.dp),
        )
    }
}

/**
 * Both headers use this shared back button, so the game and its summary start with the same
 * control.
 */
@Composable
private fun BackButton(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        // The description reuses the onboarding "back" string, and the arrow is auto-mirrored, so
        // it points the other way in right-to-left layouts.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.onboarding_back),
            tint = BivrPalette.ink,
        )
    }
}
