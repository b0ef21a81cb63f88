/*
 * Checks SettingsViewModel and DeveloperSettingsViewModel against the app's real Hilt graph and
 * Room database. Both view models are built by hand, with every dependency taken from singleton(),
 * so their writes land in the same stores the tests read back. seed writes learned words, attempts
 * on distinct days and one unlocked achievement straight through the DAOs and the repository.
 * Asynchronous effects are awaited with awaitUntil, compose.waitUntil, or by reading fresh
 * GamePreferences and NotificationToggleStore instances that see what was persisted.
 */
package io.evnonix.app.settings

import androidx.appcompat.app.AppCompatDelegate
import io.evnonix.testing.HostActivity
import io.evnonix.app.MainActivity
import org.robolectric.Robolectric

import android.content.Context
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import io.evnonix.core.achievements.AchievementRepository
import io.evnonix.core.data.preferences.GamePreferences
import io.evnonix.core.data.preferences.NotificationToggleStore
import io.evnonix.core.data.preferences.SelectedTopics
import io.evnonix.core.data.preferences.SessionCounter
import io.evnonix.core.data.repository.MiniGameProgressRepository
import io.evnonix.core.database.BivrDatabase
import io.evnonix.core.database.di.DatabaseModule
import io.evnonix.core.database.entities.WordAttemptEntity
import io.evnonix.core.database.entities.WordProgressEntity
import io.evnonix.testing.PostgrestStandIn
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The settings panel and its sub-screens' view models on the app's own graph and Room database. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    companion object {
        // The view models load topics and cards from the content server at construction.
        @BeforeClass @JvmStatic fun standIn() = PostgrestStandIn.ensureStarted()
    }

    private val context: Context = ApplicationProvider.getApplicationContext()

    @get:Rule(order = 0)
    val hostActivity = HostActivity()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    /**
     * These are the same graph singletons that settings() and developer() pass in, so seeds and
     * asserts go through the view models' own repositories.
     */
    private val progress: MiniGameProgressRepository = singleton()
    private val achievements: AchievementRepository = singleton()

    /**
     * A fresh instance per call, built directly rather than through a view-model factory.
     */
    private fun settings() = SettingsViewModel(
        topicCatalogLoader = singleton(), progressRepo = progress, achievementRepo = achievements,
        applySignal = singleton(), clock = singleton(), selectedTopics = singleton(),
        sessionCounter = singleton(), notificationPreferences = singleton(), gamePrefs = singleton(),
        languagePrefs = singleton(),
    )

    private fun developer() = DeveloperSettingsViewModel(
        context = context, progressRepo = progress, cardRepo = singleton(), sessionPlanner = singleton(),
        achievementRepo = achievements, applySignal = singleton(), clock = singleton(),
        selectedTopics = singleton(), sessionCounter = singleton(), notificationOrchestrator = singleton(),
        systemNotifier = singleton(), gamePrefs = singleton(), appReviewManager = singleton(),
    )

    /** [words] learned words, attempts on [days] different days, and words_10 unlocked. */
    private fun seed(words: Int, days: Int) = runBlocking {
        val db: BivrDatabase = singleton()
        val wordDao = DatabaseModule.provideWordProgressDao(db)
        // Word ids run from w0 upward, so repeated seeds in one test would upsert the same rows
        // again rather than add more.
        repeat(words) { wordDao.upsert(WordProgressEntity("w$it", null, null, "learned", 1, 0, 1L, 1L)) }
        val attempts = DatabaseModule.provideWordAttemptDao(db)
        repeat(days) { day ->
            val at = LocalDate.of(2026, 1, 10 + day).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
            attempts.insert(WordAttemptEntity(cardId = "1", keyword = "w0", keywordPos = null, phase = "guess",
                outcome = "correct", attemptedWord = "w0", missesBeforeSolve = 0, timestamp = at))
        }
        // Unlocks exactly one achievement, which the panel then shows as a count of 1.
        achievements.forceUnlock(setOf("words_10"))
    }

    @Test fun panelShowsLearnedWordsDaysAndAchievementsFromTheDatabase() {
        seed(words = 4, days = 2)
        val viewModel = settings()
        compose.setContent { SettingsScreen(viewModel = viewModel) }
        // 4 is the learned words, 2 the days with attempts and 1 the unlocked achievement, each
        // awaited for up to 5 s.
        for (number in listOf("4", "2", "1")) {
            compose.waitUntil(5_000) { compose.onAllNodesWithText(number).fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test fun savingANewLearningLanguageResetsProgressAndKeepsTopics() {
        seed(words = 2, days = 1)
        val viewModel = settings()
        viewModel.toggleTopic("animals")
        // What the language screen's confirm does for a new learning and interface language.
        viewModel.setTargetLanguage("de")
        viewModel.setLanguage("fr")
        viewModel.resetKeepingTopics()
        // The reset finishes on view-model coroutines, so the main looper is idled until both
        // stores are empty.
        awaitUntil("progress and achievements reset") {
            runBlocking { progress.learnedWords().isEmpty() && achievements.observeUnlockedIds().first().isEmpty() }
        }
        // The reset clears progress but leaves the chosen languages and the toggled topic in
        // place.
        assertEquals("de", viewModel.targetLanguage.value)
        assertEquals(setOf("animals"), viewModel.selectedTopicsFlow.value)
        assertEquals("fr", viewModel.currentLanguageTag())
    }

    @Test fun changingTheInterfaceLanguageSetsTheAppLocale() {
        Robolectric.buildActivity(MainActivity::class.java).create()
        settings().setLanguage("uk")
        // The app locale list now holds exactly the uk tag.
        assertEquals("uk", AppCompatDelegate.getApplicationLocales().toLanguageTags())
    }

    @Test fun notificationSwitchGoalAndLevelPersistAndTopicTogglesChangeTheSelection() {
        val viewModel = settings()
        viewModel.setStakeMissEnabled(false)
        viewModel.setDailyWordGoal(12)
        viewModel.setMaxCefrLevel("B1")
        // Fresh stores read what was written.
        assertFalse(NotificationToggleStore(context).stakeMissEnabled.value)
        GamePreferences(context).let {
            assertEquals(12, it.dailyWordGoal.value)
            assertEquals("B1", it.maxCefrLevel.value)
        }
        viewModel.toggleTopic("food")
        assertTrue("food" in viewModel.selectedTopicsFlow.value)
        viewModel.toggleTopic("food")
        assertFalse("food" in viewModel.selectedTopicsFlow.value)
    }

    @Test fun developerActionsTakeEffect() {
        // The graph's instance, as the developer view model holds it; the asserts read through new
        // GamePreferences instances instead.
        val prefs: GamePreferences = singleton()
        val viewModel = developer()
        viewModel.setUseNewHomeDesign(true)
        assertTrue(GamePreferences(context).useNewHomeDesign.value)

        // Set to true first, so the false written below is an actual change.
        prefs.setOnboardingCompleted(true)
        viewModel.setOnboardingCompleted(false) // "show onboarding"
        assertFalse(GamePreferences(context).onboardingCompleted.value)

        // Pass today's task: correct guesses are recorded and a session is counted.
        prefs.setDailyWordGoal(3)
        singleton<SelectedTopics>().toggleMainTopic("animals")
        viewModel.passDailyChallenge()
        val counter: SessionCounter = singleton()
        // 20 s rather than the default 5 s; the session counter reaching 1 marks the task as
        // passed.
        awaitUntil("daily task passed", timeoutMs = 20_000) { counter.current() == 1 }
        // Non-empty word stats show that the guesses were recorded in the database.
        assertTrue(runBlocking { progress.wordStats() }.isNotEmpty())
    }
}
