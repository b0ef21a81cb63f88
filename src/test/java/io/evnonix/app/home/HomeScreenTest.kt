/*
 * Tests both home designs with a real HomeViewModel, built from the app graph's singletons through
 * its generated factory. Content comes from PostgrestStandIn, started once for the class. Host
 * puts a hand-built StakeViewModel into a plain ViewModelStore, so the header's pill can find one.
 * Topic selection lives in SelectedTopics: current extras are held in memory, and persisted extras
 * are written only when play commits them. Because the backdrop never idles, every wait goes
 * through frames(), which sleeps, runs the main looper and advances the clock. Most tests call
 * toggleMainTopic("home") first, so that a main topic exists.
 */
package io.evnonix.app.home

import io.evnonix.testing.HostActivity
import android.os.Looper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.test.core.app.ApplicationProvider
import io.evnonix.app.BivrApplication
import io.evnonix.app.R
import io.evnonix.app.minigame.SessionPlanner
import io.evnonix.app.stake.LessonCheckIn
import io.evnonix.app.stake.RealmStakeChain
import io.evnonix.app.stake.StakeViewModel_Factory
import io.evnonix.core.achievements.AchievementRepository
import io.evnonix.core.analytics.LogcatAnalyticsLogger
import io.evnonix.core.chain.BivrRealm
import io.evnonix.core.chain.DeviceWallet
import io.evnonix.core.data.preferences.AppClock
import io.evnonix.core.data.preferences.GamePreferences
import io.evnonix.core.data.preferences.LanguagePreferences
import io.evnonix.core.data.preferences.SelectedTopics
import io.evnonix.core.data.preferences.SessionCounter
import io.evnonix.core.data.preferences.SettingsApplySignal
import io.evnonix.core.data.repository.CardRepository
import io.evnonix.core.data.repository.MiniGameProgressRepository
import io.evnonix.core.data.repository.TopicRepository
import io.evnonix.testing.PostgrestStandIn
import io.evnonix.testing.graph
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import kotlin.math.abs

/**
 * Both home designs with the real HomeViewModel on the application's Hilt singletons and the
 * content served by the PostgREST stand-in. The header's stake pill gets its StakeViewModel from a
 * plain view-model store (the compose host activity is no Hilt activity).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BivrApplication::class, qualifiers = "w420dp-h1400dp")
class HomeScreenTest {
    private val app: BivrApplication = ApplicationProvider.getApplicationContext()

    @get:Rule(order = 0)
    val hostActivity = HostActivity()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    companion object {
        // Runs once before any test of the class.
        @BeforeClass @JvmStatic fun content() = PostgrestStandIn.ensureStarted()
    }

    /**
     * A getter, so every use reads the graph again instead of keeping one reference.
     */
    private val selected get() = app.graph<SelectedTopics>()

    /**
     * Calls the generated factory directly with the graph's singletons in the constructor's order.
     * Only the analytics logger is a new LogcatAnalyticsLogger instance.
     */
    private fun homeViewModel(): HomeViewModel = HomeViewModel_Factory.newInstance(
        app.graph<CardRepository>(), app.graph<MiniGameProgressRepository>(), app.graph<SelectedTopics>(),
        app.graph<SettingsApplySignal>(), app.graph<SessionPlanner>(), app.graph<SessionCounter>(),
        app.graph<AppClock>(), app.graph<GamePreferences>(), app.graph<LanguagePreferences>(),
        LogcatAnalyticsLogger(), app.graph<AchievementRepository>(), app.graph<TopicRepository>(),
    )

    @Composable
    private fun Host(content: @Composable () -> Unit) {
        // remember builds the StakeViewModel and its store once per composition. The provider's
        // factory returns that one instance, so it is registered under its class, and a later
        // lookup of StakeViewModel in this store finds it.
        val owner = remember {
            val stake = StakeViewModel_Factory.newInstance(
                RealmStakeChain(app.graph<BivrRealm>()), app.graph<DeviceWallet>(), app.graph<LessonCheckIn>(),
                app.graph<GamePreferences>(), app.graph<MiniGameProgressRepository>(), LogcatAnalyticsLogger(),
            )
            object : ViewModelStoreOwner {
                override val viewModelStore = ViewModelStore()
            }.also {
                ViewModelProvider(it.viewModelStore, object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T = stake as T
                })[stake.javaClass]
            }
        }
        // Every viewModel() lookup inside content resolves against this store rather than the host
        // activity.
        CompositionLocalProvider(LocalViewModelStoreOwner provides owner) { content() }
    }

    /**
     * The home backdrop draws on every frame, so Compose never idles by itself: the clock is driven
     * by hand. Each Room or network step of a load resumes on the main looper, frame by frame.
     */
    private fun frames(count: Int = 20) = repeat(count) {
        // Each frame sleeps 25 ms of real time, runs the posted main-looper work, then advances
        // Compose 50 ms.
        Thread.sleep(25)
        shadowOf(Looper.getMainLooper()).idle()
        compose.mainClock.advanceTimeBy(50)
    }

    private fun await(what: String, condition: () -> Boolean) {
        // Up to 400 frames: 20 s of Compose time and at least 10 s of real sleep.
        repeat(400) { if (condition()) return; frames(1) }
        error("timed out waiting for $what")
    }

    private fun show(content: @Composable () -> Unit) {
        compose.mainClock.autoAdvance = false
        compose.setContent { Host(content) }
    }

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * Gives the pill's text for the view model's estimate: 1 becomes "1 minute" and 3 becomes "3
     * minutes".
     */
    private fun minutesLabel(vm: HomeViewModel): String = vm.state.value.estimatedMinutes.let {
        app.resources.getQuantityString(R.plurals.minutes, it, it)
    }

    @Test fun classicHomeListsContentTopicsAndTogglesThenCommitsTheDailySelection() {
        selected.toggleMainTopic("home")
        val vm = homeViewModel()
        var starts = 0
        show { HomeScreen(onStartChallenge = { starts++ }, viewModel = vm) }
        await("topics") { vm.state.value.topics.isNotEmpty() && shown("Food") }
        frames()
        listOf("Animals", "City", "Travel").forEach { compose.onNodeWithText(it).assertExists() }

        // A tap adds the topic to today's task in memory, a second tap removes it again.
        compose.onNodeWithText("Food").performClick()
        // A tap changes only the in-memory extras; persistedExtra is not written yet.
        assertEquals(setOf("food"), selected.currentExtra())
        assertTrue(vm.state.value.topics.single { it.slug == "food" }.added)
        compose.onNodeWithText("Food").performClick()
        assertEquals(emptySet<String>(), selected.currentExtra())

        // Play commits the selection before starting; a committed extra stays.
        compose.onNodeWithText("Food").performClick()
        frames()
        assertTrue(vm.state.value.estimatedMinutes >= 1)
        // The pill is found by its minutes text, so the estimate must be at least 1, as checked
        // above.
        compose.onAllNodesWithText(minutesLabel(vm))[0].performClick()
        assertEquals(1, starts)
        // Play wrote the extra to the persisted set.
        assertEquals(setOf("food"), selected.persistedExtra())
        compose.onNodeWithText("Food").performClick()
        assertEquals(setOf("food"), selected.currentExtra())
        // A tap on a committed topic leaves it selected, and the topic is marked locked.
        assertTrue(vm.state.value.topics.single { it.slug == "food" }.locked)
    }

    @Test fun oncePlayedTodayThePillIsDisabledAndTopicsStartDirectly() {
        selected.toggleMainTopic("home")
        // Marks today's daily as done at the app clock's now, before the view model is built.
        app.graph<SessionCounter>().markDailyCompleted(app.graph<AppClock>().now())
        val vm = homeViewModel()
        var starts = 0
        val topics = mutableListOf<String>()
        show { HomeScreen(onStartChallenge = { starts++ }, onStartTopic = { topics += it }, viewModel = vm) }
        await("topics") { vm.state.value.topics.isNotEmpty() && shown("Food") }
        frames()
        assertEquals(false, vm.state.value.canPlay)
        compose.onNodeWithText(app.getString(R.string.home_quick_topics)).assertExists()

        // The pill comes first in the tree, before the topic cards' minute chips.
        compose.onAllNodesWithText(minutesLabel(vm))[0].performClick()
        // The disabled pill starts nothing.
        assertEquals(0, starts)
        // The base topic is not offered; another one starts its own game.
        assertFalse(shown("Home"))
        compose.onNodeWithText("Food").performClick()
        assertEquals(listOf("food"), topics)
    }

    @Test fun progressIsTodaysLearnedWordsAgainstTheGoalAndReviewNeedsAPastSession(): Unit = runBlocking {
        val progress = app.graph<MiniGameProgressRepository>()
        // One entry per distinct anchor (lowercased, trimmed), so each recorded guess counts as a
        // new word.
        val keywords = app.graph<CardRepository>().getCards().flatMap { card -> card.keywords.map { card to it } }
            .distinctBy { it.second.anchor.lowercase().trim() }
        suspend fun learn(range: IntRange) = keywords.slice(range).forEach { (card, keyword) ->
            progress.recordCorrectGuess(card, keyword, 0, 10, 1500L)
        }
        learn(0..2)
        val vm = homeViewModel()
        await("the first refresh") { vm.state.value.topics.isNotEmpty() }
        frames()
        // 3 of the default goal of 8 words; nothing played before, so no review.
        assertEquals(37, vm.state.value.progressPercent)
        assertFalse(vm.state.value.canReview)

        // Brings the total to 10 words. 10 of 8 would be 125 percent, yet 100 is expected, so the
        // percent stops at 100.
        learn(3..9)
        // Counts a past session, which is what enables review.
        app.graph<SessionCounter>().increment()
        vm.refresh()
        // Waits for the percent to move off 37, so the assertions read the second refresh.
        await("the second refresh") { vm.state.value.progressPercent != 37 }
        assertEquals(100, vm.state.value.progressPercent)
        assertTrue(vm.state.value.canReview)
        assertTrue(vm.state.value.canPlay)
    }

    @Test fun aRefreshReplacedWhileLoadingWritesNothing() {
        selected.toggleMainTopic("home")
        val vm = homeViewModel()
        await("topics") { vm.state.value.topics.isNotEmpty() }
        frames()
        val shown = vm.state.value
        vm.refresh()
        vm.refresh() // cancels the one above while it loads the cards
        val looper = shadowOf(Looper.getMainLooper())
        // 100 rounds of 10 ms give the background loads time to post their work.
        repeat(100) {
            Thread.sleep(10)
            // Runs one task at a time and checks after each. This catches a passing write that a
            // single check at the end could miss.
            while (!looper.isIdle) {
                looper.runOneTask()
                assertEquals(shown.topics, vm.state.value.topics)
                assertEquals(shown.estimatedMinutes, vm.state.value.estimatedMinutes)
            }
        }
    }

    @Test fun newDesignAddButtonAddsTheCentreTopic() {
        selected.toggleMainTopic("home")
        val vm = homeViewModel()
        show { NewHomeScreen(onStartChallenge = {}, viewModel = vm) }
        val add = app.getString(R.string.home_topic_add)
        await("the add button") { shown(add) }

        // The card nearest the middle of the pager.
        val middle = compose.onRoot().fetchSemanticsNode().boundsInRoot.center.x
        val buttons = compose.onAllNodesWithText(add).fetchSemanticsNodes()
        compose.onAllNodesWithText(add)[buttons.indices.minBy { abs(buttons[it].boundsInRoot.center.x - middle) }].performClick()
        // single() requires that exactly one extra topic was added.
        val added = selected.currentExtra().single()
        // The added topic must be an extra one, not the base topic.
        assertTrue(vm.state.value.topics.single { it.slug == added }.let { it.added && !it.isBase })
    }
}
