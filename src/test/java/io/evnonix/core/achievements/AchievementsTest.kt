/*
 * Runs AchievementRepository end to end over the app database. The test helpers write learned
 * words, cached cards and word attempts through the DAOs, and then evaluate reports which
 * achievements newly unlock for a given CEFR level. The repository is built from the default
 * orchestrator, a snapshot provider that reads those same DAOs, the achievement DAO and the icon
 * manager. So each rule is checked against stored rows. Each test instance opens its own database
 * in a field and closes it after the test.
 */
package io.evnonix.core.achievements

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import io.evnonix.core.achievements.orchestrator.DefaultAchievementOrchestrator
import io.evnonix.core.database.BivrDatabase
import io.evnonix.core.database.di.DatabaseModule
import io.evnonix.core.database.entities.CardCacheEntity
import io.evnonix.core.database.entities.WordAttemptEntity
import io.evnonix.core.database.entities.WordProgressEntity
import io.evnonix.core.model.CardBundle
import io.evnonix.core.model.CefrLevel
import io.evnonix.core.model.KeywordAnchor
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AchievementsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val db: BivrDatabase = DatabaseModule.provideDatabase(context)
    private val words = DatabaseModule.provideWordProgressDao(db)
    /**
     * The snapshot provider reads the same words DAO that learn writes to, so the words written by
     * learn are the ones the rules count.
     */
    private val repo = AchievementRepository(
        DefaultAchievementOrchestrator(),
        AchievementSnapshotProvider(words, DatabaseModule.provideCardCacheDao(db), DatabaseModule.provideWordAttemptDao(db)),
        DatabaseModule.provideAchievementDao(db),
        AppIconManager(context),
    )

    @After fun close() = db.close()

    /**
     * Upserts one row per given word with status "learned" and fixed values in the other fields;
     * ten distinct words reach the words_10 threshold asserted below.
     */
    private suspend fun learn(vararg ws: String) =
        ws.forEach { words.upsert(WordProgressEntity(it, null, null, "learned", 1, 0, 1L, 1L)) }

    @Test fun achievementUnlocksOnceAndKeepsItsFirstUnlockTime() = runBlocking {
        learn(*Array(10) { "w$it" })
        // Ten learned words at level A1 unlock the word-count achievement and then the A1 level
        // achievement, in that order.
        assertEquals(listOf("words_10", "level_a1"), repo.evaluate(CefrLevel.A1).map { it.id })
        val first = repo.observeUnlockedAt().first()
        // The pause lets the clock move on. If the second evaluate or forceUnlock rewrote the
        // unlock time, the map compared below would differ.
        Thread.sleep(5)
        // A second evaluate over unchanged data returns nothing, because evaluate reports only
        // achievements that were not unlocked before.
        assertEquals(emptyList<String>(), repo.evaluate(CefrLevel.A1).map { it.id })
        // Forcing an id that is already unlocked must leave its first recorded time as it was.
        repo.forceUnlock(setOf("words_10"))
        assertEquals(first, repo.observeUnlockedAt().first())
        // The unlockedAtMs in states must match the time that observeUnlockedAt reported, so both
        // read the same stored unlock.
        val state = repo.states(CefrLevel.A1).first { it.achievement.id == "words_10" }
        assertTrue(state.unlocked)
        assertEquals(first["words_10"], state.unlockedAtMs)

        // words_10 unlocks the bronze icon only.
        assertFalse(repo.setActiveIcon("icon_silver"))
        assertTrue(repo.setActiveIcon("icon_bronze"))
        assertEquals("icon_bronze", repo.activeIcon().id)
    }

    @Test fun levelTopicAndStreakRulesReadTheDatabase() = runBlocking {
        // Only two words are learned, which is below the words_10 threshold, so no word-count
        // achievement appears in the result.
        learn("cat", "dog")
        val cards = DatabaseModule.provideCardCacheDao(db)
        fun card(id: String, topic: String, vararg anchors: String) = CardCacheEntity.fromBundle(
            CardBundle(id, "emoji:x", null, topic, null, anchors.map { KeywordAnchor(it) }, emptyMap()), 0)
        // Anchors match learned words after trimming and lowercasing; food keeps an unlearned word.
        cards.upsertAll(listOf(card("1", "animals", "Cat"), card("2", "animals", " dog", " "), card("3", "food", "bread")))
        val attempts = DatabaseModule.provideWordAttemptDao(db)
        // Noon in the system zone keeps each timestamp well inside its local day, so the day-based
        // streak counts the intended days in any zone.
        val zone = ZoneId.systemDefault()
        // Days 10, 11, 11, 12 and 15: the longest run is three days.
        listOf(10, 11, 11, 12, 15).forEach { day ->
            val at = LocalDate.of(2026, 1, day).atTime(12, 0).atZone(zone).toInstant().toEpochMilli()
            // Two attempts on the same day count as one day of the streak, so the days 10, 11 and
            // 12 make a run of three, and 15 starts a new run.
            attempts.insert(WordAttemptEntity(cardId = "1", keyword = "cat", keywordPos = null, phase = "guess",
                outcome = "correct", attemptedWord = "cat", missesBeforeSolve = 0, timestamp = at))
        }
        // Reaching B1 also counts every level below it.
        assertEquals(listOf("level_a1", "level_a2", "level_b1", "topic_animals", "streak_3"),
            repo.evaluate(CefrLevel.B1).map { it.id })
    }
}
