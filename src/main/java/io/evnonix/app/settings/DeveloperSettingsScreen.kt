/*
 * Debug-only developer screen over DeveloperSettingsViewModel: the home-design flag, the app-clock
 * day offset, one button per dev action (labels from DeveloperSettingsScreenLambdas), and lists to
 * unlock or revoke achievements and to force an app icon. The reset button asks first through
 * ConfirmResetDialog. The test notifications fire after a short delay so the app can be sent to
 * the background, where system notifications are posted.
 */
package io.evnonix.app.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import io.evnonix.app.R
import io.evnonix.core.ui.atoms.BivrGlassDivider
import io.evnonix.core.ui.atoms.BivrGlassGroup
import io.evnonix.core.ui.atoms.BivrHeroButton
import io.evnonix.core.ui.atoms.BivrSwitch
import io.evnonix.core.ui.molecules.BivrListRow

/** Seconds before a test notification fires. */
private const val TestDelaySeconds = 5

/** Words left shown by the goal-reminder preview. */
private const val PreviewWordsLeft = 5

/**
 * The view model defaults to the Hilt one for this destination. Everything the screen shows is
 * collected from it, except whether the reset dialog is open.
 */
@Composable
fun DeveloperSettingsScreen(
    onBack: () -> Unit,
    viewModel: DeveloperSettingsViewModel = hiltViewModel(),
) {
    // Collecting with the lifecycle means these values update only while the screen is at least
    // started.
    val useNewHomeDesign by viewModel.useNewHomeDesign.collectAsStateWithLifecycle()
    val dayOffset by viewModel.dayOffset.collectAsStateWithLifecycle()
    val unlocked by viewModel.unlockedAchievements.collectAsStateWithLifecycle()
    // The dialog flag lives only in remember, so it is dropped if the screen leaves composition or
    // is recreated.
    var showConfirm by remember { mutableStateOf(false) }

    SettingsScaffold(title = stringResource(R.string.settings_developer), onBack = onBack) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            BivrGlassGroup {
                // Tapping the row writes the opposite of the collected value, and the switch
                // writes its new value, so either control flips the flag.
                BivrListRow(
                    title = "New home design",
                    onClick = { viewModel.setUseNewHomeDesign(!useNewHomeDesign) },
                    trailing = {
                        BivrSwitch(checked = useNewHomeDesign, onCheckedChange = viewModel::setUseNewHomeDesign)
                    },
                )
                BivrGlassDivider()
                // A tap moves the app clock one day on.
                BivrListRow(
                    title = stringResource(R.string.session_stat_days),
                    value = "+$dayOffset",
                    onClick = viewModel::advanceDay,
                )
            }

            // Each label is a composable lambda used as the button's content, and each button
            // fires exactly one view model action.
            DevButton(finishTaskLabel) { viewModel.passDailyChallenge() }
            DevButton(showOnboardingLabel) { viewModel.setOnboardingCompleted(false) }
            // The test fires after TestDelaySeconds (5 s) and includes an achievement.
            DevButton(testNotificationLabel) {
                viewModel.testNotification(TestDelaySeconds, withAchievement = true)
            }
            DevButton(sendGoalReminderLabel) { viewModel.sendGoalReminderNow(TestDelaySeconds) }
            DevButton(previewGoalReminderLabel) {
                // The preview uses 5 words left, the monthly form and the same 5 s delay.
                viewModel.previewGoalReminder(PreviewWordsLeft, monthly = true, delaySeconds = TestDelaySeconds)
            }
            DevButton(showReviewPopupLabel) { viewModel.forceShowReviewPopup() }
            // This button only opens the confirmation. resetEverything runs from the dialog's
            // confirm action.
            DevButton(resetButtonLabel) { showConfirm = true }

            SectionTitle(stringResource(R.string.achievements_title))
            BivrGlassGroup {
                // A divider goes before every row except the first, so n achievements get n − 1
                // dividers.
                viewModel.allAchievements.forEachIndexed { index, achievement ->
                    if (index > 0) BivrGlassDivider()
                    // isUnlocked is read again from the collected set on every recomposition. The
                    // row tap writes its negation, while the switch writes the value it was
                    // switched to.
                    val isUnlocked = achievement.id in unlocked
                    BivrListRow(
                        title = stringResource(achievement.titleRes),
                        onClick = { viewModel.toggleAchievement(achievement.id, !isUnlocked) },
                        trailing = {
                            BivrSwitch(
                                checked = isUnlocked,
                                onCheckedChange = { viewModel.toggleAchievement(achievement.id, it) },
                            )
                        },
                    )
                }
            }

            SectionTitle(stringResource(R.string.achievements_icons_title))
            BivrGlassGroup {
                // Icon rows have no switch, and tapping one applies that icon by id.
                viewModel.allAppIcons.forEachIndexed { index, icon ->
                    if (index > 0) BivrGlassDivider()
                    BivrListRow(
                        title = stringResource(icon.displayNameRes),
                        onClick = { viewModel.applyIcon(icon.id) },
                    )
                }
            }
        }
    }

    // The dialog is placed after the scaffold, so it draws over the screen. Dismissing it clears
    // showConfirm.
    if (showConfirm) {
        ConfirmResetDialog(
            onConfirm = viewModel::resetEverything,
            onDismiss = { showConfirm = false },
        )
    }
}

/**
 * The label lambda runs in the button's RowScope and becomes the content of a full-width hero
 * button.
 */
@Composable
private fun DevButton(label: @Composable RowScope.() -> Unit, onClick: () -> Unit) {
    BivrHeroButton(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        content = label,
    )
}

/**
 * The 12 dp top padding sets each section title apart from the group above it.
 */
@Composable
private fun SectionTitle(text: String) {
    Text(
        text = text,
        color = Color.White,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(start = 4.dp, top = 12.dp),
    )
}
