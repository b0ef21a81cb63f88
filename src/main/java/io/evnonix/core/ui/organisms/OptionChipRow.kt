/*
 * Lays out option words as centered, wrapping chips and maps each word's disabled, highlight and
 * shake state onto one BivrChip. The three lookups run independently per word, so one chip can be
 * highlighted, shaken or disabled without touching the others.
 */
package io.evnonix.core.ui.organisms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import io.evnonix.core.ui.molecules.BivrChip

/**
 * Renders a wrapping chip row for challenge option words. Words in [disabledWords]
 * render visibly but aren't tappable. [shakeWord]/[shakeNonce] mirror
 * [io.evnonix.core.ui.molecules.BivrChip]'s `shakeNonce` so a single chip can shake
 * without affecting others.
 *
 * [dense] flows smaller chips + tighter row gaps.
 */
@Composable
fun OptionChipRow(
    options: List<String>,
    disabledWords: Set<String>,
    onTap: (String) -> Unit,
    modifier: Modifier = Modifier,
    shakeWord: String? = null,
    shakeNonce: Int = 0,
    highlightWord: String? = null,
    highlightColor: Color? = null,
    dense: Boolean = false,
) {
    // Chips keep an 8dp horizontal gap in both modes; only the gap between wrapped rows shrinks to
    // 6dp when dense.
    FlowRow(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(
            8.dp,
            Alignment.CenterHorizontally,
        ),
        verticalArrangement = Arrangement.spacedBy(
            if (dense) 6.dp else 8.dp,
        ),
    ) {
        // Highlight matching ignores case, while disabled and shake matching compare words
        // exactly.
        options.forEach { word ->
            val isHighlighted = highlightColor != null &&
                highlightWord != null &&
                word.equals(highlightWord, ignoreCase = true)
            val isListedDisabled = word in disabledWords
            // Highlighting overrides the disabled look: "cat" listed disabled with highlightWord
            // "CAT" and a color renders enabled and accented.
            val isDisabled = isListedDisabled && !isHighlighted
            BivrChip(
                text = word,
                onTap = if (isListedDisabled) {
                    // This branch reads isListedDisabled, so a highlighted disabled word still
                    // gets no handler.
                    null
                } else {
                    // Remembered per word so the click lambda stays stable across recompositions.
                    remember(onTap, word) { { onTap(word) } }
                },
                active = !isDisabled,
                shakeNonce = if (word == shakeWord) shakeNonce else 0,
                customAccent = if (isHighlighted) highlightColor else null,
                dense = dense,
            )
        }
    }
}
