/*
 * Drives MainActivity under Robolectric from the app's own start, with the Postgrest, Gno chain
 * and keystore classes set up once for the whole class. Every test follows the same order:
 * optional seeding through home(), then start(), then polling with await() or tap(). Each polling
 * step runs frames(), which advances the hand-driven clock with real sleeps and main-looper runs
 * between steps. Assertions read the app graph's singletons, or view models taken from the
 * activity's ViewModelProvider. The state those hold carries over from a test's setup into its
 * checks.
 */
package io.evnonix.app

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import kotlin.math.abs
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import io.evnonix.app.notification.NotificationViewModel
import io.evnonix.app.stake.LessonCheckIn
import io.evnonix.app.stake.StakePhase
import io.evnonix.app.stake.StakeViewModel
import io.evnonix.core.chain.StakePlan
import io.evnonix.core.data.preferences.GamePreferences
import io.evnonix.core.data.preferences.LanguagePreferences
import io.evnonix.core.data.preferences.SelectedTopics
import io.evnonix.stubs.keystore.AndroidKeyStoreStandIn
import io.evnonix.testing.GnoChainStandIn
import io.evnonix.testing.PostgrestStandIn
import io.evnonix.testing.graph
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** MainActivity as the app starts it: onboarding to home, the stake gate, the stake screen and its notices, panels, the deep link. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BivrApplication::class, qualifiers = "w420dp-h1400dp")
class MainScreenTest {
    /**
     * An empty rule sets no content itself: the activity built by Robolectric in start() supplies
     * the composition that the rule's finders search.
     */
    @get:Rule val compose = createEmptyComposeRule()

    private val app: BivrApplication = ApplicationProvider.getApplicationContext()

    companion object {
        // Runs once before any test of the class, so these exist before the first activity is
        // built.
        @BeforeClass @JvmStatic fun standIns() {
            PostgrestStandIn.ensureStarted()
            GnoChainStandIn.start()
            AndroidKeyStoreStandIn.install()
        }
    }

    /** The screens animate without end: the clock is driven by hand, the main looper run between frames. */
    private fun start(intent: Intent? = null): MainActivity {
        // Set before setup() so that the first composition already runs on the manual clock;
        // otherwise the endless animations would keep the rule from ever idling.
        compose.mainClock.autoAdvance = false
        // With an intent (the stake deep link), the activity is built around it. setup() takes it
        // through create, start and resume before it is returned.
        return (intent?.let { Robolectric.buildActivity(MainActivity::class.java, it) }
            ?: Robolectric.buildActivity(MainActivity::class.java)).setup().get()
    }

    /**
     * Each frame sleeps 20 ms of real time for background threads, runs the work posted to the
     * main looper, then moves Compose 50 ms on. The default 20 frames come to one second of
     * Compose time.
     */
    private fun frames(count: Int = 20) = repeat(count) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
        compose.mainClock.advanceTimeBy(50)
    }

    private fun await(what: String, condition: () -> Boolean) {
        // The condition is checked before each frame, so one that already holds costs no frame.
        // The limit of 600 frames is 30 s of Compose time and at least 12 s of real sleep.
        repeat(600) { if (condition()) return; frames(1) }
        // On timeout the error lists every text and content description in the tree, to show what
        // screen was up instead.
        error("timed out waiting for $what; shown: " + compose.onAllNodes(SemanticsMatcher("any") { true }).fetchSemanticsNodes()
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } + it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() })
    }

    /**
     * Only counts matches and asserts nothing, so it can serve as an await condition.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun tap(text: String) {
        await(text) { shown(text) }
        // If several nodes carry the text, the first in tree order is clicked.
        compose.onAllNodesWithText(text)[0].performClick()
    }

    private fun home() {
        // Must run before start(): with onboarding marked done and a main topic toggled, the
        // activity opens on home.
        app.graph<GamePreferences>().setOnboardingCompleted(true)
        app.graph<SelectedTopics>().toggleMainTopic("home")
    }

    @Test fun onboardingLeadsThroughLanguageTopicsAndGoalToHome() {
        start()
        tap(app.getString(R.string.onboarding_continue))
        await("the language picker") { shown(app.getString(R.string.onboarding_language_subtitle)) }
        // The Spanish choice becomes the target language, checked as "es" at the end.
        tap(app.getString(R.string.onboarding_lang_spanish))
        frames()
        tap(app.getString(R.string.onboarding_continue))
        await("the topics") { shown("Food") }
        // The deck settles before its cards' positions are measured.
        frames(40)
        // The add button of the card nearest the middle of the deck.
        val add = app.getString(R.string.home_topic_add)
        val middle = compose.onRoot().fetchSemanticsNode().boundsInRoot.center.x
        val buttons = compose.onAllNodesWithText(add).fetchSemanticsNodes()
        // Picks the index with the smallest horizontal distance to the root's centre. For example,
        // with buttons centred at 60, 210 and 360 and a middle of 210, index 1 is clicked.
        compose.onAllNodesWithText(add)[buttons.indices.minBy { abs(buttons[it].boundsInRoot.center.x - middle) }].performClick()
        val picked = app.graph<SelectedTopics>().currentMain()
        // Exactly one main topic after the click. It is kept to compare with the saved choice once
        // onboarding ends.
        assertEquals(1, picked.size)
        frames()
        tap(app.getString(R.string.onboarding_continue))
        tap(app.getString(R.string.onboarding_goals_finish))
        await("home") { shown(app.getString(R.string.home_today_task)) }
        assertTrue(app.graph<GamePreferences>().onboardingCompleted.value)
        assertEquals(picked, app.graph<SelectedTopics>().currentMain())
        assertEquals("es", app.graph<LanguagePreferences>().currentTarget())
    }

    @Test fun aStakeOnOfferGatesThePlayPillAndSkippingStartsTheGame() {
        home()
        val activity = start()
        val stake = ViewModelProvider(activity)[StakeViewModel::class.java]
        await("home") { shown(app.getString(R.string.home_today_task)) }
        // No wallet exists yet, so the offer stays at NoWallet.
        assertEquals(StakePhase.NoWallet, stake.state.value.phase)
        // Regex.matches needs the whole text to match, so "1 minute" or "12 minutes" qualify but a
        // longer label holding them does not.
        val pill = SemanticsMatcher("play pill") { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.any { Regex("\\d+ minutes?").matches(it.text) } == true }
        await("the play pill") { compose.onAllNodes(pill).fetchSemanticsNodes().isNotEmpty() }
        frames()
        compose.onAllNodes(pill)[0].performClick()
        await("the gate sheet") { shown(app.getString(R.string.stake_gate_intro_title)) }
        frames(40) // the sheet slides up
        // The sheet's close button is the last "Close" in the tree (the panels beside home have their own).
        compose.onAllNodes(hasContentDescription(app.getString(R.string.cd_close))).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        // Home's task text disappearing is taken as the game having started.
        await("the game") { !shown(app.getString(R.string.home_today_task)) }
        assertFalse(shown(app.getString(R.string.stake_gate_intro_title)))
        // The skip is persisted in preferences, not only hidden on screen.
        assertTrue(app.graph<GamePreferences>().stakeGateSkipped.value)
    }

    /** Under the real renderer, as the start draws: the Active screen's hero trophy must not stop it. */
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aJoinedSprintIsNotifiedAndItsActiveScreenChecksInAndGivesUp(): Unit = GnoChainStandIn.onWallClock {
        home()
        // The OPEN_STAKE action sends the activity straight to the stake screen.
        val stake = ViewModelProvider(start(Intent(app, MainActivity::class.java).setAction("io.evnonix.app.OPEN_STAKE")))[StakeViewModel::class.java]
        await("the stake screen") { shown(app.getString(R.string.stake_create_wallet_mainnet)) }
        stake.createWallet()
        // The wallet is ready once it has an address and no busy or loading work is pending.
        await("the wallet") { stake.state.value.address != null && stake.state.value.busy == null && !stake.state.value.loading }
        // Funds the new address with 5_000_000 before the plan is chosen and refreshed.
        GnoChainStandIn.faucet(stake.state.value.address!!, 5_000_000)
        stake.setPlan(StakePlan.Demo)
        // The refresh makes the state see the coins, moving the phase to Joinable.
        stake.refresh()
        await("the coins") { stake.state.value.phase == StakePhase.Joinable }
        stake.join(1_000_000)
        await("the notice") { shown(app.getString(R.string.stake_joined_title)) }

        // Three words are recorded through LessonCheckIn before the check-in button is tapped.
        listOf("river", "cloud", "stone").forEach { app.graph<LessonCheckIn>().remember(it) }
        tap(app.getString(R.string.stake_check_in_now))
        await("the check-in") { shown(app.getString(R.string.stake_checked_in_title)) }
        tap(app.getString(R.string.stake_give_up, "0.15"))
        await("the quit sheet") { shown(app.getString(R.string.stake_quit_back)) }
        frames(40) // the sheet slides up; it is one clickable, so its button is found in the unmerged tree
        compose.onAllNodesWithText(app.getString(R.string.stake_quit_confirm), useUnmergedTree = true)[0].performClick()
        // After the quit is confirmed, the phase returns to Joinable, the phase before the join.
        await("the sprint's end") { stake.state.value.phase == StakePhase.Joinable }
    }

    @Test fun noNotificationIsDrawnOverAnOpenHomePanel() {
        home()
        val activity = start()
        await("home") { shown(app.getString(R.string.home_today_task)) }
        // Opens the settings panel through its content description; the 40 frames after it let the
        // panel open.
        compose.onAllNodes(hasContentDescription(app.getString(R.string.settings_title)))[0].performClick()
        frames(40)
        ViewModelProvider(activity)[NotificationViewModel::class.java].push("Saved", "All set", true)
        frames()
        // A notice pushed while the panel is open must not be drawn.
        assertFalse(shown("All set"))
        activity.onBackPressedDispatcher.onBackPressed()
        // Leaving the panel with back brings the held notice onto home.
        await("the notice, back on home") { shown("All set") }
    }

    @Test fun theStakeDeepLinkOpensTheStakeScreenOnce() {
        home()
        val activity = start(Intent(app, MainActivity::class.java).setAction("io.evnonix.app.OPEN_STAKE"))
        await("the stake screen") { shown(app.getString(R.string.stake_create_wallet_mainnet)) }
        // The action is cleared from the activity's intent once handled, which is what keeps the
        // stake screen from opening a second time.
        assertNull(activity.intent.action)
    }
}
