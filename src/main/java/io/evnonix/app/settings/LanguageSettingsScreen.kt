/*
 * Lets the user choose a language to learn and an interface language, keeping both choices as
 * local drafts seeded from the view model and applying them only after a confirmation dialog. Each
 * list disables the option that equals the other list's current choice, so the two can never be
 * set to the same language. A save button sits at the end of the scrolling list. While there are
 * pending changes and that button is scrolled out of view, a copy of it slides in pinned to the
 * bottom. Confirming writes only the values that changed, calls resetKeepingTopics, and navigates
 * back.
 */
package io.evnonix.app.settings

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.evnonix.app.R
import io.evnonix.core.ui.atoms.BivrGlassDivider
import io.evnonix.core.ui.atoms.BivrGlassGroup
import io.evnonix.core.ui.atoms.BivrHeroButton
import io.evnonix.core.ui.molecules.BivrListRow

@Composable
fun LanguageSettingsScreen(onBack: () -> Unit, viewModel: SettingsViewModel) {
    // This value is read again on every recomposition, while the draft below keeps its first
    // value. hasChanges therefore always compares the draft against the latest stored tag.
    val currentTag = viewModel.currentLanguageTag()
    val currentTargetLang by viewModel.targetLanguage.collectAsStateWithLifecycle()
    // remember seeds the draft only at first composition, so later changes to the stored values do
    // not overwrite what the user has picked.
    var selectedTag by remember { mutableStateOf(currentTag) }
    var selectedTargetLang by remember { mutableStateOf(currentTargetLang) }
    val nativeLang = viewModel.systemNativeResolved()
    // An empty selectedTag means "System" — resolve it to the actual device language
    // so that target language can't be picked as the language being learned.
    val effectiveTag = if (selectedTag.isEmpty()) nativeLang else selectedTag
    var showConfirm by remember { mutableStateOf(false) }

    val scrollState = rememberScrollState()
    // If the interface tag is switched away from "" and then back to "", hasChanges returns to
    // false and the inline button is disabled again.
    val hasChanges = selectedTargetLang != currentTargetLang || selectedTag != currentTag
    // True when the inline button at the end of the list is (nearly) in view
    val isAtBottom by remember { derivedStateOf { scrollState.maxValue == 0 || scrollState.value >= scrollState.maxValue - 50 } }
    // The sticky copy appears only when there is something to save and the inline button is not
    // already visible.
    val shouldShowSticky = hasChanges && !isAtBottom

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        SettingsScaffold(stringResource(R.string.settings_language), scrollState = scrollState, onBack = onBack) {
        // ── Target Language ────────────────────────────────────────────────────
        SectionHeader(
            title = stringResource(R.string.settings_language_learning),
            subtitle = stringResource(R.string.settings_language_learning_desc)
        )

        BivrGlassGroup(modifier = Modifier.padding(horizontal = 16.dp)) {
            viewModel.supportedTargetLanguages.forEachIndexed { index, lang ->
                if (index > 0) BivrGlassDivider()
                val langName = viewModel.languageDisplayName(lang)
                val isSelected = selectedTargetLang == lang
                // Compares against effectiveTag rather than selectedTag, so "System" still blocks
                // the device's own language.
                val isDisabled = lang == effectiveTag

                // Keying the remembered lambda on lang keeps each row's click handler stable
                // across recompositions.
                LanguageOptionRow(
                    title = langName,
                    selected = isSelected,
                    onClick = remember(lang) { { selectedTargetLang = lang } },
                    enabled = !isDisabled
                )
            }
        }

        // ── Interface Language ──────────────────────────────────────────────────
        SectionHeader(
            title = stringResource(R.string.settings_language_interface),
            subtitle = stringResource(R.string.settings_language_interface_desc)
        )

        // The System row is disabled when the resolved device language equals the chosen learning
        // language, mirroring the rule used in the learning list.
        BivrGlassGroup(modifier = Modifier.padding(horizontal = 16.dp)) {
            // System option — selectedTag == "" means follow system
            LanguageOptionRow(
                title = stringResource(R.string.settings_language_system),
                selected = selectedTag.isBlank(),
                onClick = { selectedTag = "" },
                enabled = nativeLang != selectedTargetLang
            )

            // Explicit interface languages
            viewModel.supportedLanguages.forEach { lang ->
                BivrGlassDivider()
                // Blocks choosing an interface language that is already the selected learning
                // language.
                val isDisabled = lang.tag == selectedTargetLang
                LanguageOptionRow(
                    title = lang.displayName,
                    selected = selectedTag == lang.tag,
                    onClick = remember(lang) { { selectedTag = lang.tag } },
                    enabled = !isDisabled
                )
            }
        }

        Spacer(modifier = Modifier.height(40.dp))

        // This button only opens the dialog and is disabled until a draft differs from the stored
        // values.
        BivrHeroButton(
            content = listSaveLabel,
            onClick = { showConfirm = true },
            enabled = hasChanges,
            containerColor = Color.White,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
        )
        }
        
        // The offset lambdas use the content's full height, so the button slides in from below the
        // bottom edge and slides back out the same way.
        AnimatedVisibility(
            visible = shouldShowSticky,
            enter = slideInVertically(initialOffsetY = { it }) + fadeIn(),
            exit = slideOutVertically(targetOffsetY = { it }) + fadeOut(),
            modifier = Modifier.align(Alignment.BottomCenter)
        ) {
            // The gradient runs from transparent to black, so list content fades out behind the
            // pinned button instead of ending at a hard edge.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                Color.Transparent,
                                Color.Black.copy(alpha = 0.8f),
                                Color.Black
                            )
                        )
                    )
                    .padding(top = 24.dp)
            ) {
                // The navigation-bar inset is added to the bottom padding so the button stays
                // above the system gesture or button bar.
                val paddingBottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
                BivrHeroButton(
                    content = stickySaveLabel,
                    onClick = { showConfirm = true },
                    containerColor = Color.White,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .padding(bottom = paddingBottom + 24.dp)
                )
            }
        }
    } // Box

    // The dialog is drawn outside the Box and shown only while showConfirm is true. Dismissing it
    // keeps the drafts unchanged.
    if (showConfirm) {
        ConfirmResetDialog(
            onConfirm = {
                if (selectedTargetLang != currentTargetLang) {
                    // Each setter is called only for a value that actually changed, so an
                    // unchanged setting is never rewritten.
                    viewModel.setTargetLanguage(selectedTargetLang)
                }
                if (selectedTag != currentTag) {
                    viewModel.setLanguage(selectedTag)
                }
                viewModel.resetKeepingTopics()
                showConfirm = false
                onBack()
            },
            onDismiss = { showConfirm = false }
        )
    }
}

/**
 * The top spacer sits outside the padded Column, so vertical spacing is added before the
 * horizontal padding applies.
 */
@Composable
private fun SectionHeader(title: String, subtitle: String) {
    Spacer(modifier = Modifier.height(24.dp))
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp)) {
        Text(
            text = title,
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(modifier = Modifier.height(2.dp))
        Text(
            text = subtitle,
            color = Color.White.copy(alpha = 0.5f),
            fontSize = 13.sp
        )
        Spacer(modifier = Modifier.height(12.dp))
    }
}

@Composable
private fun LanguageOptionRow(
    title: String,
    selected: Boolean,
    onClick: () -> Unit,
    enabled: Boolean = true
) {
    // The checkmark is shown only when the row is both selected and enabled. A selection that
    // later becomes disabled by the other list shows no check.
    BivrListRow(
        title = title,
        trailing = if (selected && enabled) {
            { io.evnonix.core.ui.atoms.BivrCheckmarkIndicator() }
        } else null,
        onClick = onClick,
        enabled = enabled
    )
}
