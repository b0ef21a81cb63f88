package io.evnonix.core.ui.atoms

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.text.TextStyle
import io.evnonix.core.ui.tokens.Spacing

/**
 * Renders a Markdown string with inline formatting applied as [SpanStyle]:
 * - code segments → rendered via [InlineTextContent] as a themed chip (`tertiaryContainer` bg)
 * - bold segments → `FontWeight.SemiBold` in `primary` colour
 * - italic segments → `FontStyle.Italic`
 *
 * Code spans use Compose's [InlineTextContent] API so the chip is measured with padding
 * and placed inline with the surrounding text.
 */
@Composable
fun MarkdownText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = LocalTextStyle.current,
) {
    // Merging onto the ambient style gives the exact style used to measure each chip, so chip size
    // follows the font size and family the caller passes in.
    val mergedStyle = LocalTextStyle.current.merge(style)
    val measurer = rememberTextMeasurer()
    val density = LocalDensity.current
    val tertiaryContainer = MaterialTheme.colorScheme.tertiaryContainer
    val onTertiaryContainer = MaterialTheme.colorScheme.onTertiaryContainer

    // Parsing runs again only when the input string changes; every other remember below is keyed
    // directly or indirectly on this result.
    val segments = remember(text) { parseMarkdownSegments(text) }

    // Indexed code segments drive both inlineContent keys and annotatedString append keys.
    val codeSegments =
        remember(segments) {
            // Each code segment keeps its position in the full segment list rather than a count of
            // code segments, so for segments [Plain, Code, Plain, Code] the keys become chip_1 and
            // chip_3, the same ids appendInlineContent writes below.
            segments.withIndex().filter { (_, seg) -> seg is MarkdownSegment.Code }
        }

    // Precompute chip sizes in a remember so InlineTextContent can reference measured dimensions.
    val inlineContentMap =
        remember(codeSegments, mergedStyle, density, tertiaryContainer, onTertiaryContainer) {
            // Any change to style, density or the two tertiary colours rebuilds every chip,
            // because each chip's size and colours are captured in its entry.
            buildMap {
                for ((idx, seg) in codeSegments) {
                    val codeText = (seg as MarkdownSegment.Code).text
                    val measured = measurer.measure(AnnotatedString(codeText), mergedStyle)
                    // Padding is doubled to cover both sides and converted to pixels so it can be
                    // added to the measured text size, which is already in pixels.
                    val hPad = density.run { (Spacing.sm * 2f).toPx() }
                    val vPad = density.run { (Spacing.xs * 2f).toPx() }
                    val chipWidthPx = measured.size.width + hPad
                    val chipHeightPx = measured.size.height + vPad
                    put(
                        "chip_$idx",
                        InlineTextContent(
                            placeholder =
                                Placeholder(
                                    width = density.run { chipWidthPx.toSp() },
                                    height = density.run { chipHeightPx.toSp() },
                                    placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter,
                                ),
                        ) {
                            // The Box fills the reserved placeholder and centres the plate inside
                            // it, so a plate whose drawn size differs slightly from the computed
                            // one stays centred.
                            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                                BivrPlate(
                                    text = codeText,
                                    style = mergedStyle,
                                    density = PlateDensity.Compact,
                                    container = tertiaryContainer,
                                    content = onTertiaryContainer,
                                )
                            }
                        },
                    )
                }
            }
        }

    val accentColor = MaterialTheme.colorScheme.primary
    val annotated =
        remember(segments, accentColor) {
            buildAnnotatedString {
                for ((idx, seg) in segments.withIndex()) {
                    when (seg) {
                        is MarkdownSegment.Plain -> {
                            append(seg.text)
                        }
                        is MarkdownSegment.Bold -> {
                            withStyle(
                                SpanStyle(
                                    fontWeight = FontWeight.SemiBold,
                                    color = accentColor,
                                ),
                            ) { append(seg.text) }
                        }
                        is MarkdownSegment.Italic -> {
                            withStyle(SpanStyle(fontStyle = FontStyle.Italic)) { append(seg.text) }
                        }
                        is MarkdownSegment.Code -> {
                            // The id must match a key in inlineContentMap. The code text is passed
                            // as the alternate text that the chip placeholder replaces.
                            appendInlineContent("chip_$idx", seg.text)
                        }
                    }
                }
            }
        }

    // The caller's style is passed here, while the chips were measured with mergedStyle. Every
    // code id in annotated has an entry in inlineContent.
    Text(
        text = annotated,
        modifier = modifier,
        style = style,
        inlineContent = inlineContentMap,
    )
}
