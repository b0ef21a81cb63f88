/*
 * Renders the home screen: a breathing backdrop, a header, a hero area that shows today's progress
 * over a pile of topic stickers, an endlessly looping tilted carousel of topic cards, and two
 * action buttons. The screen's data comes from HomeViewModel, which is refreshed once when the
 * screen enters composition. A sticker tap on a card records a placement in stuckStickers at once
 * and launches a StickerFlyer toward the matching spot in the hero box. The slug joins stuckSlugs
 * only when that flight reports arrival, so the sticker appears in the hero area only after it
 * lands. Two effects drop entries whose topics have disappeared.
 */
package io.evnonix.app.home

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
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
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import coil3.request.transformations
import io.evnonix.core.ui.organisms.FlyingStickerActor
import io.evnonix.core.ui.organisms.HomeBreathingBackdrop
import io.evnonix.core.ui.organisms.StickerFlyer
import io.evnonix.core.ui.organisms.StuckSticker
import io.evnonix.core.ui.organisms.computeStickerPlacement
import io.evnonix.core.ui.tokens.BivrPalette
import io.evnonix.core.ui.tokens.geistFontFamily
import io.evnonix.core.ui.tokens.shaders.StickerOutlineTransformation
import io.evnonix.app.R
import kotlin.random.Random
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.round
import kotlin.math.roundToInt
import kotlin.math.sign

@Composable
fun NewHomeScreen(
    onStartChallenge: () -> Unit,
    onStartReview: () -> Unit = {},
    onStartTopic: (String) -> Unit = {},
    onNavigateStake: () -> Unit = {},
    onNavigateAchievements: () -> Unit = {},
    onNavigateSettings: () -> Unit = {},
    pageIndicator: () -> Float = { 1f },
    viewModel: HomeViewModel = hiltViewModel(),
) {
    // Collected with lifecycle awareness, so every new state from the view model recomposes the
    // screen and collection pauses while the lifecycle is below started.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val density = LocalDensity.current
    val densityScale = density.density
    // The 3dp outline width in pixels is both the transformation argument and a remember key
    // below, so sticker requests are rebuilt when the density changes.
    val outlineWidthPx = with(density) { 3.dp.toPx() }

    // Keyed on Unit, so the refresh runs once per entry into composition and not on recomposition.
    LaunchedEffect(Unit) {
        viewModel.refresh()
    }

    // Both insets become plain dp values; the header spacer adds 16dp to the top inset and the
    // column adds 24dp to the bottom inset.
    val statusBarHeight = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    val navBarHeight = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()

    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(BivrPalette.surface)
    ) {
        // These holders are shared by the card tap callback, the hero box and the flyer overlay,
        // and last only while this composable stays in composition.
        val flyingStickers = remember { mutableStateListOf<StickerFlyer>() }
        // Each spawn posts and increments this counter, and its string form becomes the flyer id
        // used as the composition key, so ids never repeat within one composition.
        val nextFlyerId = remember { mutableLongStateOf(0L) }
        // Wall-clock time of the last accepted spawn, read by the 110 ms throttle in the tap
        // callback.
        val lastSpawnAt = remember { mutableLongStateOf(0L) }
        // Slugs in landing order; the hero box draws them in this order, so later entries sit on
        // top.
        val stuckSlugs = remember { mutableStateListOf<String>() }
        // Both stay at zero until the hero box is first laid out, and the tap callback and pruning
        // effect use that zero as a "not laid out yet" guard.
        var stickerBoxCenter by remember { mutableStateOf(Offset.Zero) }
        var stickerBoxSize by remember { mutableStateOf(IntSize.Zero) }
        // One placement per topic slug; a new tap on the same topic overwrites the earlier one.
        val stuckStickers = remember { mutableStateMapOf<String, StuckSticker>() }

        // Keying on flyingStickers.size reruns this whenever a flight is added or removed, so a
        // slug of a vanished topic survives until its last flyer has finished.
        LaunchedEffect(state.topics, flyingStickers.size) {
            // Drop stuck slugs of topics that are gone, unless their sticker is still in flight
            val topicSlugs = state.topics.map { it.slug }.toSet()
            val flyingSlugs = flyingStickers.map { it.slug }.toSet()
            stuckSlugs.removeAll { it !in topicSlugs && it !in flyingSlugs }
        }

        // Placements of removed topics are dropped without checking for flights; a flyer that
        // lands afterwards adds its slug, but nothing is drawn because no placement exists.
        LaunchedEffect(state.topics, stickerBoxSize, densityScale) {
            if (stickerBoxSize == IntSize.Zero) return@LaunchedEffect
            val topicSlugs = state.topics.map { it.slug }.toSet()
            stuckStickers.keys.filter { it !in topicSlugs }.forEach { stuckStickers.remove(it) }
        }

        // Declared first in the BoxWithConstraints, so it draws beneath the column, covering the
        // top 48% of the available height.
        HomeBreathingBackdrop(modifier = Modifier.fillMaxWidth().height(maxHeight * 0.48f))

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(bottom = navBarHeight + 24.dp),
        ) {
            // Header
            Spacer(modifier = Modifier.height(statusBarHeight + 16.dp))
            HomeHeader(
                state.unlockedAchievementsCount,
                onNavigateAchievements,
                onNavigateSettings,
                onNavigateStake,
            )

            // Hero Section: progress & stickers
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .onGloballyPositioned {
                        // The centre is in root coordinates, the same space as the flyer end
                        // position computed in the tap callback, and the size is in pixels.
                        stickerBoxCenter = it.boundsInRoot().center
                        stickerBoxSize = it.size
                    },
            ) {
                // Layered stuck stickers, positioned with the shared placement model.
                stuckSlugs.forEach { slug ->
                    val pos = stuckStickers[slug]
                    // A slug with no placement or no image URL is skipped without drawing
                    // anything.
                    val url = pos?.imageUrl
                    if (pos != null && url != null) {
                        // The request is cached per URL and outline width so recomposition reuses
                        // it; crossfade is off so a landed sticker appears at once.
                        val request = remember(url, outlineWidthPx) {
                            ImageRequest.Builder(context)
                                .data(url)
                                .crossfade(false)
                                .transformations(
                                    StickerOutlineTransformation(
                                        outlineWidthPx,
                                    ),
                                ).build()
                        }
                        // Every sticker is a 120dp box laid out at the centre of the hero box and
                        // moved only through graphicsLayer, so the layout and the centred progress
                        // text never shift.
                        AsyncImage(
                            model = request,
                            contentDescription = null,
                            modifier = Modifier
                                .size(120.dp)
                                .graphicsLayer {
                                    // Stored offsets are multiplied by the density, the same
                                    // conversion used for the flyer end position, so the drawn
                                    // sticker lines up with where its flight ended.
                                    translationX = pos.offsetX * densityScale
                                    translationY = pos.offsetY * densityScale
                                    rotationZ = pos.rotation
                                    scaleX = pos.scale
                                    scaleY = pos.scale
                                },
                            contentScale = ContentScale.Fit,
                        )
                    }
                }

                // Progress texts
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center,
                ) {
                    // This column comes after the stickers in the Box, so the progress text draws
                    // above them.
                    Text(
                        text = stringResource(R.string.home_tasks_today),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = geistFontFamily,
                        color = Color.Black.copy(alpha = 0.6f)
                    )
                    Text(
                        text = "${state.progressPercent}%",
                        fontSize = 64.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = geistFontFamily,
                        color = Color.Black,
                        textAlign = TextAlign.Center,
                        letterSpacing = (-2).sp
                    )
                }
            }

            // 3D Deck Section (carousel of topics)
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight(),
                contentAlignment = Alignment.Center
            ) {
                // The pager is only built when topics exist, which also keeps the modulo by
                // topics.size away from zero. The start page is the largest multiple of the topic
                // count at or below Int.MAX_VALUE / 2; with 5 topics, 1073741823 minus its
                // remainder 3 gives 1073741820, which maps to index 0. Because rememberPagerState
                // is created once, that page only takes effect the first time.
                if (state.topics.isNotEmpty()) {
                    // Infinite horizontal pager, starting at a page that maps to the first topic
                    val pagerState = rememberPagerState(
                        initialPage = Int.MAX_VALUE / 2 - (Int.MAX_VALUE / 2 % state.topics.size),
                        pageCount = { Int.MAX_VALUE }
                    )

                    // Soft, low-stiffness snapping spring
                    val flingBehavior = PagerDefaults.flingBehavior(
                        state = pagerState,
                        snapAnimationSpec = spring(
                            dampingRatio = Spring.DampingRatioLowBouncy,
                            stiffness = Spring.StiffnessVeryLow
                        )
                    )

                    // animateScrollToPage sets isScrollInProgress to true, which restarts the
                    // LaunchedEffect below and cancels its own coroutine, so the animation is
                    // launched in this composition scope to keep it running.
                    val coroutineScope = rememberCoroutineScope()
                    // Reading this in composition turns it into the effect key, so the snap check
                    // runs each time scrolling starts or stops.
                    val isScrolling = pagerState.isScrollInProgress

                    // Only acts once scrolling stops, correcting whatever fractional position the
                    // fling left behind.
                    LaunchedEffect(isScrolling) {
                        if (isScrolling) return@LaunchedEffect
                        val position = pagerState.currentPage + pagerState.currentPageOffsetFraction
                        val fraction = position - floor(position)
                        // True only when the fraction is under 0.125. At position 7.1 it is 0.4,
                        // which rounds to 0, so the pager jumps without animation. At 7.2 it is
                        // 0.8, which rounds to 1, so the pager animates to 7. At 7.9 it is 3.6, so
                        // the pager animates to 8.
                        val stickySnap = (fraction * 4).roundToInt() == 0
                        val nearest = round(position).toInt()

                        if (stickySnap) {
                            if (pagerState.currentPage != nearest) {
                                // When currentPage already equals nearest, no jump happens and any
                                // fraction under 0.125 stays in place.
                                pagerState.scrollToPage(nearest)
                            }
                        } else {
                            coroutineScope.launch { pagerState.animateScrollToPage(nearest) }
                        }
                    }

                    // Custom ease-out curve
                    val customEasing = remember { CubicBezierEasing(0.2f, 0.8f, 0.2f, 1f) }

                    // The 64dp side padding lets neighbouring cards show beside the centre card.
                    HorizontalPager(
                        state = pagerState,
                        contentPadding = PaddingValues(horizontal = 64.dp, vertical = 32.dp),
                        modifier = Modifier.fillMaxWidth().wrapContentHeight(),
                        flingBehavior = flingBehavior
                    ) { pageIndex ->
                        val realIndex = pageIndex % state.topics.size
                        // The page index wraps onto the topic list; with 5 topics, page 1073741822
                        // shows topic 2.
                        val topic = state.topics[realIndex]

                        // Signed distance of this page from the current scroll position
                        val pageOffset =
                            (pagerState.currentPage - pageIndex) + pagerState.currentPageOffsetFraction
                        // Pages left of the current one give a positive offset. One page away, the
                        // scale is 0.85, the alpha 0.9, the rotation 10 degrees and the dimFactor
                        // 0.4. At two or more pages these stop at 0.70, 0.80 and 0.60, while the
                        // rotation keeps growing.
                        val absOffset = abs(pageOffset)

                        // Softened scale spread so center and side cards feel numb and slow
                        val scale = 1f - (0.15f * absOffset).coerceAtMost(0.30f)
                        val alpha = 1f - (0.10f * absOffset).coerceAtMost(0.20f)
                        // A card on the left tilts by a negative angle, and one on the right by a
                        // positive angle.
                        val rotation = -pageOffset * 10f

                        // Passed to TopicCard3D as its last argument.
                        val dimFactor = (0.40f * absOffset).coerceIn(0f, 0.60f)

                        // The centre card gets 1, its neighbours 0 and cards farther away negative
                        // values, so the card nearest the centre always draws on top.
                        val cardModifier = Modifier
                            .zIndex(1f - absOffset)
                            .graphicsLayer {
                                this.scaleX = scale
                                this.scaleY = scale
                                this.alpha = alpha
                                this.rotationZ = rotation

                                // Eased progress minus linear progress is zero at t = 0 and t = 1
                                // and positive in between, so the extra drift shows only while a
                                // card is moving between slots.
                                val t = absOffset.coerceIn(0f, 1f)
                                // Eased minus linear position drives the extra sideways drift
                                val easedOffset = customEasing.transform(t) - t

                                // The first term moves a side card 40dp per page toward the
                                // centre, since a left card has a positive offset and moves right.
                                // The second term pushes it back outward by up to 60dp times the
                                // eased gap while it is mid-transition.
                                this.translationX = 40f * pageOffset * densityScale +
                                    -sign(pageOffset) * easedOffset * 60f * densityScale
                                // Side cards drop 20dp per page of distance.
                                this.translationY = absOffset * 20f * densityScale
                                // The camera distance scales with the density so rotation
                                // perspective looks the same across screens.
                                this.cameraDistance = densityScale * 12f
                            }

                        // Arguments are the topic, a toggle action, the sticker callback receiving
                        // an image URL and the imageCenter value, the transform modifier, and the
                        // dimFactor.
                        TopicCard3D(
                            topic,
                            { viewModel.toggleTopic(topic.slug) },
                            { stickerUrl, imageCenter ->
                                val now = System.currentTimeMillis()
                                // Spawn at most one sticker every 110 ms, once the sticker area is laid out
                                if (stickerUrl != null &&
                                    stickerBoxCenter != Offset.Zero &&
                                    now - lastSpawnAt.longValue >= 110L
                                ) {
                                    // The timestamp is recorded as soon as the guard passes, so
                                    // rapid taps within 110 ms are ignored even on different
                                    // cards.
                                    lastSpawnAt.longValue = now
                                    // All current placements are passed, including any earlier one
                                    // for this same topic, because the map entry is only replaced
                                    // afterwards.
                                    val rawSticker = computeStickerPlacement(
                                        topic.slug,
                                        stickerUrl,
                                        stickerBoxSize,
                                        stuckStickers.values.toList(),
                                        densityScale,
                                        true,
                                    )
                                    // The computed scale is replaced by a random value in [0.65,
                                    // 0.71).
                                    val placement = rawSticker.copy(scale = Random.nextFloat() * 0.06f + 0.65f)
                                    // Stored before the flight ends, so the next tap's placement
                                    // already sees this one, though it is not drawn until the slug
                                    // lands.
                                    stuckStickers[topic.slug] = placement
                                    // Converts the placement into root-space pixels by adding the
                                    // density-scaled offsets to the hero box centre.
                                    val endPosition = stickerBoxCenter +
                                        Offset(placement.offsetX * densityScale, placement.offsetY * densityScale)
                                    // Positional arguments follow the StickerFlyer constructor.
                                    // The random values drawn here lie in [0.7, 1.7), [-90, 90)
                                    // and [110, 200), and the final rotation and scale come from
                                    // the placement.
                                    flyingStickers.add(
                                        StickerFlyer(
                                            (nextFlyerId.longValue++).toString(),
                                            topic.slug,
                                            stickerUrl,
                                            imageCenter,
                                            Random.nextFloat() * 1f + 0.7f,
                                            (Random.nextFloat() - 0.5f) * 180f,
                                            placement.rotation,
                                            Random.nextFloat() * 90f + 110f,
                                            endPosition,
                                            placement.scale,
                                        ),
                                    )
                                }
                            },
                            cardModifier,
                            dimFactor,
                        )
                    }
                }
            }

            // Fixed gap between the carousel and the primary button.
            Spacer(modifier = Modifier.height(32.dp))

            // Bottom Primary Button (Start Challenge)
            Box(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The container colour is transparent and the padding is zero, so the rounded Ink
                // background from the modifier is what shows and the label centres across the full
                // 64dp height.
                Button(
                    onClick = onStartChallenge,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(64.dp)
                        .background(BivrPalette.ink, RoundedCornerShape(32.dp)),
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                    contentPadding = PaddingValues(0.dp)
                ) {
                    // The formatted string receives estimatedMinutes as its single argument.
                    Text(
                        text = stringResource(R.string.home_estimated_minutes, state.estimatedMinutes),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = geistFontFamily,
                        color = Color.White
                    )
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // Separate Stake Button
            Box(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // Uses the same callback as the header's stake action, so both lead to the same
                // destination.
                Button(
                    onClick = onNavigateStake,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp)
                        .background(BivrPalette.settingsPurple, RoundedCornerShape(28.dp)),
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                    contentPadding = PaddingValues(0.dp)
                ) {
                    StakeButtonLabel()
                }
            }
        }

        // Stickers in flight, drawn above the content
        flyingStickers.forEach { flyer ->
            key(flyer.id) {
                // Keying by flyer id keeps each actor's internal state tied to its own flyer when
                // earlier flyers leave the list. The first callback marks arrival and the second
                // removes the flyer; that removal changes the list size and reruns the slug
                // pruning effect.
                FlyingStickerActor(
                    flyer,
                    {
                        // Adding the slug is what makes the sticker appear in the hero box, using
                        // the placement stored when it was spawned.
                        stuckSlugs.remove(flyer.slug)
                        stuckSlugs.add(flyer.slug)
                    },
                    {
                        flyingStickers.remove(flyer)
                    }
                )
            }
        }
    }
}
