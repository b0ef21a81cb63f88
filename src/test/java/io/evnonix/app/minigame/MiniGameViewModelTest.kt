/*
 * Runs MiniGameViewModel as the app builds it, taking it and NotificationViewModel from
 * MainActivity's view-model provider, with the card content served by PostgrestStandIn. Each test
 * starts a daily, topic or review session and then drives it through step, which answers or
 * advances according to the current phase. playToEnd repeats step until the summary appears and
 * collects one Ready state per card. Every wait goes through await, which idles the main looper
 * before each poll so that view-model coroutines can resume. The assertions read the view model's
 * state and progress flows, the log, the notification flow and the achievement flow.
 */
package io.evnonix.app.minigame

import android.content.Context
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import io.evnonix.app.BivrApplication
import io.evnonix.app.MainActivity
import io.evnonix.app.R
import io.evnonix.app.notification.NotificationViewModel
import io.evnonix.core.achievements.model.Achievement
import io.evnonix.testing.PostgrestStandIn
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/**
 * The mini-game as the app runs it: MiniGameViewModel made by Hilt's view-model factory of
 * MainActivity (the real Room database, preferences and repositories), cards from the content
 * stand-in. The main looper is run by hand while waiting, as Robolectric pauses it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BivrApplication::class)
class MiniGameViewModelTest {
    companion object {
        /**
         * The content server has to be up before the activity in open builds the view models,
         * because they load cards from it.
         */
        @BeforeClass @JvmStatic fun content() = PostgrestStandIn.ensureStarted()
    }

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Unconfined, so the achievement collector in the last test runs up to its first suspension at
     * once and is already listening before the session starts.
     */
    private val scope = CoroutineScope(Dispatchers.Unconfined)
    private lateinit var activity: ActivityController<MainActivity>
    private lateinit var vm: MiniGameViewModel
    private lateinit var notifications: NotificationViewModel

    @Before fun open() {
        // Created only: the view models come from Hilt's factory, and nothing is composed.
        activity = Robolectric.buildActivity(MainActivity::class.java).create()
        vm = ViewModelProvider(activity.get())[MiniGameViewModel::class.java]
        notifications = ViewModelProvider(activity.get())[NotificationViewModel::class.java]
    }

    @After fun close() {
        // The collector is cancelled before the activity is destroyed, so no collection outlives
        // the test's activity.
        scope.cancel()
        activity.destroy()
    }

    /**
     * Polls get until it returns non-null and gives up after 20 s, failing with the current state
     * and progress so that a stalled session shows where it stopped.
     */
    private fun <T : Any> await(what: String, get: () -> T?): T {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            // The looper is idled before each poll, so work posted by the previous call completes
            // before get reads the flows.
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; state ${vm.state.value}, progress ${vm.progress.value}" }
            Thread.sleep(10)
        }
    }

    private fun ready() = await("a card") { vm.state.value as? MiniGameState.Ready }

    /** One step: Start on the intro, the right word on an open guess, Continue once solved. */
    private fun step() {
        // step only acts on a Ready state, so calling it while the state is Loading or
        // SessionComplete waits here until the timeout.
        val before = ready()
        val phase = before.phase
        if (phase is GamePhase.Guess && !phase.solved) {
            // The answer is the word of the keyword the guess points at, so one call always solves
            // an open guess.
            vm.onOptionTapped(before.shownCard.keywords[phase.keywordIndex].word)
        } else {
            vm.nextStep()
        }
        // This compares whole states by equality, so a step that produced an equal state would
        // wait here until it timed out.
        await("the next state") { vm.state.value.takeIf { it != before } }
    }

    /** Plays every card to the summary; returns the cards shown, one per pack item. */
    private fun playToEnd(): Pair<List<MiniGameState.Ready>, MiniGameState.SessionComplete> {
        val shown = mutableListOf<MiniGameState.Ready>()
        while (true) {
            // Loading states are skipped, so each pass of the loop sees either a card or the
            // summary.
            when (val s = await("a card or the summary") { vm.state.value.takeIf { it !is MiniGameState.Loading } }) {
                is MiniGameState.SessionComplete -> return shown to s
                is MiniGameState.Ready -> {
                    // A card passes through several Ready states (intro, guesses, solved), and
                    // they share one animationKey, so only the first of them is added and each
                    // card counts once.
                    if (shown.lastOrNull()?.animationKey != s.animationKey) shown += s
                    // Caps the session at 49 distinct cards, so a session that never ends fails
                    // instead of looping.
                    check(shown.size < 50) { "the session does not end" }
                    step()
                }
                else -> error("unexpected $s")
            }
        }
    }

    @Test fun dailySessionScoresGuessesAndEndsInItsSummary() {
        vm.startDaily()
        val first = ready()
        assertEquals(GamePhase.Intro, first.phase)
        step()
        val guess = ready().phase as GamePhase.Guess
        val answer = first.shownCard.keywords[guess.keywordIndex].word
        // Points are measured from this value, so the asserts do not depend on what progress
        // already holds.
        val start = vm.progress.value.totalPoints

        // A wrong word costs 2 points and shakes; the right one after a miss still earns 10.
        vm.onOptionTapped(guess.options.first { !it.equals(answer, ignoreCase = true) })
        // The wrong tap bumps shakeNonce from 0 to 1 while the guess stays open.
        assertEquals(1, (ready().phase as GamePhase.Guess).shakeNonce)
        // Progress is written asynchronously, so the test waits for the attempt to be recorded
        // before reading the points.
        await("the miss") { vm.progress.value.takeIf { it.totalAttempts == 1 } }
        assertEquals(start - 2, vm.progress.value.totalPoints)
        vm.onOptionTapped(answer)
        assertTrue((ready().phase as GamePhase.Guess).solved)
        val scored = await("the solve") { vm.progress.value.takeIf { it.totalCorrect == 1 } }
        // -2 for the miss and +10 for the solve, so the total ends at start + 8.
        assertEquals(start + 8, scored.totalPoints)

        val (shown, summary) = playToEnd()
        // The daily goal (8 new words) is met across the topics, one completion per card.
        assertTrue(shown.flatMap { it.shownCard.keywords }.size >= 8)
        assertTrue(shown.map { it.shownCard.topic }.distinct().size >= 2)
        assertEquals(shown.size, summary.learnedCards)
        assertEquals("A1", summary.cefrLevel)
        assertEquals(1, summary.streakDays)
        assertTrue(summary.suggestedTopics.size <= 4)
        // The count reaches two correct answers per card shown, which includes the two solves made
        // by hand above.
        await("every solve") { vm.progress.value.takeIf { it.totalCorrect == 2 * shown.size } }
    }

    @Test fun topicSessionPlaysOnlyThatTopic() {
        vm.startTopicSession("travel")
        val (shown, summary) = playToEnd()
        assertEquals(listOf("travel"), shown.map { it.shownCard.topic }.distinct())
        // Three cards for travel, and each of them counts as learned in the summary.
        assertEquals(3, shown.size)
        assertEquals(3, summary.learnedCards)
    }

    @Test fun reviewEndsAtOnceWithNothingLearnedAndItsRoundsHardenWhileWordsRemain() {
        vm.startReview()
        // Nothing has been learned yet, so the review goes straight to a summary with 0 learned
        // cards.
        assertEquals(0, await("the summary") { vm.state.value as? MiniGameState.SessionComplete }.learnedCards)

        vm.startTopicSession("food")
        playToEnd()
        vm.startReview()
        // One drill per learned word, opened on its guess; drained rounds are replanned, and from
        // round 2 on a drill can hide the keywords.
        var drills = 0
        while (true) {
            val drill = ready()
            assertNotNull(drill.reviewWord)
            assertTrue(drill.phase is GamePhase.Guess)
            // The loop stops at the first drill that hides all keywords; the drills before it are
            // counted.
            if (drill.difficulty.hideAllKeywords) break
            // Two steps per drill: the first solves its open guess and the second continues.
            step()
            step()
            check(++drills < 300) { "no drill was hardened" }
        }
        // drills counts only the drills played before the hardened one appeared.
        assertTrue(drills >= 12) // two full rounds of the six food words came first
    }

    @Test fun reportSendsFeedbackAndShowsTheSentNotice() {
        vm.startTopicSession("city")
        val card = ready().shownCard
        vm.submitMiniGameReport(MiniGameReportReason.IMAGE)

        // The report reaches the log under the BivrCrash tag; single also fails if two image
        // reports were logged.
        val report = ShadowLog.getLogsForTag("BivrCrash").single { it.msg.startsWith("report: image") }
        assertTrue(report.msg, "card_id=${card.id}" in report.msg && "mode=TOPIC" in report.msg)
        val notice = await("the notice") { notifications.currentNotification.value }
        assertEquals(context.getString(R.string.report_sent_title), notice.title)
    }

    @Test fun firstCompletedCardAnnouncesTheLevelAchievement() {
        val unlocks = CopyOnWriteArrayList<Achievement>()
        // The collector is started before the session, so it catches an unlock emitted during the
        // first card.
        scope.launch { vm.achievementUnlocks.collect { unlocks += it } }
        vm.startTopicSession("home")
        // The loop stops once the state is no longer the first card (animationKey 0), either the
        // next card or a non-Ready state, whose cast gives null.
        do { step() } while ((vm.state.value as? MiniGameState.Ready)?.animationKey == 0)

        val unlock = await("the unlock") { unlocks.firstOrNull() }
        assertEquals("level_a1", unlock.id)
        val notice = await("the notice") { notifications.currentNotification.value }
        assertEquals(context.getString(unlock.titleRes), notice.title)
    }
}
