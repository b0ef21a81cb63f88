/*
 * Renders a sentence as a wrapping row of word chips, concealing some words and letting the user
 * open a translation tooltip on one tappable chip at a time. Keywords are first expanded into a
 * map from lowercase, stemmed and irregular-verb forms to their keyword. Each word is stripped and
 * resolved through that map, and the same lookup decides which non-keyword words get fogged. While
 * a tooltip is open, the chips share tooltipIndex and a map of root positions, which each chip
 * writes after layout. Other chips read that map on the next composition to slide away from the
 * open chip and dim, so no chip moves until positions have been recorded at least once.
 */
package io.evnonix.core.ui.organisms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import io.evnonix.core.model.Keyword
import io.evnonix.core.ui.molecules.BivrChip
import io.evnonix.core.ui.molecules.WordTooltipPopup
import io.evnonix.core.ui.tokens.BivrPalette
import io.evnonix.core.ui.tokens.feedback.BivrSound

/**
 * Vertical distance in dp below which a chip counts as being on the same row as the open chip, so
 * it is pushed sideways rather than up or down.
 */
private const val RowToleranceDp = 20f

/**
 * How far in dp each neighbouring chip slides away from the open tooltip.
 */
private const val PushDistanceDp = 8f

/**
 * Minimum length of the shorter string before matchKeyword accepts a prefix match.
 */
private const val PrefixMinLen = 4

/**
 * Alpha used to dim every chip except the open one.
 */
private const val PushedAlpha = 0.45f

@Composable
public fun SentenceChipRow(
    words: List<String>,
    keywords: List<Keyword>,
    sentenceTranslation: String,
    modifier: Modifier = Modifier,
    hiddenKeywords: Set<Keyword> = emptySet(),
    targetKeyword: Keyword? = null,
    hiddenSentenceFraction: Float = 0f,
    fogSeed: Int = 0,
    dense: Boolean = false,
    wordTranscriptions: List<String> = emptyList(),
    onTooltipOpened: ((Keyword) -> Unit)? = null,
) {
    // Rebuilt only when the keyword list changes, so the variant expansion is not repeated on each
    // recomposition.
    val keywordLookup = remember(keywords) { buildKeywordLookup(keywords) }
    // Conceal a seeded random subset of the words that don't match a keyword,
    // so that the hidden share reaches hiddenSentenceFraction.
    val fogged = remember(keywords, words, hiddenSentenceFraction, fogSeed) {
        computeFoggedIndices(words, keywordLookup, hiddenSentenceFraction, fogSeed)
    }
    // Index of the single chip whose tooltip is open, or null when none is open; tapping another
    // chip replaces it.
    var tooltipIndex by remember { androidx.compose.runtime.mutableStateOf<Int?>(null) }
    // Collected per-chip layout positions (root-coordinate). When the user
    // opens a tooltip we compare its position with every non-tooltip chip to
    // figure out which neighbour to nudge out of the way — same row →
    // horizontal shift, line break caught above / below → vertical shift.
    val offsets = remember { mutableStateMapOf<Int, Offset>() }
    val density = LocalDensity.current
    val context = androidx.compose.ui.platform.LocalContext.current
    // The dp constants are converted to pixels because positionInRoot reports pixel coordinates.
    val pushPx = with(density) { PushDistanceDp.dp.toPx() }
    val rowTolerancePx = with(density) { RowToleranceDp.dp.toPx() }

    FlowRow(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
        verticalArrangement = Arrangement.spacedBy(if (dense) 6.dp else 8.dp),
    ) {
        // The list index serves as the key for both tooltipIndex and the offsets map.
        words.forEachIndexed { index, word ->
            val stripped = stripChip(word)
            val matched = matchKeyword(stripped, keywordLookup)
            // Keyword words are hidden only when their keyword is in hiddenKeywords. Other words
            // are hidden only when the fog set picked their index.
            val isHidden = matched?.let { it in hiddenKeywords } ?: (index in fogged)
            // A target chip must also be hidden, and it then gets a null accent instead of the
            // palette accent.
            val isTarget = matched != null && matched == targetKeyword && isHidden
            // Word-level transcription takes priority over keyword transcription.
            val wordTranscription = wordTranscriptions.getOrNull(index)
                ?.takeIf { it.isNotBlank() }
            // A visible word is tappable when it matches a keyword or has a
            // per-word transcription.
            val tappable = !isHidden && stripped.isNotEmpty() &&
                (matched != null || wordTranscription != null)
            // If tooltipIndex points at a chip that is no longer tappable, that chip shows no
            // tooltip.
            val isOpen = tooltipIndex == index && tappable

            // While a tooltip is open, the other chips are nudged away from it
            // on their geometric axis and dimmed.
            val someoneElseOpen = tooltipIndex != null && !isOpen
            val anchorOffset = tooltipIndex?.let { offsets[it] }
            val myOffset = offsets[index]
            // On the first frame, or before the open chip has been laid out, the offsets are
            // missing and nothing is pushed.
            val shouldPush = someoneElseOpen && anchorOffset != null && myOffset != null
            val (pushX, pushY) = when {
                !shouldPush -> 0f to 0f
                // For example, with the anchor at (100, 40) px and this chip at (30, 52) px, the
                // gap of 12 px is under the tolerance, so the chip slides left. A chip at (30,
                // 120) px counts as another row and slides down.
                kotlin.math.abs(myOffset!!.y - anchorOffset!!.y) < rowTolerancePx -> {
                    val pushSign = if (myOffset.x < anchorOffset.x) -1f else 1f
                    pushSign * pushPx to 0f
                }
                else -> {
                    val pushSign = if (myOffset.y < anchorOffset.y) -1f else 1f
                    0f to pushSign * pushPx
                }
            }
            // Both axes use the same under-damped spring, so pushed chips overshoot slightly
            // before settling.
            val animatedPushX by androidx.compose.animation.core.animateFloatAsState(
                targetValue = pushX,
                animationSpec = androidx.compose.animation.core.spring(
                    dampingRatio = 0.65f,
                    stiffness = 380f,
                ),
                label = "chip-push-x",
            )
            val animatedPushY by androidx.compose.animation.core.animateFloatAsState(
                targetValue = pushY,
                animationSpec = androidx.compose.animation.core.spring(
                    dampingRatio = 0.65f,
                    stiffness = 380f,
                ),
                label = "chip-push-y",
            )
            // Dimming uses a 180 ms tween rather than a spring, so the alpha fades without
            // overshoot.
            val animatedAlpha by androidx.compose.animation.core.animateFloatAsState(
                targetValue = if (someoneElseOpen) PushedAlpha else 1f,
                animationSpec = androidx.compose.animation.core.tween(180),
                label = "chip-push-alpha",
            )

            Box(
                modifier = Modifier
                    .onGloballyPositioned { coords ->
                        // This runs before graphicsLayer in the chain, so it records the unshifted
                        // layout position and the push never feeds back into its own anchor
                        // calculation.
                        offsets[index] = coords.positionInRoot()
                    }
                    .graphicsLayer {
                        // A translation in graphicsLayer moves only the drawing, so FlowRow
                        // wrapping is unaffected by the push.
                        translationX = animatedPushX
                        translationY = animatedPushY
                        alpha = animatedAlpha
                    },
            ) {
                BivrChip(
                    text = word,
                    active = matched != null && !isHidden,
                    empty = isHidden,
                    expanded = isOpen,
                    // Hidden chips never become interactive, regardless of
                    // whether they have a keyword match.
                    tappable = tappable,
                    customAccent = if (isTarget) null else BivrPalette.accent,
                    dense = dense,
                    plain = matched == null,
                    onTap = if (tappable) {
                        {
                            // The callback and sound fire only when a keyword chip's tooltip is
                            // newly opened. Re-tapping the open chip or tapping an unmatched word
                            // does neither.
                            if (tooltipIndex != index && matched != null) {
                                onTooltipOpened?.invoke(matched)
                                BivrSound.correct(context)
                            }
                            tooltipIndex = index
                        }
                    } else null,
                )
                if (isOpen) {
                    val tooltipWord = if (matched == null) {
                        // Unmatched words show their own text trimmed of leading and trailing
                        // non-alphanumerics, so "Hello," becomes "Hello".
                        word.trim { !it.isLetterOrDigit() }
                    } else {
                        // The keyword's meaning is preferred, and its word is used when the
                        // meaning is null.
                        matched.meaning ?: matched.word
                    }
                    val tooltipTranscription = wordTranscription ?: matched?.transcription
                    WordTooltipPopup(
                        sentenceTranslation = sentenceTranslation,
                        wordTranslation = tooltipWord,
                        transcription = tooltipTranscription,
                        onDismiss = { tooltipIndex = null },
                    )
                }
            }
        }
    }
}

/**
 * Each set groups the inflected forms of one verb, so any form found in a set brings in every
 * other form of that set.
 */
private val IRREGULAR_VERB_GROUPS: List<Set<String>> = listOf(
    setOf("be", "am", "is", "are", "was", "were", "been", "being"),
    setOf("have", "has", "had", "having"),
    setOf("do", "does", "did", "done", "doing"),
    setOf("go", "goes", "went", "gone", "going"),
    setOf("come", "comes", "came", "coming"),
    setOf("see", "sees", "saw", "seen", "seeing"),
    setOf("eat", "eats", "ate", "eaten", "eating"),
    setOf("drink", "drinks", "drank", "drunk", "drinking"),
    setOf("run", "runs", "ran", "running"),
    setOf("swim", "swims", "swam", "swum", "swimming"),
    setOf("sit", "sits", "sat", "sitting"),
    setOf("stand", "stands", "stood", "standing"),
    setOf("sleep", "sleeps", "slept", "sleeping"),
    setOf("make", "makes", "made", "making"),
    setOf("take", "takes", "took", "taken", "taking"),
    setOf("give", "gives", "gave", "given", "giving"),
    setOf("get", "gets", "got", "gotten", "getting"),
    setOf("write", "writes", "wrote", "written", "writing"),
    setOf("read", "reads", "reading"),
    setOf("speak", "speaks", "spoke", "spoken", "speaking"),
    setOf("say", "says", "said", "saying"),
    setOf("tell", "tells", "told", "telling"),
    setOf("think", "thinks", "thought", "thinking"),
    setOf("know", "knows", "knew", "known", "knowing"),
    setOf("buy", "buys", "bought", "buying"),
    setOf("bring", "brings", "brought", "bringing"),
    setOf("catch", "catches", "caught", "catching"),
    setOf("teach", "teaches", "taught", "teaching"),
    setOf("fly", "flies", "flew", "flown", "flying"),
    setOf("draw", "draws", "drew", "drawn", "drawing"),
    setOf("ride", "rides", "rode", "ridden", "riding"),
    setOf("drive", "drives", "drove", "driven", "driving"),
    setOf("fall", "falls", "fell", "fallen", "falling"),
    setOf("feel", "feels", "felt", "feeling"),
    setOf("hold", "holds", "held", "holding"),
    setOf("hear", "hears", "heard", "hearing"),
    setOf("find", "finds", "found", "finding"),
    setOf("leave", "leaves", "left", "leaving"),
    setOf("lose", "loses", "lost", "losing"),
    setOf("meet", "meets", "met", "meeting"),
    setOf("put", "puts", "putting"),
    setOf("sing", "sings", "sang", "sung", "singing"),
    setOf("wear", "wears", "wore", "worn", "wearing"),
    setOf("win", "wins", "won", "winning"),
    setOf("hide", "hides", "hid", "hidden", "hiding"),
    setOf("rise", "rises", "rose", "risen", "rising"),
    setOf("shine", "shines", "shone", "shining"),
    setOf("throw", "throws", "threw", "thrown", "throwing"),
)

/**
 * Returns the whole group containing the word, including the word itself. The first group that
 * holds it wins, and an unlisted word gives an empty set.
 */
private fun irregularForms(word: String): Set<String> =
    IRREGULAR_VERB_GROUPS.firstOrNull { word in it } ?: emptySet()

/**
 * For keyword "Running" the base is "running" and the stem is "run". The run group adds "runs" and
 * "ran", so all four strings map to that keyword.
 */
internal fun buildKeywordLookup(keywords: List<Keyword>): Map<String, Keyword> {
    val map = mutableMapOf<String, Keyword>()
    for (kw in keywords) {
        val base = kw.word.lowercase().trim()
        // Blank keywords are skipped, so the empty string never becomes a key.
        if (base.isEmpty()) continue
        val variants = buildSet {
            add(base)
            add(stem(base))
            addAll(irregularForms(base))
        }
        // putIfAbsent means that when two keywords share a variant, the earlier keyword in the
        // list keeps it.
        variants.forEach { v -> map.putIfAbsent(v, kw) }
    }
    return map
}

/**
 * Pick which word indices should be concealed. Words matching a keyword are
 * never picked but count toward the hidden share; the remainder of that share
 * is drawn from the other words in an order seeded by [fogSeed].
 */
internal fun computeFoggedIndices(
    words: List<String>,
    keywordLookup: Map<String, Keyword>,
    hiddenSentenceFraction: Float,
    fogSeed: Int,
): Set<Int> {
    // A zero or negative fraction fogs nothing and skips the lookup work.
    if (hiddenSentenceFraction <= 0f) return emptySet()
    val knownIndices = words.indices.filter { i ->
        val s = stripChip(words[i])
        s.isNotEmpty() && matchKeyword(s, keywordLookup) != null
    }
    // For example, 7 words at 0.5 give a target of ceil(3.5) = 4. With one keyword match already
    // counted, 3 more words are needed.
    val target = kotlin.math.ceil(words.size * hiddenSentenceFraction).toInt()
    val needed = (target - knownIndices.size).coerceAtLeast(0)
    // Tokens that strip to empty, such as pure punctuation, are never fogged, but they still count
    // in words.size.
    val candidates = words.indices.filter { i ->
        val s = stripChip(words[i])
        s.isNotEmpty() && matchKeyword(s, keywordLookup) == null
    }
    // A seeded Random gives the same shuffle for the same seed and candidates, so the fogged set
    // stays stable across recompositions.
    return candidates.shuffled(kotlin.random.Random(fogSeed)).take(needed).toSet()
}

/**
 * Keeps only letters, apostrophes and hyphens, then lowercases, so "Don't!" becomes "don't" and
 * digits are dropped.
 */
private fun stripChip(word: String): String =
    word.replace(Regex("[^\\p{L}'-]"), "").lowercase()

/**
 * Exact variant hits are tried before the slower prefix scan.
 */
private fun matchKeyword(stripped: String, lookup: Map<String, Keyword>): Keyword? {
    if (stripped.isEmpty()) return null

    val variants = buildSet {
        add(stripped)
        add(stem(stripped))
        addAll(irregularForms(stripped))
    }

    // buildSet keeps insertion order, so the stripped word itself is looked up before its stem and
    // irregular forms.
    for (v in variants) {
        lookup[v]?.let { return it }
    }

    // If stripped is a prefix of a keyword variant (e.g. "ancesto" ← "ancestor")
    // or a keyword variant is a prefix of stripped (e.g. "knowed" ← "know"),
    // return the corresponding keyword. Minimum 4 chars avoids trivial matches like "a".
    for ((variant, kw) in lookup) {
        for (v in variants) {
            if ((variant.length >= PrefixMinLen && v.startsWith(variant)) ||
                (v.length >= PrefixMinLen && variant.startsWith(v))
            ) return kw
        }
    }

    return null
}

/**
 * Strips common English suffixes, checking longer endings first so that "ies" and "ied" win over
 * "es", "ed" and "s".
 */
private fun stem(word: String): String = when {
    // "studies" becomes "study", and "studied" is handled the same way on the next line.
    word.length > 3 && word.endsWith("ies") && word.length > 4 -> word.dropLast(3) + "y"
    word.length > 3 && word.endsWith("ied") && word.length > 4 -> word.dropLast(3) + "y"
    // A doubled final consonant left after the cut is collapsed, so "running" becomes "runn" and
    // then "run".
    word.length > 3 && word.endsWith("ing") && word.length > 5 -> {
        var s = word.dropLast(3)
        if (s.length >= 2 && s.last() == s[s.length - 2]) s = s.dropLast(1)
        s
    }
    // "stopped" becomes "stopp" and then "stop".
    word.length > 3 && word.endsWith("ed") && word.length > 4 -> {
        var s = word.dropLast(2)
        if (s.length >= 2 && s.last() == s[s.length - 2]) s = s.dropLast(1)
        s
    }
    // "boxes" becomes "box".
    word.length > 3 && word.endsWith("es") && word.length > 4 -> word.dropLast(2)
    // Words of three letters or fewer keep a trailing "s", so "bus" is unchanged while "cats"
    // becomes "cat".
    word.length > 3 && word.endsWith("s") -> word.dropLast(1)
    else -> word
}
