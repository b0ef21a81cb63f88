/*
 * Runs a two-step onboarding intro: a splash with a continue bar morphs into a language picker,
 * and confirming a language launches a flight animation before reporting the chosen code. A single
 * `progress` Animatable (0 = splash, 1 = language screen) feeds the backdrop and the splash fade,
 * while `showLanguageContent` and `cardsReady` gate the picker's fade and the staggered card
 * entrance. `flyProgress` drives the flight, the backdrop's second morph and the fade of the title
 * and cards, and while it is running or above zero every action is locked. Card and nav-bar bounds
 * are captured during layout and become the flight's start and end points.
 */
package io.evnonix.app.onboarding

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.util.lerp
import io.evnonix.app.R
import io.evnonix.core.ui.atoms.noOrphans
import io.evnonix.core.ui.organisms.MorphingBreathingBackdrop
import io.evnonix.core.ui.tokens.BivrPalette
import io.evnonix.core.ui.tokens.geistFontFamily
import io.evnonix.core.ui.tokens.feedback.BivrHaptics
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Kept in the same order as `allCodes` in IntroScene, because flags are looked up by the original,
 * unfiltered index.
 */
private val LanguageFlags = listOf(
    R.drawable.flag_usa,
    R.drawable.flag_spain,
    R.drawable.flag_poland,
    R.drawable.flag_germany,
    R.drawable.flag_france,
    R.drawable.flag_ukraine,
)

private const val MorphForwardMs = 1300
private const val MorphBackMs = 760
/**
 * The value `progress` reaches 950 ms into the forward keyframes; the remaining 0.30 is covered in
 * the last 350 ms.
 */
private const val MorphPeak = 0.70f

/**
 * Clamps x into [edge0, edge1] as t in 0..1, then applies the cubic 3t² − 2t³, which has zero
 * slope at both ends; for example smoothstep(0, 0.3, 0.15) gives t = 0.5 and returns 0.5.
 */
private fun smoothstep(edge0: Float, edge1: Float, x: Float): Float {
    val t = ((x - edge0) / (edge1 - edge0)).coerceIn(0f, 1f)
    return t * t * (3f - 2f * t)
}

@Composable
fun IntroScene(
    nativeLanguage: String,
    initialAtLanguage: Boolean,
    onReachedLanguage: () -> Unit,
    onBackToSplash: () -> Unit,
    onNext: (String) -> Unit,
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()
    // Starting at 1 when `initialAtLanguage` is set skips the morph and shows the picker
    // immediately, matching the initial values of `showLanguageContent` and `cardsReady`.
    val progress = remember { Animatable(if (initialAtLanguage) 1f else 0f) }
    var goingForward by remember { mutableStateOf(false) }
    var showLanguageContent by remember { mutableStateOf(initialAtLanguage) }
    var cardsReady by remember { mutableStateOf(initialAtLanguage) }

    val allLanguages = listOf(
        stringResource(R.string.onboarding_lang_english),
        stringResource(R.string.onboarding_lang_spanish),
        stringResource(R.string.onboarding_lang_polish),
        stringResource(R.string.onboarding_lang_german),
        stringResource(R.string.onboarding_lang_french),
        stringResource(R.string.onboarding_lang_ukrainian),
    )
    val allCodes = listOf("en", "es", "pl", "de", "fr", "uk")
    // Every code is distinct, so at most one entry is dropped and `languages` always has at least
    // five items, which keeps `languages[0]` below valid; e.g. "pl" leaves indices [0, 1, 3, 4,
    // 5].
    val filteredIndices = allCodes.indices.filter { allCodes[it] != nativeLanguage }
    val languages = filteredIndices.map { allLanguages[it] }
    val codes = filteredIndices.map { allCodes[it] }
    // Mapping through the original indices keeps each flag matched to its name after filtering;
    // with "pl" removed, German at position 2 still gets `LanguageFlags[3]`.
    val flagAssets = filteredIndices.map { LanguageFlags.getOrNull(it) }
    // Holds the display name, not the code, and is initialised only once, so a later change to
    // `nativeLanguage` does not reset the selection.
    var selectedLanguage by remember { mutableStateOf<String?>(languages[0]) }
    var flyFromBounds by remember { mutableStateOf<Rect?>(null) }
    // Keyed by display name and refreshed on every layout; the entry for the selected name becomes
    // the flight's start rectangle.
    val cardBounds = remember { mutableStateMapOf<String, Rect>() }
    var targetBounds by remember { mutableStateOf<Rect?>(null) }
    val flyProgress = remember { Animatable(0f) }
    val nextScale = remember { Animatable(1f) }
    // Counts as in progress even after the flight finishes, since the shown code never returns
    // `flyProgress` to 0, so actions stay locked once `onNext` has been reached.
    val flyInProgress = flyProgress.isRunning || flyProgress.value > 0f
    val nextScaling = nextScale.isRunning
    val actionsLocked = flyInProgress || nextScaling

    val morphProgress = progress.value
    // Fades the splash over the first 30% of the morph: at progress 0.15 smoothstep yields 0.5, so
    // alpha is 0.5, and from 0.3 onward it is 0.
    val splashAlpha = 1f - smoothstep(0f, 0.3f, morphProgress)
    val contentAlpha by animateFloatAsState(if (showLanguageContent) 1f else 0f, tween(340), label = "language_alpha")
    // Hides the title block over the first third of the flight; at flyProgress 0.1 the alpha is
    // 0.7.
    val titleAlpha = (1f - flyProgress.value * 3f).coerceIn(0f, 1f)

    val cardSlidePx = with(density) { 56.dp.toPx() }

    fun goForward() {
        // Ignores repeated taps while a morph in either direction is still animating.
        if (progress.isRunning) return
        goingForward = true
        BivrHaptics.onboardingMorph(context)
        scope.launch {
            // A child coroutine sets the flag right away, so the 340 ms content fade runs
            // alongside the morph instead of after it.
            launch { showLanguageContent = true }
            progress.animateTo(
                1f,
                keyframes {
                    durationMillis = MorphForwardMs
                    0f at 0
                    MorphPeak at 950 with LinearOutSlowInEasing
                    1f at MorphForwardMs with FastOutLinearInEasing
                },
            )
            // Reached only if the morph completes; if `animateTo` is interrupted it throws a
            // cancellation and neither the callback nor the card stagger runs.
            onReachedLanguage()
            // Materialise the language cards one after another as they "come up".
            cardsReady = true
            // One haptic tick per card, spaced 110 ms apart to line up with the `index * 110`
            // delay in each card's entrance tween.
            languages.forEachIndexed { i, _ ->
                if (i > 0) delay(110)
                BivrHaptics.onboardingCardTick(context)
            }
        }
    }

    fun goBackToSplash() {
        if (progress.isRunning) return
        goingForward = false
        // Clearing these before the reverse morph starts the content fade-out and drops all cards
        // at once with no stagger delay, while the 760 ms morph back runs.
        showLanguageContent = false
        cardsReady = false
        scope.launch {
            progress.animateTo(0f, tween(MorphBackMs, easing = FastOutSlowInEasing))
            onBackToSplash()
        }
    }

    // Intercept the system back gesture/button on the language screen and step back
    // to the splash, blocking the default pop (and ignoring it mid morph/flight).
    BackHandler(enabled = true) {
        // Only acts once the picker is showing or the morph is past halfway, and never while the
        // morph, the flight or the next-button scale is running; otherwise the press is consumed
        // and nothing happens.
        if ((showLanguageContent || morphProgress > 0.5f) && !progress.isRunning && !actionsLocked) {
            goBackToSplash()
        }
    }

    Box(Modifier.fillMaxSize()) {
        // Passed as lambdas so the backdrop reads the animated values itself; the second one
        // reaches 1 when flyProgress is halfway.
        MorphingBreathingBackdrop(
            progress = { progress.value },
            warmth = { (flyProgress.value / 0.5f).coerceIn(0f, 1f) },
        )

        // Splash content fades out as the morph starts.
        if (splashAlpha > 0.02f) {
            // Dropped from composition below 0.02 alpha so the invisible splash and its bar stop
            // taking input.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer {
                        alpha = splashAlpha
                    },
            ) {
                Spacer(Modifier.weight(1f))
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 28.dp),
                ) {
                    Text(
                        text = stringResource(R.string.onboarding_splash_title).noOrphans(),
                        color = Color.Black,
                        fontSize = 32.sp,
                        lineHeight = 32.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = geistFontFamily,
                    )
                    Spacer(Modifier.height(12.dp))
                    Text(
                        text = stringResource(R.string.onboarding_intro_subtitle),
                        color = Color.Black,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Normal,
                        fontFamily = geistFontFamily,
                    )
                }
                Spacer(Modifier.height(20.dp))
                // The last argument is true only while splashAlpha is above 0.9, i.e. very early
                // in the morph; `goForward` still has its own running guard.
                OnboardingBottomBar(
                    stringResource(R.string.onboarding_continue),
                    { goForward() },
                    null,
                    splashAlpha > 0.9f,
                )
            }
        }

        // `selectedName` holds the selected language name, not a rectangle; the locals make
        // smart-casting of the delegated state possible.
        val selectedName = selectedLanguage
        val flyFrom = flyFromBounds
        val flyTo = targetBounds
        // Drawn only once the flight has started and both rectangles were captured, so the
        // no-flight path in `onNext` never shows it.
        if (flyProgress.value > 0f && flyFrom != null && flyTo != null && selectedName != null) {
            FlyingLanguageCard(
                name = selectedName,
                flagRes = flagAssets.getOrNull(languages.indexOf(selectedName)),
                initialBounds = flyFrom,
                targetBounds = flyTo,
                progress = flyProgress.value,
            )
        }

        // Removed below 0.02 alpha so its cards and nav bar cannot be tapped while hidden.
        if (contentAlpha > 0.02f) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = 72.dp)
                    .graphicsLayer {
                        alpha = contentAlpha
                    },
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 28.dp)
                        .graphicsLayer {
                            alpha = titleAlpha
                        },
                ) {
                    Text(
                        text = stringResource(R.string.onboarding_language_title).noOrphans(),
                        color = Color.Black,
                        fontSize = 32.sp,
                        lineHeight = 42.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = geistFontFamily,
                    )
                    Spacer(Modifier.height(10.dp))
                    Text(
                        text = stringResource(R.string.onboarding_language_subtitle),
                        color = Color.Black,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Normal,
                        fontFamily = geistFontFamily,
                    )
                }
                Spacer(Modifier.height(24.dp))
                Column(
                    Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 24.dp, vertical = 4.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    languages.forEachIndexed { index, name ->
                        // Cards rise + fade in one after another (stagger).
                        val cardIn by animateFloatAsState(
                            targetValue = if (cardsReady) 1f else 0f,
                            animationSpec = tween(
                                440,
                                delayMillis = if (cardsReady) index * 110 else 0,
                                easing = LinearOutSlowInEasing,
                            ),
                            label = "card_$index",
                        )
                        LanguageCard(
                            name = name,
                            flagRes = flagAssets.getOrNull(index),
                            selected = selectedLanguage == name,
                            onClick = { BivrHaptics.onboardingClick(context); selectedLanguage = name },
                            modifier = Modifier
                                .graphicsLayer {
                                    // At cardIn 0 the card sits 56 dp below its slot and slides up
                                    // into place as cardIn reaches 1.
                                    translationY = (1f - cardIn) * cardSlidePx
                                    alpha = cardIn * when {
                                        // The chosen card fades out as its takeoff begins,
                                        // hidden under FlyingLanguageCard.
                                        selectedLanguage == name -> (1f - flyProgress.value * 5f).coerceIn(0f, 1f)
                                        // Other cards fade out with the title block.
                                        else -> titleAlpha
                                    }
                                }
                                .onGloballyPositioned { coordinates ->
                                    cardBounds[name] = coordinates.boundsInRoot()
                                },
                        )
                    }
                }
                OnboardingNavBar(
                    continueLabel = stringResource(R.string.onboarding_continue),
                    onNext = {
                        val index = languages.indexOf(selectedLanguage)
                        val code = codes.getOrElse(index) { "en" }
                        val cardRect = selectedLanguage?.let { cardBounds[it] }
                        if (selectedLanguage != null && cardRect != null && targetBounds != null && !actionsLocked) {
                            flyFromBounds = cardRect
                            BivrHaptics.onboardingFlight(context)
                            scope.launch {
                                flyProgress.animateTo(1f)
                                // `onNext` fires only after the default-spec animation to 1
                                // finishes; `flyProgress` then stays at 1, keeping every action
                                // locked.
                                onNext(code)
                            }
                        } else if (!actionsLocked) {
                            // No card or target bounds yet: navigate without the flight.
                            BivrHaptics.onboardingStepChange(context)
                            onNext(code)
                        }
                    },
                    onBack = {
                        if (!actionsLocked) goBackToSplash()
                    },
                    // Inert until a language is picked and while the flight runs.
                    isNextEnabled = selectedLanguage != null && !actionsLocked,
                    modifier = Modifier
                        .graphicsLayer {
                            scaleX = nextScale.value
                            scaleY = nextScale.value
                        }
                        .onGloballyPositioned { coordinates ->
                            targetBounds = coordinates.boundsInRoot()
                        },
                )
            }
        }
    }
}

// Copy of the picked language card that morphs into a round flag badge and flies
// along a quadratic curve down past the bottom of the screen.
@Composable
private fun FlyingLanguageCard(
    name: String,
    flagRes: Int?,
    initialBounds: Rect,
    targetBounds: Rect,
    progress: Float,
) {
    val density = LocalDensity.current
    // `phaseRaw` reaches 1 at progress 0.35, and `phase` is clamped there, so the shape change
    // finishes in the first 35% of the flight.
    val phaseRaw = progress / 0.35f
    val phase = phaseRaw.coerceIn(0f, 1f)
    // Overshoots to 1.15 over the first three quarters of the phase and settles back to 1; at
    // phase 0.375 it is 0.575.
    val wowEase = if (phase < 0.75f) {
        lerp(0f, 1.15f, phase / 0.75f)
    } else {
        lerp(1.15f, 1f, (phase - 0.75f) / 0.25f)
    }
    // Fades the name row out early: 0.55 at progress 0.1 and gone by about 0.22.
    val translucentAlpha = (1f - 4.5f * progress).coerceIn(0f, 1f)

    // Narrows the width from the card's width toward its height, so at wowEase 1 the box is a
    // square; for a 300×72 dp card the overshoot of 1.15 gives 300 + (72 − 300) × 1.15 ≈ 37.8 dp
    // before it widens back to 72 dp.
    val cardWidthDp = lerp(with(density) { initialBounds.width.toDp().value }, with(density) { initialBounds.height.toDp().value }, wowEase).coerceAtLeast(0f).dp
    val cardHeight = with(density) { initialBounds.height.toDp() }
    // Moves the corner radius toward half the current width, so a square box becomes a circle once
    // phase reaches 1.
    val cornerRadius = lerp(24.dp.value, (cardWidthDp / 2f).value, phase).coerceAtLeast(0f).dp
    // The parameter along the curve, in three continuous pieces: an ease-out to 0.48 by progress
    // 0.35, a slow drift to 0.52 by 0.65, then a cubic ease-in to 1; at progress 0.825 it is 0.52
    // + 0.48 × 0.125 = 0.58.
    val sideSlice = if (progress < 0.35f) {
        val sideIn = progress / 0.35f
        (1f - (1f - sideIn) * (1f - sideIn)) * 0.48f
    } else if (progress < 0.65f) {
        0.48f + ((progress - 0.35f) / 0.3f) * 0.04f
    } else {
        val sideIn = (progress - 0.65f) / 0.35f
        0.52f + 0.48f * (sideIn * sideIn * sideIn)
    }
    // Rotation in degrees: tilts to 10 during the first 35%, holds through the hover, and returns
    // to 0 by the end.
    val tiltDeg = if (progress < 0.35f) {
        lerp(0f, 10f, phaseRaw)
    } else if (progress < 0.65f) {
        10f
    } else {
        lerp(10f, 0f, (progress - 0.65f) / 0.35f)
    }
    // Centre of the captured card, the curve's start.
    val start = Offset(
        x = initialBounds.left + (initialBounds.right - initialBounds.left) / 2f,
        y = initialBounds.top + (initialBounds.bottom - initialBounds.top) / 2f,
    )
    val screenHeightPx = with(density) { LocalConfiguration.current.screenHeightDp.dp.toPx() }
    // The end sits 200 dp below the screen height, so the card leaves the screen before progress
    // reaches 1.
    val end = Offset(
        x = targetBounds.left + (targetBounds.right - targetBounds.left) / 2f,
        y = with(density) { 200.dp.toPx() } + screenHeightPx,
    )
    // Control point placed so the curve passes through arcPeakY at its midpoint.
    val arcPeakY = minOf(0.42f * screenHeightPx, start.y - with(density) { 120.dp.toPx() })
    val control = Offset(
        x = lerp(start.x, end.x, 0.5f),
        y = arcPeakY * 2f - start.y * 0.5f - end.y * 0.5f,
    )

    val inverseSlice = 1f - sideSlice
    // Standard quadratic Bézier B(t) = (1−t)²·start + 2(1−t)t·control + t²·end, evaluated with t =
    // sideSlice for each axis.
    val x = inverseSlice * inverseSlice * start.x + 2f * inverseSlice * sideSlice * control.x + sideSlice * sideSlice * end.x
    val y = inverseSlice * inverseSlice * start.y + 2f * inverseSlice * sideSlice * control.y + sideSlice * sideSlice * end.y

    Box(
        modifier = Modifier
            .offset {
                // Centres the box on the curve point, using the current animated width but the
                // original card height.
                IntOffset(
                    (x - with(density) { cardWidthDp.toPx() } / 2f).toInt(),
                    (y - (initialBounds.bottom - initialBounds.top) / 2f).toInt(),
                )
            }
            .size(cardWidthDp, cardHeight)
            .graphicsLayer {
                // Clipping to the animated rounded shape keeps the white fill, badge and row
                // inside the morphing outline.
                shape = RoundedCornerShape(cornerRadius)
                clip = true
                rotationZ = tiltDeg
            }
            .background(Color.White)
            .border(1.dp, Color.Black.copy(alpha = 0.08f), RoundedCornerShape(cornerRadius))
            .padding(start = 12.dp, top = 12.dp, end = 16.dp, bottom = 12.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        // Round flag badge with an outline ring.
        Box(
            Modifier
                .size(48.dp)
                .graphicsLayer {
                    shape = CircleShape
                    clip = true
                }
                .border(1.5.dp, BivrPalette.outline, CircleShape),
            contentAlignment = Alignment.TopStart,
        ) {
            // With no flag resource, only the outlined empty ring is shown.
            if (flagRes != null) {
                Image(
                    painter = painterResource(id = flagRes),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop,
                )
            }
        }
        // The row leaves composition once nearly transparent, so only the badge is drawn for the
        // rest of the flight.
        if (translucentAlpha > 0.01f) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer {
                        alpha = translucentAlpha
                    },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Clears the 48 dp badge drawn underneath, plus a 14 dp gap, so the name starts
                // beside it.
                Spacer(Modifier.width(62.dp))
                Text(
                    text = name,
                    modifier = Modifier.weight(1f),
                    color = Color.Black,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = geistFontFamily,
                    maxLines = 1,
                )
                Box(
                    Modifier
                        .size(28.dp)
                        .graphicsLayer {
                            shape = CircleShape
                            clip = true
                        }
                        .background(BivrPalette.celebrationGreen),
                    contentAlignment = Alignment.Center,
                ) {
                    // Checkmark drawn as two rounded strokes.
                    Canvas(Modifier.size(14.dp)) {
                        val strokeWidth = 1.6.dp.toPx()
                        // Points are fractions of the 14 dp canvas: the corner sits lower than
                        // both ends, forming a short left stroke and a long right stroke.
                        val first = Offset(size.width * 0.16f, size.height * 0.54f)
                        val corner = Offset(size.width * 0.42f, size.height * 0.76f)
                        val last = Offset(size.width * 0.84f, size.height * 0.26f)
                        drawLine(Color.Black, first, corner, strokeWidth, StrokeCap.Round)
                        drawLine(Color.Black, corner, last, strokeWidth, StrokeCap.Round)
                    }
                }
            }
        }
    }
}
