/*
 * Runs a word-guessing mini-game screen in Compose. It collects the view model's state, progress
 * and celebration flows, starts the round that matches the launch, and draws a header and a body
 * chosen by the current state. While a card is ready, Ready derives the whole stage from the guess
 * phase: a spoilered translation prompt, an outlined picture, a per-second timer that reports a
 * time-out, and a bottom card with the sentence chips and answer options. Taps, tooltips and
 * time-outs go back to the view model through callbacks, and the view model produces the next
 * state. The reveal, timer and countdown-cancel state is local and resets whenever the card's
 * animation key or the keyword index changes.
 */
package io.evnonix.app.minigame

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.compose.AsyncImage
import coil3.request.CachePolicy
import coil3.request.ImageRequest
import coil3.request.crossfade
import coil3.request.transformations
import coil3.size.Size
import io.evnonix.app.GameLaunch
import io.evnonix.app.R
import io.evnonix.core.model.GameplayConfig
import io.evnonix.core.model.Keyword
import io.evnonix.core.ui.atoms.StickerFrame
import io.evnonix.core.ui.organisms.ConfettiOverlay
import io.evnonix.core.ui.organisms.OptionChipRow
import io.evnonix.core.ui.organisms.SentenceChipRow
import io.evnonix.core.ui.organisms.SpoilerOverlay
import io.evnonix.core.ui.tokens.BivrPalette
import io.evnonix.core.ui.tokens.BivrTypography
import io.evnonix.core.ui.tokens.feedback.BivrHaptics
import io.evnonix.core.ui.tokens.feedback.BivrSound
import io.evnonix.core.ui.tokens.shaders.StickerOutlineTransformation
import kotlinx.coroutines.delay

// A phrase longer than this many characters or words uses the dense layout.
private const val DenseChars = 30
/**
 * Both limits are strict. A phrase of six words and 30 characters keeps the normal layout, while a
 * seventh word or a 31st character switches it to dense.
 */
private const val DenseWords = 6
/**
 * Passed as fitPx to the outline transformation, while the request itself asks for the
 * picture's original size.
 */
private const val StagePicturePx = 960
private const val StageShare = 0.38f
/**
 * Spring used by the bottom card's animateContentSize, so its height settles with little overshoot
 * when the content changes.
 */
private const val BottomCardSpringDamping = 0.8f
private const val BottomCardSpringStiffness = 220f
/**
 * Kept in dp and converted to pixels with the current density in Ready before it reaches the
 * transformation.
 */
private val StickerOutlineWidth = 6.dp

/**
 * Mini-game screen: starts the round for [launch] and renders the header and the
 * content for the current [MiniGameState], with the celebration overlay and the
 * problem-report sheet on top.
 */
@Composable
internal fun MiniGameScreen(
    launch: GameLaunch = GameLaunch.Daily,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    onBack: () -> Unit = {},
    viewModel: MiniGameViewModel = hiltViewModel(),
) {
    // Lifecycle-aware collection: the flows are only read while the screen is at least started,
    // and the last value is kept as Compose state.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val progress by viewModel.progress.collectAsStateWithLifecycle()
    // The status-bar top inset feeds the top spacer, and the navigation-bar bottom inset is handed
    // to Ready to keep the bottom card clear.
    val insets = WindowInsets.statusBars.asPaddingValues()
    val navInsets = WindowInsets.navigationBars.asPaddingValues()

    val context = LocalContext.current
    // Start the round that matches the launch; re-runs whenever the launch changes.
    LaunchedEffect(launch) {
        // Each launch kind maps to one view-model entry point, and a topic launch passes its slug
        // along.
        when (launch) {
            GameLaunch.Daily -> viewModel.startDaily()
            GameLaunch.CheckIn -> viewModel.startForCheckIn()
            GameLaunch.Review -> viewModel.startReview()
            is GameLaunch.Topic -> viewModel.startTopicSession(launch.slug)
        }
    }
    // Preload the feedback sounds once.
    LaunchedEffect(Unit) { BivrSound.preload(context) }

    val celebration by viewModel.celebration.collectAsStateWithLifecycle()
    // The counter only ever grows, so each celebration hands ConfettiOverlay a new value even when
    // the previous burst was identical.
    var confettiTrigger by remember { mutableIntStateOf(0) }
    // Whether the problem-report sheet is open.
    var showIssueSheet by remember { mutableStateOf(false) }
    // Each new active celebration fires the confetti, a haptic pulse and the win sound.
    LaunchedEffect(celebration.nonce) {
        // The effect is keyed on the nonce alone, so a change in active by itself does not re-run
        // it. A nonce of 0 or an inactive celebration fires nothing.
        if (celebration.nonce > 0 && celebration.active) {
            confettiTrigger += 1
            BivrHaptics.success(context)
            BivrSound.win(context)
        }
    }

    // Children stack in order: the game column first, then the confetti, then the report sheet, so
    // the sheet draws above everything.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(BivrPalette.surface)
            .padding(contentPadding),
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            Spacer(Modifier.height(insets.calculateTopPadding() + 16.dp))
            // Only Ready and SessionComplete get a header. Loading, LoadFailed and Empty leave
            // just the top spacer.
            when (val s = state) {
                is MiniGameState.Ready -> {
                    // There is one intro step plus one step per keyword, so three keywords give
                    // four steps.
                    val totalSteps = s.shownCard.keywords.size + 1
                    // Intro is step 0, an unsolved keyword at index i is step i+1, and a solved
                    // one is step i+2. With three keywords, solving index 2 gives 4, which equals
                    // totalSteps.
                    val activeStep = when (val p = s.phase) {
                        GamePhase.Intro -> 0
                        is GamePhase.Guess -> p.keywordIndex + 1 + if (p.solved) 1 else 0
                    }
                    // While a celebration is active, the header's issue control is put in
                    // selection mode.
                    GameHeader(
                        totalSteps = totalSteps,
                        activeStep = activeStep,
                        pointsEarned = progress.totalPoints,
                        onBack = onBack,
                        onIssue = { showIssueSheet = true },
                        issueSelectionMode = celebration.active,
                    )
                }
                is MiniGameState.SessionComplete -> {
                    val sec = s.sessionDurationSeconds
                    // The duration is split into whole minutes and leftover seconds. For example,
                    // 125 s gives "02:05", and 6000 s gives "100:00" because the padding only sets
                    // a minimum width.
                    val elapsedLabel = "%02d:%02d".format(sec / 60, sec % 60)
                    // Whole-session duration as mm:ss.
                    GameDoneHeader(
                        elapsedLabel = elapsedLabel,
                        onBack = onBack,
                    )
                }
                else -> Unit
            }
            Spacer(Modifier.height(8.dp))

            // The same state is matched again to pick the body below the header and its 8 dp gap.
            when (val s = state) {
                MiniGameState.Loading -> CenteredLoading()
                // Retry is left to the view model, which replaces LoadFailed with a new state.
                MiniGameState.LoadFailed -> CenteredLoadFailed(onRetry = { viewModel.retry() })
                MiniGameState.Empty -> CenteredEmpty()
                is MiniGameState.SessionComplete -> SessionCompleteStub(
                    state = s,
                    onPlayTopic = { viewModel.startTopicSession(it) },
                    onDone = onBack,
                )
                is MiniGameState.Ready -> Ready(
                    ready = s,
                    onNext = { viewModel.nextStep() },
                    onTooltipOpened = { viewModel.onTooltipOpened(it) },
                    onOptionTap = { viewModel.onOptionTapped(it) },
                    onTimeUp = { viewModel.onTimeUp() },
                    bottomInsetDp = navInsets.calculateBottomPadding(),
                )
            }
        }
        // Celebration overlay, drawn over the stage.
        ConfettiOverlay(trigger = confettiTrigger, modifier = Modifier.fillMaxSize())

        // Problem-report sheet, opened from the header; submitting sends the reason and closes it.
        if (showIssueSheet) {
            // Submitting closes the sheet right after handing the reason over, and dismissing
            // closes it without sending anything.
            ReportProblemSheet(
                onDismiss = { showIssueSheet = false },
                onSubmit = { reason ->
                    viewModel.submitMiniGameReport(reason)
                    showIssueSheet = false
                },
            )
        }
    }
}

/**
 * Builds the stage for one ready card. Everything here is derived from ready.phase, where an Intro
 * phase means there is no guess, plus local state keyed on the card and keyword.
 */
@Composable
private fun Ready(
    ready: MiniGameState.Ready,
    onNext: () -> Unit,
    onTooltipOpened: (io.evnonix.core.model.Keyword) -> Unit,
    onOptionTap: (String) -> Unit,
    onTimeUp: () -> Unit,
    bottomInsetDp: Dp,
) {
    val context = LocalContext.current
    val outlinePx = with(LocalDensity.current) { StickerOutlineWidth.toPx() }
    val card = ready.shownCard
    // The phrase is split on single spaces only, and the word count here feeds the dense-layout
    // test.
    val words = card.phrase.split(" ")
    // This is null during Intro, so isGuess and solved are both false there.
    val guess = ready.phase as? GamePhase.Guess
    val isGuess = guess != null
    val solved = guess?.solved == true

    // Wrong-pick feedback: `shakeNonce` bumps once per wrong pick, firing the error
    // haptic and sound.
    LaunchedEffect(guess?.shakeNonce) {
        // The key goes to null when the phase leaves Guess. The effect then re-runs, but the guard
        // keeps it silent, as it does for a nonce of 0.
        if ((guess?.shakeNonce ?: 0) > 0) {
            BivrHaptics.error(context)
            BivrSound.error(context)
        }
    }

    // Prompt reveal state, reset for each card and keyword: `revealPending` is set on
    // peek, `revealPeeked` once the reveal animation has finished.
    val revealKey = ready.animationKey to (guess?.keywordIndex ?: -1)
    // Keyed on the (animationKey, keywordIndex) pair, where the index is -1 during Intro. Moving
    // from keyword 0 to keyword 1 builds fresh false flags, so the prompt is spoilered again.
    var revealPending by remember(revealKey) { mutableStateOf(false) }
    var revealPeeked by remember(revealKey) { mutableStateOf(false) }
    // Set when the user taps while the Next button counts down; the button then turns Active.
    val countdownCancelled = remember(revealKey) { mutableStateOf(false) }
    // Disabled while guessing, Countdown once solved (until cancelled), Active otherwise.
    val nextButtonState = when {
        // The order matters: an unsolved guess always disables Next, and a solved one counts down
        // until a tap sets countdownCancelled. Intro falls through to Active.
        isGuess && !solved -> NextButtonState.Disabled
        solved && !countdownCancelled.value -> NextButtonState.Countdown
        else -> NextButtonState.Active
    }
    // Per-keyword seconds countdown; reaching 0 reports a time-out.
    val timerSeconds = ready.difficulty.timerSeconds
    // Remembered per reveal key, so a new card or keyword starts the display from the full
    // timerSeconds.
    var timerRemaining by remember(revealKey) { mutableIntStateOf(timerSeconds) }
    LaunchedEffect(revealKey) {
        // No countdown runs when the timer is off (zero or negative seconds), during Intro, or
        // when the phase is already solved as the key changes.
        if (timerSeconds <= 0 || !isGuess || solved) return@LaunchedEffect
        timerRemaining = timerSeconds
        // With 10 seconds the loop waits ten one-second steps, showing 9 down to 0, and then calls
        // onTimeUp. A change of revealKey, or leaving composition, cancels the coroutine before it
        // gets there.
        while (timerRemaining > 0) {
            delay(1000)
            timerRemaining -= 1
        }
        onTimeUp()
    }
    // When this is false, the bottom card receives null instead of the remaining seconds.
    val showCountdown = timerSeconds > 0 && isGuess && !solved

    // Keywords not yet solved: from the current one on, or after it once it is solved.
    val hiddenKeywords: Set<Keyword> = when (val g = guess) {
        null -> emptySet()
        else -> {
            // With three keywords, an unsolved index 1 gives solvedCount 1 and the set {k1, k2}.
            // Once index 1 is solved, solvedCount becomes 2 and the set is {k2}.
            val solvedCount = if (g.solved) g.keywordIndex + 1 else g.keywordIndex
            card.keywords.drop(solvedCount).toSet()
        }
    }
    // The keyword currently being guessed, if any.
    val activeKeyword = (guess?.takeIf { !it.solved })?.let { card.keywords.getOrNull(it.keywordIndex) }
    // The words counted here are the space-split tokens from above.
    val isDense = words.size > DenseWords || card.phrase.length > DenseChars

    // While the Next button counts down, any tap on the screen cancels the countdown.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(nextButtonState) {
                // The block restarts whenever nextButtonState changes, and in any state other than
                // Countdown it returns at once and handles nothing.
                if (nextButtonState != NextButtonState.Countdown) return@pointerInput
                awaitPointerEventScope {
                    // The first pointer event of any kind ends the countdown. It is not consumed,
                    // so the tap still reaches the controls underneath. The state then turns
                    // Active, which restarts this block as a no-op.
                    awaitPointerEvent()
                    countdownCancelled.value = true
                }
            },
    ) {
    // The stage fills the remaining space: translation prompt and picture on top,
    // the bottom card with hint, Next button, sentence and options below.
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // The available height caps the bottom card. For example, 800 dp with a 24 dp navigation
        // inset allows at most 472 dp.
        val heightScreen = maxHeight
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // weight(1f) gives this upper column whatever height the bottom card and the spacers
            // leave.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(horizontal = 12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The dense layout trims vertical space here and around the picture so longer
                // phrases still fit.
                Spacer(Modifier.height(if (isDense) 12.dp else 18.dp))
                // Translation prompt, hidden under a spoiler until peeked or solved.
                TranslationPrompt(
                    text = ready.shownCard.meaning,
                    spoilered = isGuess && !revealPeeked,
                    revealed = revealPending || solved,
                    onPeek = {
                        revealPending = true
                        BivrHaptics.tick(context)
                    },
                    onRevealComplete = { revealPeeked = true },
                    modifier = Modifier.fillMaxWidth(),
                    dense = isDense,
                )

                // The picture box takes what is left below the prompt, so the picture shrinks as
                // the bottom card grows.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .padding(if (isDense) 8.dp else 12.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // The picture fills the frame and is fitted inside it.
                    StickerFrame(
                        modifier = Modifier.fillMaxSize(),
                        appearanceKey = ready.animationKey,
                        interactive = false,
                    ) {
                        // The image is requested at its original size, with the outline width in
                        // pixels and StagePicturePx given to the transformation. Both the disk and
                        // memory caches are enabled, so the same versioned URL is not fetched
                        // again.
                        val request = ImageRequest.Builder(context)
                            .data(card.versionedImageUrl)
                            .size(Size.ORIGINAL)
                            .crossfade(true)
                            .transformations(
                                StickerOutlineTransformation(
                                    outlineWidthPx = outlinePx,
                                    fitPx = StagePicturePx,
                                ),
                            )
                            .diskCachePolicy(CachePolicy.ENABLED)
                            .memoryCachePolicy(CachePolicy.ENABLED)
                            .build()
                        // ContentScale.Fit keeps the whole picture visible inside the frame, and
                        // the phrase serves as its accessibility label.
                        AsyncImage(
                            model = request,
                            contentDescription = card.phrase,
                            contentScale = ContentScale.Fit,
                            modifier = Modifier.fillMaxSize(),
                        )
                    }
                }
            }

            // Hint shown in the bottom card; blank once the keyword is solved.
            Spacer(Modifier.height(8.dp))
            // Intro prompts a tap, an unsolved keyword prompts a pick, and a solved keyword leaves
            // the hint empty.
            val hint = when {
                !isGuess -> stringResource(R.string.game_hint_tap)
                !solved -> stringResource(R.string.game_hint_pick)
                else -> ""
            }
            // When there is no guess, as in Intro, the auto-advance duration falls back to 6,500
            // ms.
            GameBottomCard(
                hint = hint,
                nextButton = {
                    GameNextButton(
                        state = nextButtonState,
                        onClick = onNext,
                        onAutoAdvance = onNext,
                        countdownMillis = guess?.autoAdvanceMillis ?: GameplayConfig.AutoAdvance.MaxMs,
                    )
                },
                modifier = Modifier
                    .fillMaxWidth()
                    // Height follows the content, capped at a share of the screen.
                    .animateContentSize(
                        animationSpec = spring(
                            dampingRatio = BottomCardSpringDamping,
                            stiffness = BottomCardSpringStiffness,
                        ),
                    )
                    .heightIn(max = heightScreen * 0.62f - bottomInsetDp)
                    .padding(horizontal = 12.dp),
                timerSeconds = if (showCountdown) timerRemaining else null,
                dense = isDense,
            ) {
                // Sentence with its keywords; the keyword being guessed is marked as in progress.
                SentenceChipRow(
                    words = words,
                    keywords = card.keywords,
                    sentenceTranslation = card.meaning,
                    hiddenKeywords = hiddenKeywords,
                    targetKeyword = activeKeyword,
                    hiddenSentenceFraction = if (guess != null && !guess.solved) GameplayConfig.Difficulty.HiddenSentenceFraction else 0f,
                    fogSeed = card.id.hashCode(),
                    dense = isDense,
                    wordTranscriptions = card.wordTranscriptions,
                    onTooltipOpened = onTooltipOpened,
                )
                // A null options list means no divider and no chips. The non-null check also
                // smart-casts guess for the lines below.
                if (guess?.options != null) {
                    // Separator between sentence and options.
                    HorizontalDivider(
                        modifier = Modifier.padding(vertical = if (isDense) 10.dp else 14.dp),
                        thickness = 1.dp,
                        color = BivrPalette.outline,
                    )
                    // The answer is the word of the keyword at the current index, and it is null
                    // if that index is out of range.
                    val targetWord = card.keywords.getOrNull(guess.keywordIndex)?.word
                    // Once solved, every option except the answer is disabled.
                    val disabledOptions = when {
                        // The comparison ignores case: with options ["Cat", "dog"] and answer
                        // "cat", only "dog" is disabled. While guessing, only the options already
                        // tried wrongly are disabled.
                        guess.solved -> guess.options.filter { !it.equals(targetWord, ignoreCase = true) }
                            .toSet()
                        else -> guess.wrongTried
                    }
                    // On time-out the answer is highlighted in the time-out colour.
                    OptionChipRow(
                        options = guess.options,
                        disabledWords = disabledOptions,
                        onTap = onOptionTap,
                        shakeWord = guess.shakeWord,
                        shakeNonce = guess.shakeNonce,
                        highlightWord = if (guess.timedOut) targetWord else null,
                        highlightColor = if (guess.timedOut) BivrPalette.timedOutReveal else null,
                        dense = isDense,
                    )
                }
            }
            // Keeps the content clear of the navigation bar.
            Spacer(Modifier.height(8.dp + bottomInsetDp))
        }
    }
    }
}

/**
 * Translation prompt. While [spoilered], a spoiler overlay covers the text lines and a
 * tap on it calls [onPeek]; once [revealed], the text fades in and the overlay plays its
 * reveal, then calls [onRevealComplete].
 */
@Composable
private fun TranslationPrompt(
    text: String,
    spoilered: Boolean,
    revealed: Boolean,
    onPeek: () -> Unit,
    onRevealComplete: () -> Unit,
    modifier: Modifier = Modifier,
    dense: Boolean = false,
) {
    // Hidden text is transparent; revealing fades it in over 360 ms.
    val translationAlpha by animateFloatAsState(
        targetValue = if (!spoilered || revealed) 1f else 0f,
        animationSpec = if (revealed) {
            // A reveal fades the text in.
            tween(durationMillis = 360)
        } else {
            // Any other change jumps instantly, so re-hiding for a new keyword never shows the
            // text fading out.
            snap()
        },
        label = "prompt-word-alpha",
    )
    // Bounds of each text line, handed to the spoiler overlay.
    var lineRects by remember { mutableStateOf<List<Rect>>(emptyList()) }

    Box(modifier = modifier.padding(horizontal = 24.dp), contentAlignment = Alignment.Center) {
        // The inner Box wraps the text tightly, so the overlay's matchParentSize covers exactly
        // the text bounds.
        Box(contentAlignment = Alignment.Center) {
            // During Intro, spoilered is false, so the alpha is 1 and the text shows without an
            // overlay.
            Text(
                text = text,
                style = if (dense) BivrTypography.title.copy(fontSize = 19.sp, lineHeight = 24.sp) else BivrTypography.title,
                color = BivrPalette.ink,
                textAlign = TextAlign.Center,
                modifier = Modifier.alpha(translationAlpha),
                onTextLayout = { layout ->
                    lineRects = (0 until layout.lineCount).map { line ->
                        Rect(
                            layout.getLineLeft(line),
                            layout.getLineTop(line),
                            layout.getLineRight(line),
                            layout.getLineBottom(line),
                        )
                    }
                },
            )
            // The overlay is only present while spoilered. Ready sets revealPeeked in
            // onRevealComplete, which clears spoilered and removes the overlay.
            if (spoilered) {
                SpoilerOverlay(
                    revealed = revealed,
                    modifier = Modifier
                        .matchParentSize()
                        .pointerInput(onPeek) {
                            // A tap on the covered lines calls onPeek. In Ready, that marks the
                            // reveal pending and plays a tick haptic.
                            detectTapGestures(onTap = { onPeek() })
                        },
                    regions = lineRects,
                    onRevealComplete = onRevealComplete,
                )
            }
        }
    }
}
