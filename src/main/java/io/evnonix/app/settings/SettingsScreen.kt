/*
 * Shows the app's settings home list and swaps it in place for one of four sub-screens, chosen by
 * local boolean flags rather than a navigation graph. Tapping a row sets its flag, the when block
 * renders the matching sub-screen, and a back press or the sub-screen's onBack clears the flag
 * again. Callers learn through onSubScreenChange whether a sub-screen is covering the home list.
 * The home list reads learned counts, unlocked achievements and the target language from the
 * shared SettingsViewModel, and hands that same instance to three of the sub-screens.
 */
package io.evnonix.app.settings

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import io.evnonix.app.BuildConfig
import io.evnonix.app.R
import io.evnonix.core.ui.atoms.BivrGlassDivider
import io.evnonix.core.ui.atoms.BivrGlassGroup
import io.evnonix.core.ui.atoms.iconRowDividerStart
import io.evnonix.core.ui.molecules.BivrListRow
import io.evnonix.core.ui.tokens.BivrPalette
import io.evnonix.core.ui.tokens.SmoothCornerShape

/**
 * onClose handles leaving the home list, isOpen tells the screen when to refresh its counts, and
 * viewModel defaults to the Hilt-provided instance.
 */
@Composable
fun SettingsScreen(
    onClose: () -> Unit = {},
    isOpen: Boolean = true,
    onSubScreenChange: (Boolean) -> Unit = {},
    viewModel: SettingsViewModel = hiltViewModel(),
) {
    // These flags are held with remember only, so an open sub-screen is forgotten when the
    // composition is recreated, for example after a configuration change. Only one flag is set at
    // a time, because the rows that set them exist only on the home list.
    var showDeveloper by remember { mutableStateOf(false) }
    var showGameSession by remember { mutableStateOf(false) }
    var showLanguage by remember { mutableStateOf(false) }
    var showNotifications by remember { mutableStateOf(false) }

    // Keyed on all four flags, this effect reruns on every open or close. It also runs once at
    // first composition, when it reports false.
    LaunchedEffect(showDeveloper, showGameSession, showLanguage, showNotifications) {
        onSubScreenChange(showDeveloper || showGameSession || showLanguage || showNotifications)
    }

    when {
        // If more than one flag were true, branch order would decide which screen shows. Each
        // BackHandler exists only while its branch is composed, so a system back press closes the
        // sub-screen instead of reaching the outer handler.
        showDeveloper -> {
            BackHandler { showDeveloper = false }
            DeveloperSettingsScreen(onBack = { showDeveloper = false })
        }
        showGameSession -> {
            BackHandler { showGameSession = false }
            GameSessionSettingsScreen(onBack = { showGameSession = false }, viewModel = viewModel)
        }
        showLanguage -> {
            BackHandler { showLanguage = false }
            LanguageSettingsScreen(onBack = { showLanguage = false }, viewModel = viewModel)
        }
        showNotifications -> {
            BackHandler { showNotifications = false }
            NotificationSettingsScreen(onBack = { showNotifications = false }, viewModel = viewModel)
        }
        else -> {
            // These flows are collected only inside the home branch, so they are not observed
            // while a sub-screen is shown. Collection also pauses whenever the lifecycle drops
            // below STARTED.
            val learned by viewModel.learned.collectAsStateWithLifecycle()
            val unlockedAchievements by viewModel.unlockedAchievements.collectAsStateWithLifecycle()
            val targetLanguage by viewModel.targetLanguage.collectAsStateWithLifecycle()

            // This branch leaves composition and re-enters it, so the effect also reruns on return
            // from a sub-screen and refreshes the counts again whenever isOpen is true. When
            // isOpen is false, it does nothing.
            LaunchedEffect(isOpen) {
                if (isOpen) viewModel.refreshLearned()
            }
            SettingsScaffold(
                title = stringResource(R.string.settings_title),
                onBack = onClose,
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    // Progress numbers row
                    ProgressNumbers(learned.first, learned.second, unlockedAchievements.size)

                    // Settings group
                    BivrGlassGroup {
                        BivrListRow(
                            title = stringResource(R.string.settings_notifications),
                            iconVector = Icons.Filled.Notifications,
                            iconBackground = BivrPalette.settingsOrange,
                            onClick = { showNotifications = true },
                            trailing = { Chevron() },
                        )

                        // The divider is indented by iconRowDividerStart rather than drawn full
                        // width, matching the row layout it sits between.
                        BivrGlassDivider(startIndent = iconRowDividerStart)

                        BivrListRow(
                            title = stringResource(R.string.settings_game_session),
                            iconVector = Icons.Filled.SportsEsports,
                            iconBackground = BivrPalette.settingsPurple,
                            onClick = { showGameSession = true },
                            trailing = { Chevron() },
                        )

                        BivrGlassDivider(startIndent = iconRowDividerStart)

                        // The displayed value is recomputed from targetLanguage on each
                        // recomposition, so a change made in LanguageSettingsScreen appears here
                        // once the flow emits.
                        BivrListRow(
                            title = stringResource(R.string.settings_language),
                            iconVector = Icons.Filled.Translate,
                            iconBackground = BivrPalette.settingsBlue,
                            value = viewModel.languageDisplayName(targetLanguage),
                            onClick = { showLanguage = true },
                            trailing = { Chevron() },
                        )
                    }

                    // The developer row, and with it the only route to DeveloperSettingsScreen, is
                    // composed only in debug builds, so release builds never set showDeveloper.
                    if (BuildConfig.DEBUG) {
                        BivrGlassGroup {
                            BivrListRow(
                                title = stringResource(R.string.settings_developer),
                                iconVector = Icons.Filled.Build,
                                iconBackground = BivrPalette.settingsSlate,
                                onClick = { showDeveloper = true },
                                trailing = { Chevron() },
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * The null contentDescription keeps accessibility services from announcing this decorative arrow,
 * and the auto-mirrored icon flips in right-to-left layouts.
 */
@Composable
internal fun Chevron() {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
        contentDescription = null,
        modifier = Modifier.size(24.dp),
        tint = Color.White.copy(alpha = 0.4f),
    )
}

/**
 * Three cells with equal weight split the row width into thirds after the two 8dp gaps. Words and
 * days come from learned.first and learned.second, and awards is the size of the unlocked list, so
 * three unlocked achievements shows 3.
 */
@Composable
private fun ProgressNumbers(words: Int, days: Int, awards: Int) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Number(words, stringResource(R.string.session_stat_words), Modifier.weight(1f))
        Number(days, stringResource(R.string.session_stat_days), Modifier.weight(1f))
        Number(awards, stringResource(R.string.achievements_title), Modifier.weight(1f))
    }
}

/**
 * The caller's modifier comes first in the chain, so its weight applies to the whole cell before
 * the clip, background and padding are added.
 */
@Composable
private fun Number(value: Int, label: String, modifier: Modifier) {
    Column(
        modifier = modifier
            .clip(SmoothCornerShape(cornerRadius = 20.dp, smoothing = 1f))
            .background(Color.White.copy(alpha = 0.08f))
            .padding(horizontal = 4.dp, vertical = 14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = value.toString(),
            color = Color.White,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
        )
        // Limiting the label to one line keeps all three cells the same height when a translated
        // label is long.
        Text(
            text = label,
            color = Color.White.copy(alpha = 0.5f),
            fontSize = 12.sp,
            maxLines = 1,
        )
    }
}
