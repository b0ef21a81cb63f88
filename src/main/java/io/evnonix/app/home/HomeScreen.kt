package io.evnonix.app.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.util.lerp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import coil3.request.transformations
import io.evnonix.app.R
import io.evnonix.core.ui.atoms.BivrHeroButton
import io.evnonix.core.ui.atoms.PageDots
import io.evnonix.core.ui.organisms.HomeBreathingBackdrop
import io.evnonix.core.ui.tokens.BivrPalette
import io.evnonix.core.ui.tokens.geistFontFamily
import io.evnonix.core.ui.tokens.shaders.StickerOutlineTransformation
import kotlin.random.Random

/**
 * Spring progress value (0 to 1) at which a flying sticker counts as landed on the play pill and
 * bumps it; 0.78 fires the bump while the sticker is still closing in, not after it has settled.
 */
private const val ArrivalThreshold = 0.78f
/**
 * Minimum wall-clock gap between two flyer spawns; a tap that comes sooner still toggles its topic
 * but launches no flyer.
 */
private const val FlySpawnGapMs = 110L

/**
 * Home. A breathing-blob backdrop behind the content. Two states, one screen: when play
 * is available the topic grid toggles the daily selection; otherwise the non-base topics
 * can be played directly.
 */
@Composable
fun HomeScreen(
    onStartChallenge: () -> Unit,
    onStartReview: () -> Unit = {},
    onStartTopic: (String) -> Unit = {},
    onNavigateAchievements: () -> Unit = {},
    onNavigateSettings: () -> Unit = {},
    onNavigateStake: () -> Unit = {},
    /** 0..2: three global-nav pages. Home is the landing page → 1f. */
    pageIndicator: () -> Float = { 1f },
    viewModel: HomeViewModel = hiltViewModel(),
) {
    // Lifecycle-aware collection of the view model's state; every branch below (canPlay,
    // canReview, topics, progress) reads from this one snapshot.
    val state by viewModel.state.collectAsStateWithLifecycle()

    // Refresh on every Home entry.
    LaunchedEffect(Unit) { viewModel.refresh() }

    // Edge-to-edge: top padding clears the status bar; the backdrop goes behind it.
    val statusBarTop = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    // Bottom inset clears the always-visible nav bar so no tile hides under it.
    val navBarBottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()

    // BoxWithConstraints supplies maxHeight for sizing the backdrop. Its children are drawn in
    // order, so the flyers emitted after the Column render above the grid and the pill.
    BoxWithConstraints(modifier = Modifier.fillMaxSize().background(BivrPalette.surface)) {
        // The play pill's on-screen center — the fly-to target, captured on layout.
        val playCenter = remember { mutableStateOf(Offset.Zero) }
        // Live list of stickers in flight. Adding one composes a new FlyingSticker, and each flyer
        // removes itself through onFinished, so the list only holds flights that are still
        // running.
        val flyers = remember { mutableStateListOf<Flyer>() }
        // Monotonic counter for flyer ids, so two flights never share a composition key, even when
        // one sticker is launched twice in a row.
        val seq = remember { mutableLongStateOf(0L) }
        // Arrival counter. PlayPill restarts its bump whenever this value changes, and it ignores
        // 0, so the pill does not bump on first display.
        val landPulse = remember { mutableIntStateOf(0) }
        // Throttle: a new flyer max every ~110ms so a fast tap spray never spawns a
        // burst of simultaneous animators.
        val lastFlyMs = remember { mutableLongStateOf(0L) }

        // Breathing-blob shader behind the content: ~48% of the viewport.
        HomeBreathingBackdrop(
            Modifier
                .fillMaxWidth()
                .height(maxHeight * 0.48f),
        )

        // Outer column, bottom-padded by the nav-bar inset plus 24dp. The header block comes
        // first, then the heading and the grid; the flyers are drawn outside it, in the enclosing
        // box.
        Column(
            modifier = Modifier
                .fillMaxSize()
                // Catch-all: taps not already claimed by a deeper clickable land here.
                .pointerInput(Unit) {
                    detectTapGestures(onTap = {})
                }
                .padding(bottom = navBarBottom + 24.dp),
        ) {
            Column(modifier = Modifier.fillMaxWidth()) {
                Spacer(Modifier.height(statusBarTop + 16.dp))

                HomeHeader(
                    starCount = state.unlockedAchievementsCount,
                    onNavigateAchievements = onNavigateAchievements,
                    onNavigateSettings = onNavigateSettings,
                    onNavigateStake = onNavigateStake,
                )

                // Gap: the streak row → the big hero.
                Spacer(Modifier.height(24.dp))

                // onStart commits the current selection in the view model before calling
                // onStartChallenge, so the selection is already stored when the challenge screen
                // opens.
                ChallengeBlock(
                    progressPercent = state.progressPercent,
                    minutes = state.estimatedMinutes,
                    canPlay = state.canPlay,
                    canReview = state.canReview,
                    onPlayPositioned = { playCenter.value = it },
                    landPulse = landPulse.intValue,
                    onStart = {
                        viewModel.commitSelection()
                        onStartChallenge()
                    },
                    onReview = onStartReview,
                )

                // Gap: the hero → the page-indicator pill.
                Spacer(Modifier.height(20.dp))

                // Page indicator dots — 3 pages, driven by [pageIndicator].
                // The page indicator: translucent "liquid glass" — not frosted. A thin
                // bright border (glass edge) over a faint tint, so the dots float without
                // a hazy rectangle behind them.
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .clip(CircleShape)
                        .background(Color.White.copy(alpha = 0.25f))
                        .border(1.dp, Color.White.copy(alpha = 0.45f), CircleShape)
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                ) {
                    PageDots(count = 3, position = pageIndicator)
                }

                Spacer(Modifier.height(10.dp))
            }

            Spacer(Modifier.height(8.dp))

            // The hero minute-button leads, a short heading introduces the topics, then
            // the grid. The heading text switches with canPlay.
            Text(
                text = stringResource(
                    if (state.canPlay) R.string.home_add_to_task else R.string.home_quick_topics,
                ),
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                color = Color.Black,
                fontFamily = geistFontFamily,
                fontWeight = FontWeight.SemiBold,
                fontSize = 20.sp,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(16.dp))

            // canPlay picks between two grids. With play available, taps toggle topics in the
            // daily selection and may launch flyers. Without it, the non-base topics are listed
            // and a tap opens that topic through onStartTopic.
            if (state.canPlay) {
                TopicGrid(
                    topics = state.topics,
                    onToggle = viewModel::toggleTopic,
                    onAddFly = { imageUrl, origin ->
                        // Spawn only when the target is known AND the throttle allows;
                        // otherwise the tap still toggles (silently) — never spams.
                        val now = System.currentTimeMillis()
                        if (imageUrl != null &&
                            playCenter.value != Offset.Zero &&
                            now - lastFlyMs.longValue >= FlySpawnGapMs
                        ) {
                            // Throttle example: taps at 0, 50 and 120 ms after a spawn give one
                            // flyer at 0, none at 50 (50 < 110) and another at 120. The very first
                            // tap always passes, because lastFlyMs starts at 0 and the current
                            // time is far larger.
                            lastFlyMs.longValue = now
                            // Reads and advances the sequence, so this flyer gets the current id
                            // and the next one gets id + 1.
                            val id = seq.longValue
                            seq.longValue = id + 1
                            // The last four arguments are random per flight, in the ranges
                            // 0.7–1.7, −90–90, −45–45 and 110–200, so no two stickers fly exactly
                            // the same path.
                            flyers.add(
                                Flyer(
                                    id,
                                    imageUrl,
                                    origin,
                                    Random.nextFloat() * 1.0f + 0.7f,
                                    (Random.nextFloat() - 0.5f) * 2f * 90f,
                                    (Random.nextFloat() - 0.5f) * 2f * 45f,
                                    Random.nextFloat() * 90f + 110f,
                                ),
                            )
                        }
                    },
                )
            } else {
                // Base topics are dropped here, so only the non-base topics can be started
                // directly.
                PlayTopicGrid(topics = state.topics.filter { !it.isBase }, onPlay = onStartTopic)
            }
        }

        // One flyer per arrival; each animates + self-removes against the live target
        // (so layout shifts are tracked). An arrival that never crosses the threshold
        // still pulses + reaps on finish — no leak, no lost pulse.
        flyers.forEach { flyer ->
            key(flyer.id) {
                // Every flyer gets the current playCenter on each recomposition, so if the pill
                // moves mid-flight the curve's end point follows it. The list is removed from by
                // object, through the flyer captured in this loop.
                FlyingSticker(
                    flyer = flyer,
                    target = playCenter.value,
                    onArrived = { landPulse.intValue++ },
                    onFinished = { flyers.remove(flyer) },
                )
            }
        }
    }
}

/** "Today's task" + completion % + the play pill. */
@Composable
private fun ChallengeBlock(
    progressPercent: Int,
    minutes: Int,
    canPlay: Boolean,
    canReview: Boolean,
    onPlayPositioned: (Offset) -> Unit,
    landPulse: Int,
    onStart: () -> Unit,
    onReview: () -> Unit,
) {

    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.home_today_task),
            color = Color.Black.copy(alpha = 0.6f),
            fontFamily = geistFontFamily,
            fontSize = 16.sp,
        )
        Spacer(Modifier.height(8.dp))
        // Big, airy: larger % with `%` inline.
        Text(
            text = stringResource(R.string.home_completed_percent, progressPercent),
            color = Color.Black,
            fontFamily = geistFontFamily,
            fontWeight = FontWeight.SemiBold,
            fontSize = 40.sp,
            letterSpacing = (-0.8).sp,
            textAlign = TextAlign.Center,
        )

        Spacer(Modifier.height(40.dp))

        PlayPill(
            text = if (progressPercent == 100) {
                stringResource(R.string.home_play_completed)
            } else {
                // minutes is passed twice: once to choose the plural form and once as the format
                // argument, so 1 and 5 get their own grammatical forms.
                pluralStringResource(R.plurals.minutes, minutes, minutes)
            },
            enabled = canPlay,
            onClick = onStart,
            landPulse = landPulse,
            modifier = Modifier.onGloballyPositioned { onPlayPositioned(it.boundsInRoot().center) },
        )

        // Fixed-height slot under the CTA: the replay action exists only when the
        // task can't be played AND a previous session exists, but the layout — and so
        // the pill above — never shifts.
        Spacer(Modifier.height(12.dp))
        Box(
            modifier = Modifier.height(ReplaySlotHeight),
            contentAlignment = Alignment.TopCenter,
        ) {
            // Replay shows only when play is blocked and a past session exists. Otherwise the 40dp
            // box stays empty but still takes up its height.
            if (!canPlay && canReview) {
                ReplayTextButton(onClick = onReview)
            }
        }
    }
}

/**
 * Height of the slot below the play pill; it stays fixed whether the replay button is shown or
 * not.
 */
private val ReplaySlotHeight = 40.dp

/** "See previous session" — a compact text button: round, bare; hit area = the pill,
 *  no background. */
@Composable
private fun ReplayTextButton(onClick: () -> Unit, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier
            .clip(CircleShape)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Filled.Refresh,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = BivrPalette.ink,
        )
        Spacer(Modifier.width(6.dp))
        Text(
            text = stringResource(R.string.home_replay_label),
            color = BivrPalette.ink,
            fontFamily = geistFontFamily,
            fontWeight = FontWeight.SemiBold,
            fontSize = 16.sp,
        )
    }
}

/** Play CTA — dark and pill-shaped. Each arriving sticker bumps [landPulse]; the pill
 *  responds with a scale bump spring. */
@Composable
private fun PlayPill(
    text: String,
    enabled: Boolean,
    onClick: () -> Unit,
    landPulse: Int,
    modifier: Modifier = Modifier,
) {
    // Scale factor for the pill's bump. It rests at 1 and is driven only by the effect below.
    val bump = remember { Animatable(1f) }
    // Keyed on landPulse, so each new arrival cancels any running bump and starts a fresh one from
    // 1.07, rather than stacking animations.
    LaunchedEffect(landPulse) {
        if (landPulse <= 0) return@LaunchedEffect
        bump.snapTo(1.07f)
        // A damping ratio of 0.45 is underdamped, so the scale dips below 1 and wobbles before it
        // settles, which gives the landing its rubbery feel.
        bump.animateTo(1f, spring(dampingRatio = 0.45f, stiffness = 550f))
    }
    BivrHeroButton(
        onClick = onClick,
        modifier = modifier
            .graphicsLayer { scaleX = bump.value; scaleY = bump.value }
            .height(64.dp),
        enabled = enabled,
        shape = CircleShape,
        containerColor = BivrPalette.ink,
        contentPadding = PaddingValues(horizontal = 52.dp),
    ) {
        Icon(
            imageVector = Icons.Filled.PlayArrow,
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = Color.White,
        )
        Spacer(Modifier.width(10.dp))
        Text(
            text = text,
            color = Color.White,
            fontFamily = geistFontFamily,
            fontWeight = FontWeight.SemiBold,
            fontSize = 18.sp,
        )
    }
}

// Two-column grid of topics to play directly. Tap starts the topic.
@Composable
private fun PlayTopicGrid(
    topics: List<TopicCard>,
    onPlay: (String) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // chunked(2) makes rows of two; 5 topics give rows of 2, 2 and 1, and the spacer below
        // keeps the last card at half width.
        topics.chunked(2).forEach { pair ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Both cards in a row have weight 1, so they share the width minus the 16dp gap
                // equally.
                pair.forEach { topic ->
                    TopicPlayCard(
                        title = topic.title,
                        imageUrl = topic.exampleImageUrl,
                        minutes = topic.minutes,
                        scheme = topic.scheme,
                        onPlay = { onPlay(topic.slug) },
                        modifier = Modifier.weight(1f),
                    )
                }
                if (pair.size == 1) Spacer(Modifier.weight(1f)) // keep a lone card at ½ width
            }
        }
    }
}

// Two-column grid of the user's topics. Tap toggles the daily-task selection; an add
// also reports the card's sticker for the fly-to-pill animation.
@Composable
private fun TopicGrid(
    topics: List<TopicCard>,
    onToggle: (String) -> Unit,
    onAddFly: (String?, Offset) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Same row layout as PlayTopicGrid, but a tap toggles selection instead of starting the
        // topic.
        topics.chunked(2).forEach { pair ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top,
            ) {
                pair.forEach { topic ->
                    TopicCardView(
                        topic = topic,
                        onToggle = { onToggle(topic.slug) },
                        onAdd = { origin -> onAddFly(topic.exampleImageUrl, origin) },
                        modifier = Modifier.weight(1f),
                    )
                }
                if (pair.size == 1) Spacer(Modifier.weight(1f)) // keep a lone card at ½ width
            }
        }
    }
}

/**
 * Layout size of the flying sticker before scaling; at a density of 2.75 this is 330px, which is
 * also the unit for the arc lift.
 */
private val FlyingStickerSize = 120.dp
/**
 * Outline width in dp, converted to px for StickerOutlineTransformation.
 */
private val FlyingStickerOutline = 5.dp

/** One adding sticker. Runs a physical spring while following the live [target]; when
 *  the spring crosses [ArrivalThreshold] it fires [onArrived] (the pill bump) once, so
 *  each arrival bumps the pill exactly once.
 *  Position follows a quadratic Bézier — start → lateral-offset control (arc) →
 *  moving target — with the spring value `t` as the curve parameter, while scale and
 *  rotation shrink/spin it. */
@Composable
private fun FlyingSticker(
    flyer: Flyer,
    target: Offset,
    onArrived: () -> Unit,
    onFinished: () -> Unit,
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    val sizePx = with(density) { FlyingStickerSize.toPx() }
    val outlinePx = with(density) { FlyingStickerOutline.toPx() }
    // Remembered per flyer id, so each flight keeps its own progress when other flyers are added
    // to or removed from the list.
    val progress = remember(flyer.id) { Animatable(0f) }
    LaunchedEffect(flyer.id) {
        var arrived = false
        // The block runs on every animation frame with the current value. The local arrived flag
        // guarantees a single onArrived even if the underdamped spring (ratio 0.82) passes 0.78
        // and swings back across it.
        progress.animateTo(1f, spring(dampingRatio = 0.82f, stiffness = flyer.stiffness)) {
            // value can overshoot ≥1 on underdamped springs — arrive exactly once.
            if (!arrived && value >= ArrivalThreshold) {
                arrived = true
                onArrived()
            }
        }
        // Never crossed the threshold: still pulse, so nothing flies in and vanishes
        // silently.
        if (!arrived) onArrived()
        // Runs only after the spring has fully settled, so the flyer stays in the list (and on
        // screen) until the end of its motion.
        onFinished()
    }
    // Overshoot past 1 is clamped, so the curve never goes beyond the target, scale never falls
    // below 0.22 and alpha never goes negative; a raw value of 1.03 gives t = 1.
    val t = progress.value.coerceIn(0f, 1f)

    // Quadratic Bézier with the arc control point pushed sideways by flyer.lateral.
    val cx = (flyer.start.x + target.x) / 2f + flyer.lateral
    // Smaller y is higher on screen, so the control point sits above the higher endpoint by
    // arcLift sticker sizes: with target.y 300, a size of 330px and arcLift 1.0, cy = −30, which
    // bends the path upward.
    val cy = minOf(flyer.start.y, target.y) - sizePx * flyer.arcLift
    // For the example points at t = 0.5 the weights are 0.25, 0.5 and 0.25, so pos = (50 + 200 +
    // 135, 225 − 15 + 75) = (385, 285).
    val pos = quadraticBezier(flyer.start, Offset(cx, cy), target, t)

    // Shrinks linearly from full size to 22%; at t = 0.5 the scale is 0.61.
    val scale = lerp(1f, 0.22f, t)
    // Fades only in the last slice of the flight (t 0.8→1), so the sticker doesn't vanish in mid-air long before the pill.
    val alpha = if (t < 0.8f) 1f else lerp(1f, 0f, (t - 0.8f) / 0.2f)
    // Crossfade is off, so the sticker appears at once instead of fading in during a flight that
    // lasts well under a second.
    val request = ImageRequest.Builder(context)
        .data(flyer.imageUrl)
        .crossfade(false)
        .transformations(StickerOutlineTransformation(outlinePx))
        .build()
    AsyncImage(
        model = request,
        contentDescription = null,
        contentScale = ContentScale.Fit,
        modifier = Modifier
            .size(FlyingStickerSize)
            .graphicsLayer {
                // pos is the point the sticker's center should occupy, so half the size is
                // subtracted from the top-left translation. Scale and rotation pivot on the
                // layer's center, so the center stays on the curve as the sticker shrinks.
                translationX = pos.x - sizePx / 2f
                translationY = pos.y - sizePx / 2f
                scaleX = scale
                scaleY = scale
                // Spins from 0 to spinDeg in step with the flight; a negative spinDeg turns it the
                // other way.
                rotationZ = lerp(0f, flyer.spinDeg, t)
                this.alpha = alpha
            },
    )
}

/**
 * Standard quadratic Bézier, u²·p0 + 2ut·p1 + t²·p2. It returns p0 at t = 0 and p2 at t = 1, and
 * p1 pulls the path toward it without being reached.
 */
private fun quadraticBezier(p0: Offset, p1: Offset, p2: Offset, t: Float): Offset {
    val u = 1f - t
    return Offset(
        u * u * p0.x + 2f * u * t * p1.x + t * t * p2.x,
        u * u * p0.y + 2f * u * t * p1.y + t * t * p2.y,
    )
}
