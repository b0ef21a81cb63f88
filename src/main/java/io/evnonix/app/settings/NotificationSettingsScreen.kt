/*
 * Shows a notification settings screen with four on/off rows, each bound to one flow and one
 * setter on SettingsViewModel. The screen keeps no state of its own. Each flow is collected into a
 * value that sets the switch. Tapping the row and flipping the switch both call the same setter,
 * so the view model alone owns each setting. The rows sit in one glass group, separated by inset
 * dividers.
 */
package io.evnonix.app.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.icons.filled.Warning
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import io.evnonix.app.R
import io.evnonix.core.ui.atoms.BivrGlassDivider
import io.evnonix.core.ui.atoms.BivrGlassGroup
import io.evnonix.core.ui.atoms.BivrSwitch
import io.evnonix.core.ui.atoms.iconRowDividerStart
import io.evnonix.core.ui.molecules.BivrListRow
import io.evnonix.core.ui.tokens.BivrPalette

/**
 * The caller supplies both the view model and the back action; the screen creates neither.
 */
@Composable
fun NotificationSettingsScreen(
    onBack: () -> Unit,
    viewModel: SettingsViewModel,
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, and each
    // new value recomposes the rows that read it.
    val systemNotificationsEnabled by viewModel.systemNotificationsEnabled.collectAsStateWithLifecycle()
    val dailyGoalEnabled by viewModel.dailyGoalEnabled.collectAsStateWithLifecycle()
    val stakeDeadlineEnabled by viewModel.stakeDeadlineEnabled.collectAsStateWithLifecycle()
    val stakeMissEnabled by viewModel.stakeMissEnabled.collectAsStateWithLifecycle()

    // The scaffold supplies the title bar and back handling; this lambda only fills its body.
    SettingsScaffold(title = stringResource(R.string.settings_notifications), onBack = onBack) {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
            BivrGlassGroup {
                // A row tap negates the value read at the last recomposition, so true becomes
                // setSystemNotificationsEnabled(false). The switch instead passes its requested
                // value straight through. In both cases checked is bound to the collected value,
                // so what is shown follows the flow rather than the tap.
                BivrListRow(
                    title = stringResource(R.string.settings_system_notifications),
                    icon = Icons.Filled.Notifications,
                    iconTint = BivrPalette.settingsOrange,
                    onClick = { viewModel.setSystemNotificationsEnabled(!systemNotificationsEnabled) },
                    trailing = {
                        BivrSwitch(
                            checked = systemNotificationsEnabled,
                            onCheckedChange = viewModel::setSystemNotificationsEnabled,
                        )
                    },
                )
                // Each divider starts at iconRowDividerStart rather than at the edge. One sits
                // between every pair of rows and none follows the last.
                BivrGlassDivider(iconRowDividerStart)
                BivrListRow(
                    title = stringResource(R.string.settings_daily_goal_notifications),
                    icon = Icons.Filled.Flag,
                    iconTint = BivrPalette.settingsGreen,
                    onClick = { viewModel.setDailyGoalEnabled(!dailyGoalEnabled) },
                    trailing = {
                        BivrSwitch(
                            checked = dailyGoalEnabled,
                            onCheckedChange = viewModel::setDailyGoalEnabled,
                        )
                    },
                )
                BivrGlassDivider(iconRowDividerStart)
                // Works like the rows above: a tap flips the current value, while the switch sends
                // its own.
                BivrListRow(
                    title = stringResource(R.string.settings_stake_deadline_notifications),
                    icon = Icons.Filled.Timer,
                    iconTint = BivrPalette.warning,
                    onClick = { viewModel.setStakeDeadlineEnabled(!stakeDeadlineEnabled) },
                    trailing = {
                        BivrSwitch(
                            checked = stakeDeadlineEnabled,
                            onCheckedChange = viewModel::setStakeDeadlineEnabled,
                        )
                    },
                )
                BivrGlassDivider(iconRowDividerStart)
                // This is the last row, so no divider follows it inside the group.
                BivrListRow(
                    title = stringResource(R.string.settings_stake_miss_notifications),
                    icon = Icons.Filled.Warning,
                    iconTint = BivrPalette.danger,
                    onClick = { viewModel.setStakeMissEnabled(!stakeMissEnabled) },
                    trailing = {
                        BivrSwitch(
                            checked = stakeMissEnabled,
                            onCheckedChange = viewModel::setStakeMissEnabled,
                        )
                    },
                )
            }
        }
    }
}
