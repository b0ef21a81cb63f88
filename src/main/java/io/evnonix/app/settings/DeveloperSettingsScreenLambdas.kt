/*
 * Each value holds one composable lambda created once when the file loads, so a button given it
 * gets the same instance on every recomposition instead of a fresh closure. Every label has the
 * same shape: a Text that reads a string resource in white bold, with its size taken from the
 * surrounding text style. The RowScope receiver lets each label fill a Row-based button content
 * slot, though none uses Row modifiers. The string is resolved during composition, so a locale
 * change shows on the next recomposition.
 */
package io.evnonix.app.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import io.evnonix.app.R

// Cached slot lambdas for DeveloperSettingsScreen button labels.

internal val resetButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        stringResource(R.string.settings_reset_button),
        color = Color.White,
        fontWeight = FontWeight.Bold,
    )
}

/**
 * Same style as the reset label; only the string resource differs.
 */
internal val finishTaskLabel: @Composable RowScope.() -> Unit = {
    Text(
        stringResource(R.string.dev_finish_task),
        color = Color.White,
        fontWeight = FontWeight.Bold,
    )
}

internal val showOnboardingLabel: @Composable RowScope.() -> Unit = {
    Text(
        stringResource(R.string.dev_show_onboarding),
        color = Color.White,
        fontWeight = FontWeight.Bold,
    )
}

/**
 * The label only draws text; what the button does depends on the screen's click handler.
 */
internal val testNotificationLabel: @Composable RowScope.() -> Unit = {
    Text(
        stringResource(R.string.dev_test_notification),
        color = Color.White,
        fontWeight = FontWeight.Bold,
    )
}

internal val sendGoalReminderLabel: @Composable RowScope.() -> Unit = {
    Text(
        stringResource(R.string.dev_send_goal_reminder),
        color = Color.White,
        fontWeight = FontWeight.Bold,
    )
}

/**
 * Kept separate from the send label, so each button keeps its own stable instance.
 */
internal val previewGoalReminderLabel: @Composable RowScope.() -> Unit = {
    Text(
        stringResource(R.string.dev_preview_goal_reminder),
        color = Color.White,
        fontWeight = FontWeight.Bold,
    )
}

internal val showReviewPopupLabel: @Composable RowScope.() -> Unit = {
    Text(
        stringResource(R.string.dev_show_review_popup),
        color = Color.White,
        fontWeight = FontWeight.Bold,
    )
}

/**
 * The last of the labels; a new one needs the same white bold style to match the others.
 */
internal val resultsScreenLabel: @Composable RowScope.() -> Unit = {
    Text(
        stringResource(R.string.dev_results_screen),
        color = Color.White,
        fontWeight = FontWeight.Bold,
    )
}
