/*
 * Holds the app's top-level navigation and the overlays drawn above it. A single `screen` state
 * picks onboarding, the home pager, the mini-game or the stake screen, and AnimatedContent
 * animates each change. Three Hilt view models supply state, and stake events drive confetti,
 * notifications and the start of a game held behind the gate sheet. HomePager moves one Animatable
 * offset with drags and settles to place the achievements and settings panels and to blur and dim
 * home. It reports back whether a panel is open, and MainScreen uses that to set the system bar
 * appearance and to suppress notifications. stakeNotice turns each stake event into a title and
 * body for the notification overlay.
 */
package io.evnonix.app

import android.content.Context
import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.BlurEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.evnonix.app.achievements.AchievementsScreen
import io.evnonix.app.home.HomeScreen
import io.evnonix.app.home.NewHomeScreen
import io.evnonix.app.minigame.MiniGameScreen
import io.evnonix.app.notification.AppReviewBannerOverlay
import io.evnonix.app.notification.NotificationViewModel
import io.evnonix.app.notification.SystemNotifier
import io.evnonix.app.notification.reminders.inAppLanguage
import io.evnonix.app.onboarding.OnboardingScreen
import io.evnonix.app.settings.SettingsScreen
import io.evnonix.app.settings.SettingsViewModel
import io.evnonix.app.stake.SprintResultScreen
import io.evnonix.app.stake.StakeAction
import io.evnonix.app.stake.StakeActions
import io.evnonix.app.stake.StakeEvent
import io.evnonix.app.stake.StakeGateSheet
import io.evnonix.app.stake.StakeScreen
import io.evnonix.app.stake.StakeViewModel
import io.evnonix.app.stake.gnot
import io.evnonix.core.ui.organisms.ConfettiOverlay
import io.evnonix.core.ui.organisms.NotificationOverlay
import io.evnonix.core.ui.tokens.feedback.BivrHaptics
import kotlin.math.abs
import kotlinx.coroutines.launch

/**
 * Length of the fades that go with the slide into and out of the game screen; the other screen
 * transitions use their own durations.
 */
private const val FADE_MS = 200

@Composable
fun MainScreen() {
    // Each view model comes from hiltViewModel, so it is scoped to the nearest ViewModelStoreOwner
    // and survives recomposition. MainScreen only reads their flows and calls their methods.
    val notificationViewModel: NotificationViewModel = hiltViewModel()
    val settingsViewModel: SettingsViewModel = hiltViewModel()
    val stakeViewModel: StakeViewModel = hiltViewModel()
    val onboardingCompleted by settingsViewModel.onboardingCompleted.collectAsStateWithLifecycle()
    val stake by stakeViewModel.state.collectAsStateWithLifecycle()
    // The onboarding flag decides the start screen and resets it whenever
    // the flag changes.
    var screen by remember(onboardingCompleted) {
        mutableStateOf(if (onboardingCompleted) AppScreen.Home else AppScreen.Onboarding)
    }
    // Which game the Game screen plays. It stays Daily until requestPlay, closeStakeSheet, a
    // Joined event or the stake screen's check-in changes it.
    var gameLaunch by remember { mutableStateOf<GameLaunch>(GameLaunch.Daily) }
    // A launch held back while the gate sheet shows. Being non-null is enough to show the sheet,
    // in demo-only mode unless showStakeSheet is also true.
    var pendingGamePlay by remember { mutableStateOf<GameLaunch?>(null) }
    // Set only by the stake screen's join action. It opens the gate sheet with demoOnly false.
    var showStakeSheet by remember { mutableStateOf(false) }
    // Passed to ConfettiOverlay as its seed, so each Joined event gives the overlay a new value.
    var confettiBurst by remember { mutableIntStateOf(0) }
    // True while a home pager panel is open.
    var homePanelOpen by remember { mutableStateOf(false) }

    // Refresh the stake state when Home or Stake shows; Home also sends any
    // pending lesson.
    LaunchedEffect(screen) {
        // The effect is keyed on screen, so this runs on the first composition and again on every
        // screen change.
        if (screen == AppScreen.Stake || screen == AppScreen.Home) {
            stakeViewModel.refresh()
        }
        if (screen == AppScreen.Home) stakeViewModel.sendPendingLesson()
    }

    val context = LocalContext.current
    // Keyed on Unit, the collector starts once and runs for as long as MainScreen stays composed.
    // Every event, Joined or not, also ends up as a notification.
    LaunchedEffect(Unit) {
        stakeViewModel.events.collect { event ->
            if (event is StakeEvent.Joined) {
                confettiBurst++
                // A game waiting behind the gate sheet starts once joined.
                val launch = pendingGamePlay
                // Clearing both flags hides the gate sheet, whose condition reads them, in the
                // same step that switches to the game.
                pendingGamePlay = null
                showStakeSheet = false
                if (launch != null) {
                    gameLaunch = launch
                    screen = AppScreen.Game
                }
            }
            // The when in stakeNotice is an expression, so it must cover every event type, and
            // every event yields a pair.
            val (title, body) = stakeNotice(context, event)
            // Joined, Claimed and CheckedIn are pushed as successes; Quit and Sent are pushed with
            // success false.
            notificationViewModel.push(
                title = title,
                body = body,
                success = event is StakeEvent.Joined || event is StakeEvent.Claimed ||
                    event is StakeEvent.CheckedIn,
            )
        }
    }

    // Deep link to the stake screen: route to it once, then clear the action.
    val activity = LocalActivity.current as? MainActivity
    // Reading the action during composition makes it the effect key, so the effect reruns whenever
    // the action changes.
    val deepLinkAction = activity?.intent?.action
    LaunchedEffect(deepLinkAction) {
        // Setting the action to null changes the key on the next composition. The effect then
        // reruns, finds no match and does nothing, so each intent routes to Stake only once.
        if (activity?.intent?.action == SystemNotifier.ACTION_OPEN_STAKE) {
            screen = AppScreen.Stake
            activity?.intent?.action = null
        }
    }

    // Chooses between NewHomeScreen and HomeScreen inside HomePager.
    val useNewHomeDesign by settingsViewModel.useNewHomeDesign.collectAsStateWithLifecycle()
    val notification by notificationViewModel.currentNotification.collectAsStateWithLifecycle()

    // Light system bar icons everywhere except while a home panel is open.
    val panelOpenOnHome = screen == AppScreen.Home && homePanelOpen
    // Applied on every composition.
    val barView = LocalView.current
    // SideEffect runs after every successful composition. Both flags are the negation of
    // panelOpenOnHome, so they flip together when a panel opens or closes on Home. If the activity is
    // not a MainActivity, nothing is set.
    SideEffect {
        (activity?.window)?.let { window ->
            val controller = WindowCompat.getInsetsController(window, barView)
            controller.isAppearanceLightStatusBars = !panelOpenOnHome
            controller.isAppearanceLightNavigationBars = !panelOpenOnHome
        }
    }

    // Ask for the notification permission once on Android 13+; the answer
    // is not used here.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // The launcher is registered inside the SDK branch. That branch depends only on the
        // device's API level, so the composition keeps the same shape on a given device.
        val notificationPermissionLauncher = androidx.activity.compose.rememberLauncherForActivityResult(
            androidx.activity.result.contract.ActivityResultContracts
                .RequestPermission(),
        ) { }
        // This runs each time MainScreen enters composition, and it launches the request only
        // while the permission is not granted.
        LaunchedEffect(Unit) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(
                    context,
                    android.Manifest.permission
                        .POST_NOTIFICATIONS,
                ) !=
                android.content.pm.PackageManager.PERMISSION_GRANTED
            ) {
                notificationPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    // Shared game launch: while a stake is on offer the gate sheet comes
    // first, otherwise the game starts straight away.
    fun requestPlay(launch: GameLaunch) {
        // Example: with offersStake true, tapping the daily challenge stores Daily in
        // pendingGamePlay and shows the gate sheet in demo-only mode. The game starts later, from
        // closeStakeSheet or from a Joined event.
        if (stake.offersStake) {
            pendingGamePlay = launch
        } else {
            gameLaunch = launch
            screen = AppScreen.Game
        }
    }
    // Does the same as the Joined path but without confetti. If the sheet was opened only from the
    // stake screen, there is no pending launch and it just hides the sheet.
    fun closeStakeSheet() {
        val launch = pendingGamePlay
        pendingGamePlay = null
        showStakeSheet = false
        if (launch != null) {
            gameLaunch = launch
            screen = AppScreen.Game
        }
    }

    // Children draw in order: screens at the bottom, then the gate sheet, the sprint result,
    // notifications and confetti, with the review banner on top.
    Box(Modifier.fillMaxSize()) {
        // SizeTransform with clip false lets the sliding game screen draw outside the bounds of
        // the container while it resizes.
        AnimatedContent(
            targetState = screen,
            transitionSpec = {
                val slideInSpring = spring<IntOffset>(dampingRatio = 0.82f, stiffness = 400f)
                val slideOutSpring = spring<IntOffset>(dampingRatio = 1f, stiffness = 400f)
                when {
                    // The lambda returns the full height, so the game enters from one screen
                    // height below and slides up while the outgoing screen only fades.
                    targetState == AppScreen.Game -> {
                        (
                            slideInVertically(animationSpec = slideInSpring) { it }
                                + fadeIn(tween(FADE_MS))
                            ) togetherWith fadeOut(tween(FADE_MS))
                    }
                    // This mirrors the opening transition: the game slides down by its full height
                    // while the screen underneath fades in.
                    initialState == AppScreen.Game -> {
                        fadeIn(tween(FADE_MS)) togetherWith
                            (
                                slideOutVertically(animationSpec = slideOutSpring) { it }
                                    + fadeOut(tween(FADE_MS))
                                )
                    }
                    // The incoming screen fades in over 560 ms. The outgoing fade starts at 420 ms
                    // and ends at 740 ms.
                    initialState == AppScreen.Onboarding -> {
                        // Outgoing onboarding stays visible a while before
                        // it fades out.
                        fadeIn(tween(560)) togetherWith fadeOut(tween(320, delayMillis = 420))
                    }
                    else -> {
                        // All other changes, such as Home to Stake, cross-fade over 220 ms.
                        fadeIn(tween(220)) togetherWith fadeOut(tween(220))
                    }
                }.using(SizeTransform(clip = false))
            },
            label = "screen",
        ) { target ->
            when (target) {
                // Setting the flag recreates the remembered screen state with Home as the start,
                // which is how the screen leaves onboarding.
                AppScreen.Onboarding -> {
                    OnboardingScreen(
                        // Setting the flag moves the screen on to Home.
                        onComplete = {
                            settingsViewModel.setOnboardingCompleted(true)
                        },
                    )
                }
                AppScreen.Home -> {
                    HomePager(
                        onStartChallenge = { requestPlay(GameLaunch.Daily) },
                        onStartReview = { requestPlay(GameLaunch.Review) },
                        onStartTopic = { slug -> requestPlay(GameLaunch.Topic(slug)) },
                        onNavigateStake = { screen = AppScreen.Stake },
                        onPanelActiveChange = { homePanelOpen = it },
                        useNewHomeDesign = useNewHomeDesign,
                    )
                }
                AppScreen.Game -> {
                    // This handler exists only while the Game content is composed, and back from a
                    // game always returns to Home.
                    BackHandler { screen = AppScreen.Home }
                    MiniGameScreen(
                        launch = gameLaunch,
                        contentPadding = PaddingValues(0.dp),
                        onBack = { screen = AppScreen.Home },
                    )
                }
                // onCheckIn goes straight to the game with CheckIn and skips requestPlay, so it
                // never goes through the gate sheet.
                AppScreen.Stake -> {
                    BackHandler { screen = AppScreen.Home }
                    StakeScreen(
                        state = stake,
                        actions = StakeActions(
                            createWallet = stakeViewModel::createWallet,
                            refresh = stakeViewModel::refresh,
                            stake = { showStakeSheet = true },
                            learn = {
                                gameLaunch = GameLaunch.CheckIn
                                screen = AppScreen.Game
                            },
                            checkIn = stakeViewModel::checkInNow,
                            sendPendingLesson = stakeViewModel::sendPendingLesson,
                            quit = stakeViewModel::quit,
                            claim = stakeViewModel::claim,
                            withdraw = stakeViewModel::withdraw,
                            close = { screen = AppScreen.Home },
                        ),
                    )
                }
            }
        }

        // The rules come first only when a pending game alone opened the sheet. onSetUpWallet drops
        // the pending game and opens the stake screen. onSkip calls skipGate when a game is pending
        // and then starts that game through closeStakeSheet.
        if (pendingGamePlay != null || showStakeSheet) {
            StakeGateSheet(
                state = stake,
                showRulesFirst = !showStakeSheet,
                onPlan = stakeViewModel::setPlan,
                onStake = stakeViewModel::join,
                onSetUpWallet = {
                    pendingGamePlay = null
                    showStakeSheet = false
                    screen = AppScreen.Stake
                },
                onSkip = {
                    if (pendingGamePlay != null) {
                        // Dismissing with a game pending skips the gate.
                        stakeViewModel.skipGate()
                    }
                    closeStakeSheet()
                },
            )
        }
        // Shown above every screen whenever the stake state holds a result. It shows claiming
        // progress while busy is Claiming and is hidden again by dismissResult clearing the
        // result.
        stake.result?.let { result ->
            SprintResultScreen(
                result = result,
                claiming = stake.busy == StakeAction.Claiming,
                error = stake.error,
                onClaim = stakeViewModel::claim,
                onDone = stakeViewModel::dismissResult,
            )
        }

        // Notifications are suppressed while a home panel is open.
        NotificationOverlay(
            notification = notification.takeUnless { panelOpenOnHome },
            isDarkScreen = panelOpenOnHome,
            onDismiss = notificationViewModel::dismiss,
        )

        // Full-screen celebration.
        ConfettiOverlay(trigger = confettiBurst, modifier = Modifier.fillMaxSize())

        // Review banner: opens the store listing, or the web page when no
        // store app handles it.
        val showReviewBanner by notificationViewModel.showReviewBanner.collectAsStateWithLifecycle()
        // markReviewed runs before either activity starts. The https fallback is used only when
        // resolveActivity finds no handler for the market URI.
        if (showReviewBanner) {
            AppReviewBannerOverlay(
                onDismiss = notificationViewModel::dismissReview,
                onRateClicked = {
                    notificationViewModel.markReviewed()
                    val pkg = context.packageName
                    val market =
                        android.content.Intent(
                            android.content.Intent.ACTION_VIEW,
                            android.net.Uri.parse("market://details?id=$pkg"),
                        )
                    if (market.resolveActivity(context.packageManager) != null) {
                        context.startActivity(market)
                    } else {
                        context.startActivity(
                            android.content.Intent(
                                android.content.Intent.ACTION_VIEW,
                                android.net.Uri.parse(
                                    "https://play.google.com/store/apps/details?id=$pkg",
                                ),
                            ),
                        )
                    }
                },
            )
        }
    }
}

// Horizontal pager around home: achievements slide in from the left,
// settings from the right. Home blurs and dims as a panel covers it.
private const val FlingVelocity = 400f
// Blur radius and dim alpha when a panel is fully open.
private val MaxSwipeBlur = 30.dp
/**
 * With a value of 1, a fully open panel covers home with an opaque black rect.
 */
private const val MaxSwipeDim = 1f

/**
 * A positive offset reveals achievements from the left and a negative one reveals settings from
 * the right. Example: with a width of 1080 and an offset of 1080, achievements sit at x 0 and
 * settings at 2160, off-screen.
 */
@Composable
private fun HomePager(
    onStartChallenge: () -> Unit,
    onStartReview: () -> Unit,
    onStartTopic: (String) -> Unit,
    onNavigateStake: () -> Unit,
    onPanelActiveChange: (Boolean) -> Unit,
    useNewHomeDesign: Boolean,
) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // Every fraction below divides by widthPx, so the floor of 1 avoids dividing by zero
        // before the width is measured.
        val widthPx = constraints.maxWidth.toFloat().coerceAtLeast(1f)
        // The one offset shared by the drag, settleTo and every layer. A visibility threshold of 1
        // px ends an animation once it is within a pixel of its target.
        val offset = remember { Animatable(0f, visibilityThreshold = 1f) }
        // Follows the latest settle target, not the live offset, so it keeps its value during a
        // drag until the release settles.
        var open by remember { mutableStateOf(false) }
        // Reported by SettingsScreen while one of its sub-screens is open. While it is true the
        // pager's draggable is disabled, so a drag inside settings does not move the pager.
        var settingsSubScreenOpen by remember { mutableStateOf(false) }
        // Target of the latest settle: 0 is home, +width achievements,
        // -width settings.
        val targetRef = remember { mutableStateOf(0f) }

        val snapSpring = remember {
            spring<Float>(dampingRatio = 0.9f, stiffness = 400f, visibilityThreshold = 1f)
        }

        // Animates the pager to [target]; a haptic fires on commit when
        // asked, otherwise once the offset comes within 8 px of the target
        // (or when the animation ends).
        fun settleTo(target: Float, immediateHaptic: Boolean = false) {
            // Example: a small drag from home released slowly settles back to 0. The target is
            // unchanged, so targetChanged is false, settled starts true and no haptic fires.
            val targetChanged = target != targetRef.value
            targetRef.value = target
            open = target != 0f
            if (targetChanged && immediateHaptic) {
                BivrHaptics.swipeSettle(context)
            }
            var settled = !targetChanged || immediateHaptic
            // A new animateTo or snapTo on the same Animatable cancels the one running. A
            // cancelled settle throws out of animateTo, so the end-of-animation haptic does not
            // run.
            scope.launch {
                offset.animateTo(target, snapSpring) {
                    if (!settled && abs(value - target) <= 8f) {
                        settled = true
                        BivrHaptics.swipeSettle(context)
                    }
                }
                // Fires only if the animation ended normally without the offset having entered the
                // 8 px window.
                if (!settled) BivrHaptics.swipeSettle(context)
            }
        }

        // Also reports false on the first composition, when open starts false.
        LaunchedEffect(open) { onPanelActiveChange(open) }
        // While a panel is open, back returns to home.
        BackHandler(enabled = open) {
            settleTo(0f, immediateHaptic = true)
        }

        // Each delta snaps the offset, clamped to one width either way. The snap also cancels any
        // settle still running, so grabbing the pager stops it mid-animation.
        val dragState = rememberDraggableState { delta ->
            scope.launch {
                val next = (offset.value + delta).coerceIn(-widthPx, widthPx)
                offset.snapTo(next)
            }
        }

        Box(
            Modifier
                .fillMaxSize()
                .draggable(
                    state = dragState,
                    orientation = Orientation.Horizontal,
                    enabled = !settingsSubScreenOpen,
                    onDragStarted = {
                        BivrHaptics.swipeSettle(context)
                    },
                    onDragStopped = { velocity ->
                        // A fling moves one page in its direction; a slow
                        // release goes to the nearest page.
                        val atRelease = offset.value
                        val target = when {
                            // Example: with a width of 1080, a release at -300 with a velocity of
                            // +600 goes home to 0. The same fling from 0 opens achievements, and
                            // from 1080 it stays there.
                            velocity > FlingVelocity -> if (atRelease < 0f) 0f else widthPx
                            velocity < -FlingVelocity -> if (atRelease > 0f) 0f else -widthPx
                            // Example with a width of 1080: a slow release at 600 passes 540 and
                            // opens achievements, while a release at 500 falls through to home.
                            atRelease > widthPx * 0.5f -> widthPx
                            atRelease < -widthPx * 0.5f -> -widthPx
                            else -> 0f
                        }
                        settleTo(target)
                    },
                ),
        ) {
            // Home blurs with the open fraction (API 31+ only).
            Box(
                Modifier
                    .fillMaxSize()
                    .graphicsLayer {
                        // Reading the offset inside graphicsLayer updates only the layer as it
                        // moves, without recomposing home.
                        val fraction = (abs(offset.value) / widthPx)
                            .coerceIn(0f, 1f)
                        // RenderEffect needs API 31. Below a fraction of 0.01 no effect is set, so
                        // a home at rest stays unblurred. Example: at half open the radius is 15
                        // dp in pixels.
                        renderEffect = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && fraction > 0.01f) {
                            val radius = fraction * MaxSwipeBlur.toPx()
                            BlurEffect(radius, radius, TileMode.Clamp)
                        } else {
                            null
                        }
                    },
            ) {
                // Both designs get the same callbacks. Their visibility value is 1 at home, 0 with
                // achievements fully open and 2 with settings fully open, because the offset keeps
                // its sign.
                if (useNewHomeDesign) {
                    NewHomeScreen(
                        onStartChallenge = onStartChallenge,
                        onStartReview = onStartReview,
                        onStartTopic = onStartTopic,
                        onNavigateStake = onNavigateStake,
                        onNavigateAchievements = { settleTo(widthPx, immediateHaptic = true) },
                        onNavigateSettings = { settleTo(-widthPx, immediateHaptic = true) },
                        pageIndicator = { 1f - (offset.value / widthPx) },
                    )
                } else {
                    HomeScreen(
                        onStartChallenge = onStartChallenge,
                        onStartReview = onStartReview,
                        onStartTopic = onStartTopic,
                        onNavigateAchievements = { settleTo(widthPx, immediateHaptic = true) },
                        onNavigateSettings = { settleTo(-widthPx, immediateHaptic = true) },
                        onNavigateStake = onNavigateStake,
                        pageIndicator = { 1f - (offset.value / widthPx) },
                    )
                }
            }
            // Home dim: black at the open fraction times MaxSwipeDim.
            Box(
                Modifier
                    .fillMaxSize()
                    .drawBehind {
                        // The offset is read in the draw phase, so the dim redraws as it moves
                        // without recomposition. Values at or below 0.001 draw nothing.
                        val fraction = abs(offset.value) / widthPx
                        val dim = (fraction * MaxSwipeDim).coerceIn(0f, 1f)
                        if (dim > 0.001f) {
                            drawRect(Color.Black, alpha = dim)
                        }
                    },
            )
            // Achievements: off-screen left until revealed.
            Box(
                Modifier
                    .fillMaxSize()
                    .graphicsLayer { translationX = offset.value - widthPx },
            ) {
                // Returning to home uses the same commit haptic as the back handler.
                AchievementsScreen(onClose = { settleTo(0f, immediateHaptic = true) })
            }
            // Settings: off-screen right until revealed.
            Box(
                Modifier
                    .fillMaxSize()
                    .graphicsLayer { translationX = offset.value + widthPx },
            ) {
                // isOpen turns true as soon as a settle toward settings is committed, before the
                // animation reaches it.
                SettingsScreen(
                    onClose = { settleTo(0f, immediateHaptic = true) },
                    isOpen = targetRef.value < 0f,
                    onSubScreenChange = {
                        settingsSubScreenOpen = it
                    },
                )
            }
        }
    }
}

/**
 * The parameter is shadowed by the context from inAppLanguage, so every string below resolves
 * through it.
 */
internal fun stakeNotice(context: Context, event: StakeEvent): Pair<String, String> {
    val context = context.inAppLanguage()
    return when (event) {
        StakeEvent.Joined -> {
            context.getString(R.string.stake_joined_title) to
                context.getString(R.string.stake_joined_body)
        }
        StakeEvent.CheckedIn -> {
            context.getString(R.string.stake_checked_in_title) to
                context.getString(R.string.stake_checked_in_body)
        }
        is StakeEvent.Quit -> {
            // Quit and Claimed share one body string. Quit formats event.returned and Claimed
            // formats event.amount, both through gnot().
            context.getString(R.string.stake_quit_done_title) to
                context.getString(R.string.stake_returned_body, gnot(event.returned))
        }
        is StakeEvent.Claimed -> {
            context.getString(R.string.stake_claimed_title) to
                context.getString(R.string.stake_returned_body, gnot(event.amount))
        }
        is StakeEvent.Sent -> context.getString(R.string.stake_sent_title) to
            context.getString(R.string.stake_sent_body, gnot(event.amount))
    }
}
