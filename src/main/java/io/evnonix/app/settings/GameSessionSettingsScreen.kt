/*
 * Game-session settings: the daily word goal, the highest CEFR level served and the main topic
 * selection. Every control reads its flow from the shared SettingsViewModel and writes through
 * the matching setter (setDailyWordGoal, setMaxCefrLevel, toggleTopic); the screen keeps no state
 * of its own.
 */
package io.evnonix.app.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import io.evnonix.app.R
import io.evnonix.core.model.CefrLevel
import io.evnonix.core.ui.atoms.BivrGlassDivider
import io.evnonix.core.ui.atoms.BivrGlassGroup
import io.evnonix.core.ui.atoms.BivrSwitch
import io.evnonix.core.ui.molecules.BivrListRow

/** The goal range offered by the onboarding goal ruler. */
private const val MinDailyGoal = 5
/**
 * These bounds only enable or disable the step buttons and do not clamp the stored goal. A stored
 * 30 is still shown as 30, with "+" disabled and "−" enabled.
 */
private const val MaxDailyGoal = 25

/**
 * The view model is passed in rather than created here, so this screen shares the
 * SettingsViewModel instance its caller holds.
 */
@Composable
fun GameSessionSettingsScreen(
    onBack: () -> Unit,
    viewModel: SettingsViewModel,
) {
    val dailyWordGoal by viewModel.dailyWordGoal.collectAsStateWithLifecycle()
    val maxCefrLevel by viewModel.maxCefrLevel.collectAsStateWithLifecycle()
    val topics by viewModel.availableTopics.collectAsStateWithLifecycle()
    // The selected set holds topic slugs, and each switch checks its topic's slug against it with
    // in.
    val selectedTopics by viewModel.selectedTopicsFlow.collectAsStateWithLifecycle()

    SettingsScaffold(title = stringResource(R.string.settings_game_session), onBack = onBack) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            BivrGlassGroup {
                BivrListRow(
                    title = stringResource(R.string.onboarding_goals_words_per_day),
                    trailing = {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // "−" works only above 5 and writes the collected goal minus one, for
                            // example 10 to 9. At 5 it is disabled.
                            StepButton("−", enabled = dailyWordGoal > MinDailyGoal) {
                                viewModel.setDailyWordGoal(dailyWordGoal - 1)
                            }
                            Text(
                                text = dailyWordGoal.toString(),
                                color = Color.White,
                                fontSize = 17.sp,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.padding(horizontal = 12.dp),
                            )
                            // "+" works only below 25, for example 24 to 25, after which it
                            // disables itself.
                            StepButton("+", enabled = dailyWordGoal < MaxDailyGoal) {
                                viewModel.setDailyWordGoal(dailyWordGoal + 1)
                            }
                        }
                    },
                )
                BivrGlassDivider()
                // This row only shows the stored level as its value. It is changed through the
                // picker just below it.
                BivrListRow(title = stringResource(R.string.session_stat_level), value = maxCefrLevel)
                // The picker sits inside the same group as the level row, with no divider between
                // them, so the two read as one block.
                LevelPicker(selected = maxCefrLevel, onSelect = viewModel::setMaxCefrLevel)
            }

            // Only shown once the topic list has loaded.
            if (topics.isNotEmpty()) {
                Text(
                    text = stringResource(R.string.onboarding_topic_title),
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(horizontal = 4.dp),
                )
                BivrGlassGroup {
                    // A divider goes only between rows, so a single topic gets none.
                    topics.forEachIndexed { index, topic ->
                        if (index > 0) BivrGlassDivider()
                        // Both the row and the switch call toggleTopic and ignore the switch's new
                        // value, so either one flips the topic.
                        BivrListRow(
                            title = topic.title,
                            onClick = { viewModel.toggleTopic(topic.slug) },
                            trailing = {
                                BivrSwitch(
                                    checked = topic.slug in selectedTopics,
                                    onCheckedChange = { viewModel.toggleTopic(topic.slug) },
                                )
                            },
                        )
                    }
                }
            }
        }
    }
}

/** A 36 dp round button holding one symbol; disabled at either end of the goal range. */
@Composable
private fun StepButton(symbol: String, enabled: Boolean, onClick: () -> Unit) {
    // clickable with enabled false blocks taps. The lower background and text alpha show the
    // disabled state.
    Box(
        modifier = Modifier
            .size(36.dp)
            .clip(CircleShape)
            .background(Color.White.copy(alpha = if (enabled) 0.12f else 0.04f))
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = symbol,
            color = Color.White.copy(alpha = if (enabled) 1f else 0.3f),
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/** One pill per CEFR level, A1 to C2; the stored level is filled white. */
@Composable
private fun LevelPicker(selected: String, onSelect: (String) -> Unit) {
    // The bottom padding keeps the pills off the group's lower edge, since no row or divider
    // follows the picker.
    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The levels appear in CefrLevel's declaration order and are matched by name. A stored
        // string that matches no name highlights no pill.
        CefrLevel.entries.forEach { level ->
            val isSelected = level.name == selected
            // Each pill is weighted 1f, so all are equally wide. RoundedCornerShape(50) is 50
            // percent, which makes the ends fully round.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(50))
                    .background(if (isSelected) Color.White else Color.White.copy(alpha = 0.08f))
                    .clickable { onSelect(level.name) }
                    .padding(vertical = 8.dp),
                contentAlignment = Alignment.Center,
            ) {
                // maxLines 1 keeps each level name on one line, even in the narrowest pill.
                Text(
                    text = level.name,
                    color = if (isSelected) Color.Black else Color.White.copy(alpha = 0.7f),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                )
            }
        }
    }
}
