/*
 * Builds two onboarding steps as Compose screens: picking topics from a looping card deck, then
 * picking a daily word goal on a ruler slider. Each step draws its content over a
 * MorphingBreathingBackdrop driven by Animatables, runs its entrance in a LaunchedEffect, and
 * calls onNext or onBack only after an exit coroutine has animated the content away. In TopicStep
 * the caller owns the selected set. Three shared state collections mirror it: stuckStickers holds
 * placements, flyingStickers holds stickers still in flight, and arrivedStickerSlugs holds landed
 * stickers, which are the only ones drawn in place. GoalsStep derives a monthly total and a fact
 * string from currentWords, and its one-shot outro chains title, nav, drop and backdrop morph
 * animations before handing over.
 */
package io.evnonix.app.onboarding

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.lerp
import androidx.compose.ui.zIndex
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import coil3.request.transformations
import io.evnonix.app.R
import io.evnonix.app.home.TopicCard
import io.evnonix.app.home.TopicCard3D
import io.evnonix.core.ui.molecules.RulerSlider
import io.evnonix.core.ui.organisms.FlyingStickerActor
import io.evnonix.core.ui.organisms.MorphingBreathingBackdrop
import io.evnonix.core.ui.organisms.StickerFlyer
import io.evnonix.core.ui.organisms.StuckSticker
import io.evnonix.core.ui.organisms.computeStickerPlacement
import io.evnonix.core.ui.tokens.feedback.BivrHaptics
import io.evnonix.core.ui.tokens.shaders.StickerOutlineTransformation
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.UUID
import kotlin.math.abs
import kotlin.math.sign
import kotlin.random.Random

// Step 1: topic selection with a horizontally paging card deck

// Vertical space (in dp) reserved above the pager for the top padding and title
private const val TitleSpaceDp = 270

// Space reserved at the bottom for the fixed nav bar
private val NavBarSpace = 92.dp

/**
 * The caller owns the selection and passes it back as alreadySelectedTopics. Tapping a card
 * reports its slug through onTopicSelected, while onNext and onBack are delayed until the exit
 * animation has played.
 */
@Composable
fun TopicStep(
    availableTopics: List<TopicCard>,
    alreadySelectedTopics: Set<String>,
    onTopicSelected: (String) -> Unit,
    onNext: () -> Unit,
    onBack: () -> Unit,
    /** When true, the backdrop warmth starts at full and the entry ramp is skipped. */
    prewarmed: Boolean = false,
) {
    val context = LocalContext.current
    // Sticker placements are stored in dp and multiplied by this factor wherever they become
    // pixels, for example an offsetX of 10 at density 2.75 gives 27.5 px.
    val pixelsPerDp = LocalDensity.current.density
    // Scope tied to this composition, used by exitThen so the exit sequence outlives the click
    // callback but is cancelled if the step leaves composition.
    val scope = rememberCoroutineScope()
    // Set while an exit sequence is running, so only one runs at a time.
    val exitRunning = remember { mutableStateOf(false) }

    // Backdrop warmth: ramps 0→1 on entry (starts at 1 when pre-warmed).
    val warmth = remember { Animatable(if (prewarmed) 1f else 0f) }
    // Content (title/cards) is held transparent until the entry settles, then fades in.
    val contentVisible = remember { mutableStateOf(false) }
    // Card reveal progress (0→1), drives the staggered fly-in of the deck.
    val cardsReveal = remember { Animatable(0f) }
    // One alpha serves both directions: it fades the title and deck in when the entry sets
    // contentVisible, and out again when exitThen clears it.
    val contentAlpha by animateFloatAsState(
        targetValue = if (contentVisible.value) 1f else 0f,
        animationSpec = tween(durationMillis = 360),
        label = "topic_content_alpha",
    )

    // Entry: warm up the backdrop, show the content, then reveal the cards.
    LaunchedEffect(Unit) {
        // Without prewarming, the backdrop waits 120 ms and then ramps for 720 ms, so content
        // appears after about 840 ms. With prewarming, content shows on the first frame of the
        // effect.
        if (!prewarmed) {
            delay(120)
            warmth.animateTo(1f, tween(durationMillis = 720))
        }
        contentVisible.value = true
        BivrHaptics.onboardingClick(context)
        delay(140)
        // Launched as a child so the flourish plays alongside the 1200 ms card reveal instead of
        // delaying it. The reveal is linear because each card applies its own stagger and easing
        // in graphicsLayer.
        launch { topicStepHapticSequence(context) }
        cardsReveal.animateTo(
            1f,
            tween(durationMillis = 1200, easing = LinearEasing),
        )
    }

    // Update displayed topics with current selection state
    val displayTopics = remember(availableTopics, alreadySelectedTopics) {
        // Recomputed only when the topic list or the selection changes, copying each card with
        // added taken from the caller's set.
        availableTopics.map { card ->
            card.copy(added = alreadySelectedTopics.contains(card.slug))
        }
    }

    // Track when stickers have actually ARRIVED (landed)
    val arrivedStickerSlugs = remember { mutableStateListOf<String>() }

    // Flying sticker state: which stickers are currently animating
    val flyingStickers = remember { mutableStateListOf<StickerFlyer>() }

    // Track stuck sticker positions for solid collision detection
    val stuckStickers = remember { mutableStateMapOf<String, StuckSticker>() }

    // Stickers area size for collision detection
    var stickersAreaSize by remember { mutableStateOf(IntSize.Zero) }
    // Stickers area center in root coords; flying stickers land at this center + the
    // sticker's stuck offset.
    var stickersAnchorPx by remember { mutableStateOf(Offset.Zero) }

    // Sync stickers with the selection
    LaunchedEffect(alreadySelectedTopics, stickersAreaSize, displayTopics) {
        // Remove stickers that are no longer selected
        val slugsToRemove = (arrivedStickerSlugs + stuckStickers.keys + flyingStickers.map { it.slug })
            .distinct()
            .filter { !alreadySelectedTopics.contains(it) }
        // Slugs to drop are first filtered into a separate list, so removing from
        // arrivedStickerSlugs does not disturb the iteration. Each slug is cleared from all three
        // collections, so a deselected sticker vanishes whether it had landed or was still flying.
        for (slug in slugsToRemove) {
            arrivedStickerSlugs.remove(slug)
            stuckStickers.remove(slug)
            flyingStickers.removeAll { it.slug == slug }
        }

        // Place a sticker for every selected topic that has none yet
        if (stickersAreaSize != IntSize.Zero) {
            // Placement waits until the sticker area has been measured. Because stickersAreaSize
            // is an effect key, topics selected before the first layout get their stickers once
            // the size arrives.
            for (slug in alreadySelectedTopics) {
                // A sticker that is still flying already has an entry in stuckStickers, so this
                // check keeps it from getting a second placement before it lands.
                if (!arrivedStickerSlugs.contains(slug) && stuckStickers[slug] == null) {
                    val topic = displayTopics.find { it.slug == slug }
                    // A selected slug with no matching topic or no exampleImageUrl gets no
                    // sticker.
                    topic?.exampleImageUrl?.let { imageUrl ->
                        val stuckSticker = computeStickerPlacement(
                            slug = slug,
                            imageUrl = imageUrl,
                            areaSize = stickersAreaSize,
                            existing = stuckStickers.values.toList(),
                            densityVal = pixelsPerDp,
                        )
                        // Stickers placed here skip the flight and are added to both collections,
                        // so they draw at once. Because stuckStickers is written inside the loop,
                        // each later placement in the same pass receives the earlier ones as
                        // existingStickers.
                        stuckStickers[slug] = stuckSticker
                        arrivedStickerSlugs.add(slug)
                    }
                }
            }
        }
    }

    // Calculate available height for the pager.
    val configuration = LocalConfiguration.current
    // Maximum pager height is the screen height minus the 270 dp title space and the 92 dp nav
    // space, for example 800 dp − 270 − 92 = 438 dp.
    val availableHeight = (configuration.screenHeightDp.dp - TitleSpaceDp.dp) - NavBarSpace

    // Children draw in order: backdrop first, then content, then flying stickers, then the nav
    // bar. This keeps flyers above the deck and the nav bar on top.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Progress stays fixed at full while warmth follows the warmth animation, so the backdrop
        // warms during the entry and cools during exitThen.
        MorphingBreathingBackdrop(
            progress = { 1f },
            warmth = { warmth.value },
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = 80.dp)
                .alpha(contentAlpha),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                OnboardingTitle(
                    title = stringResource(R.string.onboarding_topic_title),
                    subtitle = stringResource(R.string.onboarding_topic_subtitle),
                )
            }

            // Flexible space for middle section - fills available area
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .onGloballyPositioned { coordinates ->
                        stickersAreaSize = coordinates.size
                        // Flyers move in root coordinates, so the area's centre is recorded in
                        // root space on every layout pass and destinations follow any resize.
                        stickersAnchorPx = coordinates.boundsInRoot().center
                    },
                contentAlignment = Alignment.Center
            ) {
                // Render stuck stickers (at fixed positions)
                for (slug in arrivedStickerSlugs) {
                    // Only slugs that have both a placement and an image are drawn, which skips
                    // entries whose placement was just removed.
                    val stickerData = stuckStickers[slug] ?: continue
                    val imageUrl = stickerData.imageUrl ?: continue

                    // The 3 dp outline is converted to pixels for StickerOutlineTransformation,
                    // and crossfade is off so a landed sticker appears at once where its flyer
                    // ended.
                    val outlineWidthPx = with(LocalDensity.current) { 3.dp.toPx() }
                    val imageRequest = ImageRequest.Builder(context)
                        .data(imageUrl)
                        .crossfade(false)
                        .transformations(StickerOutlineTransformation(outlineWidthPx))
                        .build()

                    // Each 120 dp image is centred by the Box and then translated by its dp offset
                    // times density. An offset of (0, 0) therefore sits at stickersAnchorPx, which
                    // is the same point flyers aim for.
                    AsyncImage(
                        model = imageRequest,
                        contentDescription = null,
                        modifier = Modifier
                            .size(120.dp)
                            .graphicsLayer {
                                translationX = stickerData.offsetX * pixelsPerDp
                                translationY = stickerData.offsetY * pixelsPerDp
                                rotationZ = stickerData.rotation
                                scaleX = stickerData.scale
                                scaleY = stickerData.scale
                            },
                        contentScale = ContentScale.Fit
                    )
                }
            }

            // Cards pager with auto-advance
            if (displayTopics.isNotEmpty()) {
                // Start at a large multiple of topic count for infinite scroll in both directions
                val startPage = Int.MAX_VALUE / 2 - (Int.MAX_VALUE / 2) % displayTopics.size
                // Starting near the middle of a nearly unbounded page count lets the deck scroll
                // about a billion pages each way. Int.MAX_VALUE / 2 is 1073741823, and with 5
                // topics the remainder is 3, so the start is 1073741820, where page % 5 == 0 shows
                // the first topic.
                val pagerState = rememberPagerState(
                    initialPage = startPage,
                    pageCount = { Int.MAX_VALUE }
                )

                // Soft, slightly bouncy snap for the pager fling
                val snapFling = PagerDefaults.flingBehavior(
                    state = pagerState,
                    snapAnimationSpec = spring(
                        dampingRatio = 0.75f,
                        stiffness = 50f,
                    ),
                )

                // Auto-advance is launched in this scope rather than the effect's own. The advance
                // itself sets isScrollInProgress, which cancels the effect, and launching it here
                // keeps that cancellation from stopping the scroll midway.
                val pagerScope = rememberCoroutineScope()

                // Auto-advance every 4s, restart after manual interaction
                val isScrolling = pagerState.isScrollInProgress
                // Keyed on the scroll flag, so any scroll, manual or automatic, cancels the
                // pending timer. When scrolling stops, the deck waits a fresh 4 s before advancing
                // again.
                LaunchedEffect(isScrolling) {
                    if (!isScrolling) {
                        delay(4000)
                        while (true) {
                            pagerScope.launch {
                                topicStepPagerAdvance(pagerState)
                            }
                            delay(4000)
                        }
                    }
                }

                // Time of the last accepted drop, used to throttle drops
                val lastDropTickAt = remember { mutableLongStateOf(0L) }

                // The 64 dp horizontal content padding leaves room for the neighbouring cards to
                // peek in on both sides.
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier
                        .fillMaxWidth()
                        // Constrain height to available space, wrap content if smaller
                        .heightIn(max = availableHeight)
                        .wrapContentHeight(),
                    contentPadding = PaddingValues(horizontal = 64.dp, vertical = 16.dp),
                    flingBehavior = snapFling,
                ) { page ->
                    val topic = displayTopics[page % displayTopics.size]
                    // Signed distance of this page from the settled position, positive for pages
                    // to the left. With currentPage 10 and fraction 0.3, page 10 gets 0.3 and page
                    // 11 gets −0.7.
                    val pageOffset =
                        (pagerState.currentPage - page) + pagerState.currentPageOffsetFraction
                    val absOffset = abs(pageOffset)

                    // Neighbors are drawn smaller, dimmer and rotated.
                    val targetScale = 1f - (absOffset * 0.15f).coerceAtMost(0.3f)
                    // Neighbours shrink by 15% and dim by 10% per page, capped at 30% and 20%, so
                    // one page away gives scale 0.85 and alpha 0.9.
                    val targetAlpha = 1f - (absOffset * 0.10f).coerceAtMost(0.2f)
                    val targetRotation = -pageOffset * 10f
                    // Card text fades in proportion to distance from the centre, 0.4 per page up
                    // to 0.6, so only the centred card shows it fully.
                    val dimFactor = (absOffset * 0.4f).coerceIn(0f, 0.6f)
                    
                    // The z-index falls with distance, so the centred card always draws over the
                    // cards it overlaps.
                    Modifier
                        .zIndex(1f - absOffset)
                        .graphicsLayer {
                            scaleX = targetScale
                            scaleY = targetScale
                            // Entry stagger by position: offset 1 starts at reveal 0, the centre
                            // at 0.25 and offset −1 at 0.5, capped at 0.75. Each card then fades
                            // over half the reveal, so the centre card at reveal 0.5 is at (0.5 −
                            // 0.25) / 0.5 = 0.5.
                            val introStagger = ((1f - pageOffset) * 0.25f).coerceIn(0f, 0.75f)
                            val fadeIn = ((cardsReveal.value - introStagger) / 0.5f).coerceIn(0f, 1f)
                            val easedFadeIn = CubicBezierEasing(0.2f, 0.8f, 0.2f, 1f).transform(fadeIn)
                            // Final alpha multiplies the neighbour dimming by the eased reveal, so
                            // a card stays invisible until its stagger has passed.
                            alpha = targetAlpha * easedFadeIn
                            rotationZ = targetRotation
                            val p = absOffset.coerceIn(0f, 1f)
                            // decelP − p is zero at p = 0 and p = 1 and positive in between.
                            // During a swipe it adds up to a few tens of dp of push against the
                            // offset's sign, on top of the 40 dp-per-page parallax.
                            val decelP = CubicBezierEasing(0.2f, 0.8f, 0.2f, 1f).transform(p)
                            
                            // Slide in from far off-screen to the parallax position.
                            translationX = lerp(
                                -1000f * pixelsPerDp,
                                40f * pageOffset * pixelsPerDp + (-pageOffset.sign * (decelP - p)) * 60f * pixelsPerDp,
                                easedFadeIn
                            )
                            // Neighbours also sit 20 dp lower for each page of distance, which
                            // arcs the deck downward away from the centre.
                            translationY = absOffset * 20f * pixelsPerDp
                            cameraDistance = 12f * pixelsPerDp
                        }
                        .let { mod ->
                            TopicCard3D(
                                topic = topic,
                                onToggle = { onTopicSelected(topic.slug) },
                                modifier = mod,
                                dimFactor = dimFactor,
                                showWordCount = false,
                                onAddFly = { imageUrl, imageCenter ->
                                    // Accept at most one drop per 110 ms.
                                    val now = System.currentTimeMillis()
                                    if (imageUrl != null &&
                                        stickersAreaSize != IntSize.Zero &&
                                        now - lastDropTickAt.longValue >= 110
                                    ) {
                                        // Drops are throttled by the time of the last accepted
                                        // one. A drop at 1000 ms followed by one at 1050 ms
                                        // rejects the second, since 50 < 110, while the initial 0
                                        // lets the first drop through.
                                        lastDropTickAt.longValue = now
                                        BivrHaptics.onboardingClick(context)
                                        // The dropped imageUrl goes in as the imageUrl argument.
                                        // Writing the placement into stuckStickers right away
                                        // means the sync effect will not place this slug again,
                                        // and later drops see it while it is still flying.
                                        val stickerData = computeStickerPlacement(
                                            slug = topic.slug,
                                            imageUrl = imageUrl,
                                            areaSize = stickersAreaSize,
                                            existing = stuckStickers.values.toList(),
                                            densityVal = pixelsPerDp,
                                        )
                                        // The slug only joins arrivedStickerSlugs when its flyer
                                        // calls onArrived, so the stuck copy stays hidden during
                                        // the flight.
                                        stuckStickers[topic.slug] = stickerData

                                        // Fly from the card's release point and land at
                                        // the sticker's stuck slot.
                                        val anchor = stickersAnchorPx
                                        // Each flyer gets random values: arcLift in 0.7–1.7,
                                        // lateral in −90..90 and stiffness in 110..200.
                                        // Its destination is the anchor plus the placement offset
                                        // in pixels, matching where the stuck image is drawn.
                                        flyingStickers.add(
                                            StickerFlyer(
                                                id = UUID.randomUUID().toString(),
                                                slug = topic.slug,
                                                imageUrl = imageUrl,
                                                start = imageCenter,
                                                arcLift = 0.7f + Random.nextFloat() * 1.0f,
                                                lateral = (Random.nextFloat() - 0.5f) * 2f * 90f,
                                                spinDeg = stickerData.rotation,
                                                stiffness = 110f + Random.nextFloat() * 90f,
                                                targetOffset = Offset(
                                                    anchor.x + stickerData.offsetX * pixelsPerDp,
                                                    anchor.y + stickerData.offsetY * pixelsPerDp,
                                                ),
                                                targetScale = stickerData.scale,
                                            )
                                        )
                                    }
                                }
                            )
                        }
                }
            }
            // Reserves the nav bar's height so the pager never sits under the fixed bar.
            Spacer(modifier = Modifier.height(NavBarSpace))
        }

        // Flying stickers, keyed by id
        for (flyer in flyingStickers) {
            // Keying by id lets each flyer keep its own animation state when others are removed
            // from the list ahead of it. Arrival reveals the stuck copy, and completion removes
            // the flyer.
            key(flyer.id) {
                FlyingStickerActor(
                    flyer = flyer,
                    onArrived = {
                        arrivedStickerSlugs.add(flyer.slug)
                        BivrHaptics.onboardingClick(context)
                    },
                    onFinished = {
                        flyingStickers.removeAll { it.id == flyer.id }
                    },
                )
            }
        }

        // Exit: cool the backdrop, hide the cards and content, then run the action.
        fun exitThen(action: () -> Unit) {
            // The backdrop cools while the cards hide over 420 ms. Then the content fade starts,
            // and the action runs 220 ms later, about 640 ms after the tap.
            if (exitRunning.value) return
            exitRunning.value = true
            scope.launch {
                launch { topicStepExitWarmth(warmth) }
                cardsReveal.animateTo(0f, tween(durationMillis = 420))
                contentVisible.value = false
                delay(220)
                action()
                exitRunning.value = false
            }
        }

        // Both buttons play their own haptic and then go through exitThen, so neither callback
        // reaches the caller before the exit animation.
        OnboardingNavBar(
            continueText = stringResource(R.string.onboarding_continue),
            onContinue = {
                BivrHaptics.onboardingTransition(context)
                exitThen(onNext)
            },
            onBack = {
                BivrHaptics.onboardingStepChange(context)
                exitThen(onBack)
            },
            modifier = Modifier.align(Alignment.BottomCenter)
        )
    }
}

// Step 2: Goals Selection with continuous slider

@Composable
fun GoalsStep(
    currentWords: Int,
    onWordsChange: (Int) -> Unit,
    onNext: () -> Unit,
    onBack: () -> Unit
) {
    val context = LocalContext.current

    // Entrance: content fades in after a short delay.
    var showContent by remember { mutableStateOf(false) }
    // Content fades in over 420 ms, starting 80 ms after the step is first composed.
    val contentAlpha by animateFloatAsState(
        targetValue = if (showContent) 1f else 0f,
        animationSpec = tween(durationMillis = 420),
        label = "goals_content_alpha"
    )
    LaunchedEffect(Unit) {
        delay(80)
        showContent = true
        BivrHaptics.onboardingClick(context)
    }

    // The stats card shows a 30-day total, for example 12 words a day gives 360.
    val wordsPerMonth = currentWords * 30
    // Snaps the goal to the nearest of five fact buckets: 13 is 3 from 10 and 2 from 15, so it
    // picks 15. Integers never fall exactly halfway between two buckets.
    val selectedWords = listOf(5, 10, 15, 20, 25).minByOrNull { abs(it - currentWords) } ?: 15
    // The else branch covers 25 and any value that snaps to it.
    val didYouKnowText = when (selectedWords) {
        5 -> stringResource(R.string.onboarding_words_fact_5)
        10 -> stringResource(R.string.onboarding_words_fact_10)
        15 -> stringResource(R.string.onboarding_words_fact_15)
        20 -> stringResource(R.string.onboarding_words_fact_20)
        else -> stringResource(R.string.onboarding_words_fact_25)
    }

    // While the ruler is dragged, the stats card scales up and tilts; on release it
    // settles back with a click.
    var isDragging by remember { mutableStateOf(false) }
    // Maps the 5..25 range onto 0..1, and the drag tilt becomes fraction × 8 − 4, giving −4° at 5,
    // 0° at 15 and +4° at 25.
    val swayFraction = ((currentWords - 5) / 20f).coerceIn(0f, 1f)
    val scale by animateFloatAsState(
        targetValue = if (isDragging) 1.05f else 1f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 380f),
        label = "card_scale"
    )
    val tilt by animateFloatAsState(
        targetValue = if (isDragging) (swayFraction * 8f - 4f) else 0f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 340f),
        label = "card_tilt"
    )
    // Remembering the previous drag state makes the click fire only on a true-to-false change, not
    // on first composition.
    val wasDragging = remember { mutableStateOf(false) }
    LaunchedEffect(isDragging) {
        if (wasDragging.value && !isDragging) BivrHaptics.onboardingClick(context)
        wasDragging.value = isDragging
    }

    val scope = rememberCoroutineScope()
    val outroStarted = remember { mutableStateOf(false) }
    // The morph starts at full severity with warmth and home-match at zero, and the outro drives
    // all three toward the next screen's look.
    val morphProgress = remember { Animatable(1f) }
    val morphWarmth = remember { Animatable(0f) }
    val morphHomeMatch = remember { Animatable(0f) }
    val titleOut = remember { mutableStateOf(false) }
    val navOut = remember { mutableStateOf(false) }
    val dropOut = remember { mutableStateOf(false) }
    val titleAlpha by animateFloatAsState(
        targetValue = if (titleOut.value) 0f else 1f, animationSpec = tween(260), label = "title_out"
    )
    val navAlpha by animateFloatAsState(
        targetValue = if (navOut.value) 0f else 1f, animationSpec = tween(220), label = "nav_out"
    )
    // The drop uses an ease-in curve over 560 ms, so the card and slider speed up as they fall
    // away.
    val dropFrac by animateFloatAsState(
        targetValue = if (dropOut.value) 1f else 0f,
        animationSpec = tween(560, easing = CubicBezierEasing(0.45f, 0f, 1f, 1f)),
        label = "drop_frac"
    )
    val density = LocalDensity.current
    // Screen height in pixels, so a dropFrac of 1 moves the card and slider a full screen down and
    // out of view.
    val screenH = LocalConfiguration.current
        .screenHeightDp.dp.let { with(density) { it.toPx() } }

    // Outro: fade the title, then the nav, drop the card and slider, morph the
    // backdrop down, then hand over to the next step. Runs only once.
    fun runOutro() {
        // The guard makes repeated taps start nothing new, and onBack checks the same flag so back
        // is ignored once the outro runs.
        if (outroStarted.value) return
        outroStarted.value = true
        // Timeline: the title fades at 0 ms, the nav at 220 ms and the drop starts at 420 ms. The
        // morph runs from 860 ms to 1860 ms, and the fades start at 1940 ms. onNext fires at about
        // 3440 ms, 1500 ms into the 1700 ms fades.
        scope.launch {
            BivrHaptics.tick(context)
            titleOut.value = true
            delay(220)
            BivrHaptics.onboardingClick(context)
            navOut.value = true

            delay(200)

            BivrHaptics.onboardingDrop(context)
            dropOut.value = true
            delay(440)
            BivrHaptics.onboardingMorphDown(context)
            // The warmth pulse runs alongside the 1000 ms morph, which is awaited before the
            // settle phase begins.
            launch { goalsStepMorphWarmthToOne(morphWarmth) }
            morphProgress.animateTo(
                0f,
                tween(
                    1000,
                    easing = FastOutSlowInEasing
                )
            )

            delay(80)
            BivrHaptics.onboardingMorph(context)
            val settleMs = 1700L
            launch { goalsStepMorphWarmthToZero(morphWarmth, settleMs) }
            launch { goalsStepMorphHomeMatchToOne(morphHomeMatch, settleMs) }
            launch { goalsStepMorphProgressToOne(morphProgress, settleMs) }
            delay(1500)
            onNext()
        }
    }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // All three backdrop inputs are lambdas over the Animatables, so the backdrop reads their
        // current values on every frame without this screen recomposing.
        MorphingBreathingBackdrop(
            progress = { morphProgress.value },
            warmth = { morphWarmth.value },
            homeMatch = { morphHomeMatch.value },
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = 80.dp)
                .alpha(contentAlpha),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Title fades out during the outro; layout stays in place.
            Box(
                modifier = Modifier.graphicsLayer { alpha = titleAlpha },
                contentAlignment = Alignment.TopStart,
            ) {
                OnboardingTitle(
                    title = stringResource(R.string.onboarding_goals_title),
                    subtitle = stringResource(R.string.onboarding_goals_subtitle)
                )
            }

            // Equal weights above and below the card keep it centred between the title and the
            // slider.
            Spacer(modifier = Modifier.weight(1f))

            WordCalculatorCard(
                monthlyWords = wordsPerMonth,
                perMonthLabel = stringResource(R.string.onboarding_words_per_month),
                factText = didYouKnowText,
                modifier = Modifier.graphicsLayer {
                    scaleX = scale
                    scaleY = scale
                    // The drag tilt is combined with up to 16° of extra rotation as the card
                    // drops.
                    rotationZ = tilt + dropFrac * 16f
                    translationY = dropFrac * screenH
                },
            )

            Spacer(modifier = Modifier.weight(1f))

            // The slider covers 5..25 in steps of 1 with major ticks every 5. The caller keeps the
            // value through onWordsChange, and drag state feeds the card's scale and tilt.
            RulerSlider(
                value = currentWords,
                onValueChange = onWordsChange,
                title = stringResource(R.string.onboarding_goals_words_per_day),
                min = 5,
                max = 25,
                step = 1,
                labelEvery = 5,
                modifier = Modifier
                    .padding(horizontal = 24.dp)
                    .padding(bottom = 116.dp) // clearance for the bottom nav
                    .graphicsLayer { translationY = dropFrac * screenH },
                onActiveChange = { isDragging = it },
            )

        }

        // The nav bar fades with navAlpha during the outro, and back only works before the outro
        // has started.
        OnboardingNavBar(
            continueText = stringResource(R.string.onboarding_goals_finish),
            onContinue = { runOutro() },
            onBack = { if (!outroStarted.value) { BivrHaptics.onboardingClick(context); onBack() } },
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .graphicsLayer { alpha = navAlpha }
        )
    }
}
