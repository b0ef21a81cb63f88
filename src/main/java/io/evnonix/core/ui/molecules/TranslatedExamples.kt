/*
 * Renders example text line by line as inline markdown. Each source line is parsed into segments,
 * and the segments are laid out in a FlowRow inside a Column. Plain text is split into one Text
 * per word, so the row wraps only between words. Italic segments get an italic style. Bold
 * segments can show a click-opened tooltip, and code segments become a BivrPlate. Both take their
 * translation from the map, looked up by the exact segment text.
 */
package io.evnonix.core.ui.molecules

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import io.evnonix.core.ui.atoms.BivrPlate
import io.evnonix.core.ui.atoms.MarkdownSegment
import io.evnonix.core.ui.atoms.PlateDensity
import io.evnonix.core.ui.atoms.parseMarkdownSegments
import io.evnonix.core.ui.tokens.Spacing
import kotlinx.coroutines.launch

/**
 * Exemplos anotados (parágrafo corrido).
 *
 * Renderiza exemplos contextuais como **markdown inline**:
 *
 * | Markdown | Render |
 * |----------|--------|
 * | `texto` | texto plano, palavras quebram livremente |
 * | `*texto*` | itálico |
 * | `**texto**` | bold + tooltip (aberto por click) com a tradução completa |
 * | `` `código` `` | plate com i18n inline |
 *
 * **Granularidade em palavra** para texto plano: cada palavra é tokenizada via
 * `split(Regex("\s+"))` e renderizada com seu próprio `Text` composable
 * dentro de um `FlowRow`. Se a palavra não cabe no resto da linha, ela
 * inteira pula pra próxima linha.
 */
@Composable
fun TranslatedExamples(
    markup: String,
    translations: Map<String, String>,
    modifier: Modifier = Modifier,
    style: TextStyle = LocalTextStyle.current,
) {
    // The caller's style is merged over the ambient one, so it overrides only the fields it sets.
    // With the default argument, the merge yields the ambient style unchanged.
    val resolvedStyle = LocalTextStyle.current.merge(style)
    // Quebra em linhas-fonte por `\n`; cada linha é independente (não
    // funde com a próxima).
    val sourceLines = remember(markup) { markup.split("\n") }
    // Source lines are spaced by Spacing.xs in the Column, while pieces within a line are spaced
    // by the FlowRow.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(Spacing.xs),
    ) {
        for (line in sourceLines) {
            // Blank or whitespace-only lines are skipped entirely, so "a\n\nb" renders two rows
            // and no empty row with extra spacing.
            if (line.isBlank()) continue
            // Parsing reruns only when the text of this line changes, not on every recomposition.
            val segments = remember(line) { parseMarkdownSegments(line) }
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(Spacing.xs),
                verticalArrangement = Arrangement.spacedBy(Spacing.xs),
            ) {
                // Every segment emits its children straight into this FlowRow. Plain words, bold
                // tokens and plates therefore wrap together as one paragraph, and a missing map
                // entry yields a null translation.
                segments.forEach { segment ->
                    when (segment) {
                        is MarkdownSegment.Plain -> PlainPiece(segment.text, resolvedStyle)
                        is MarkdownSegment.Italic -> Text(
                            text = segment.text,
                            style = resolvedStyle.copy(fontStyle = FontStyle.Italic),
                        )
                        is MarkdownSegment.Bold -> BoldPiece(segment.text, translations[segment.text], resolvedStyle)
                        is MarkdownSegment.Code -> BivrPlate(
                            text = segment.text,
                            tooltipText = translations[segment.text],
                            density = PlateDensity.Compact,
                            style = resolvedStyle,
                        )
                    }
                }
            }
        }
    }
}

/**
 * No wrapper layout is emitted, so each word becomes a direct child of the caller's FlowRow. For
 * example, " foo  bar " splits to "", "foo", "bar", "", and the filter keeps "foo" and "bar". The
 * gap between words comes from the row's spacedBy, not from spaces in the text.
 */
@Composable
private fun PlainPiece(text: String, style: TextStyle) {
    // Cada palavra vira o seu próprio Text dentro do FlowRow do consumer;
    // o FlowRow do parent decide onde quebrar a linha entre palavras.
    val words = remember(text) { text.split("\\s+".toRegex()).filter { it.isNotBlank() } }
    words.forEach { word ->
        Text(text = word, style = style)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun BoldPiece(
    text: String,
    translation: String?,
    style: TextStyle,
) {
    // The base style is kept, but weight and color are overridden to SemiBold and the theme's
    // primary color.
    val bold = style.copy(
        fontWeight = FontWeight.SemiBold,
        color = MaterialTheme.colorScheme.primary,
    )
    // Without a translation the token is shown as bold text only, with no tooltip and no click
    // handler.
    if (translation == null) {
        Text(text, style = bold)
        return
    }
    // Tooltip persistente, aberto ao clicar no token.
    val tooltipState = rememberTooltipState(isPersistent = true)
    // The scope is needed because show() is a suspend function, and the click callback cannot call
    // it directly.
    val scope = rememberCoroutineScope()
    // The persistent state keeps the tooltip open until it is dismissed, instead of hiding it
    // after a timeout.
    TooltipBox(
        positionProvider = TooltipDefaults.rememberPlainTooltipPositionProvider(),
        tooltip = {
            PlainTooltip(
                containerColor = MaterialTheme.colorScheme.inverseSurface,
                contentColor = MaterialTheme.colorScheme.inverseOnSurface,
            ) {
                Text(text = translation)
            }
        },
        state = tooltipState,
    ) {
        Text(
            text = text,
            style = bold,
            modifier = Modifier.clickable {
                // Each click launches a new coroutine that opens the tooltip.
                scope.launch { tooltipState.show() }
            },
        )
    }
}
