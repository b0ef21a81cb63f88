/*
 * Tests two data-layer pieces over the app database. The first is MiniGameProgressRepository,
 * which turns recorded guesses and completions into word stats, learned words, seen and completed
 * card sets, and a learner progress total. The second is the card cache DAO together with the
 * language signature from ContentCacheState. The second test calls the DAO in the order a full
 * pull and a delta sync would, so the results of each step feed the next assertion.
 */
package io.evnonix.core.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import io.evnonix.core.data.preferences.AppClock
import io.evnonix.core.data.repository.ContentCacheState
import io.evnonix.core.data.repository.MiniGameProgressRepository
import io.evnonix.core.data.repository.WordStat
import io.evnonix.core.database.BivrDatabase
import io.evnonix.core.database.di.DatabaseModule
import io.evnonix.core.database.entities.CardCacheEntity
import io.evnonix.core.model.Card
import io.evnonix.core.model.CardBundle
import io.evnonix.core.model.CardTranslation
import io.evnonix.core.model.CefrLevel
import io.evnonix.core.model.Keyword
import io.evnonix.core.model.KeywordAnchor
import io.evnonix.core.model.LearnerProgress
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RepositoryDatabaseTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val db: BivrDatabase = DatabaseModule.provideDatabase(context)

    @After fun close() = db.close()

    @Test fun guessesAreRecordedAndReadBackAsStats() = runBlocking {
        val repo = MiniGameProgressRepository(
            DatabaseModule.provideMiniGameProgressDao(db), DatabaseModule.provideCardProgressDao(db),
            DatabaseModule.provideWordAttemptDao(db), DatabaseModule.provideWordProgressDao(db), AppClock(context),
        )
        // The keyword has a capital letter and a trailing space, yet the stats key it as "cat", so
        // the repository trims and lowercases keywords.
        val cat = Keyword("Cat ", meaning = "Katze", pos = "noun")
        // dog is on the card but is never guessed, so it gets no stat row and wordStats holds a
        // single entry.
        val card = Card("c1", "emoji:🐱", null, "animals", CefrLevel.A1, "A cat", null, "Eine Katze", null, null, null,
            listOf(cat, Keyword("dog")))

        repo.recordWrongGuess(card, cat, attempted = "Cta", pointsDelta = -15) // 10 - 15 is floored at 0
        repo.recordCorrectGuess(card, cat, missesBeforeSolve = 1, pointsDelta = 5, solveMs = 4000)
        repo.recordCorrectGuess(card, cat, missesBeforeSolve = 0, pointsDelta = 5, solveMs = 2000)

        val stat = repo.wordStats().single()
        // The counts 2 and 1 match the two correct guesses and the one wrong guess. 3000 is the
        // mean of the 4000 ms and 2000 ms solves. The two time fields are copied from the result
        // because they come from the clock.
        assertEquals(WordStat("cat", 2, 1, 3000, stat.firstLearnedAt, stat.lastSeenAt, true), stat)
        assertEquals(setOf("cat"), repo.learnedWords())
        val progress = repo.progress.first()
        // The progress flow and snapshot must agree on the same stored totals.
        assertEquals(progress, repo.snapshot())
        // The wrong guess leaves the points at 0, then 5 + 5 gives 10. That makes three attempts,
        // two of them correct.
        assertEquals(listOf(10, 3, 2), listOf(progress.totalPoints, progress.totalAttempts, progress.totalCorrect))
        // A guess alone marks the card as seen but not completed; completion needs
        // recordCardCompleted.
        assertEquals(setOf("c1"), repo.seenCardIds())
        assertEquals(emptySet<String>(), repo.completedCardIds())
        repo.recordCardCompleted(card)
        assertEquals(setOf("c1"), repo.completedCardIds())

        // Reset clears both the progress total and the per-word stats.
        repo.resetAllProgress()
        assertEquals(LearnerProgress.Empty, repo.progress.first())
        assertEquals(emptyList<WordStat>(), repo.wordStats())
    }

    @Test fun cardCacheKeepsBundlesForTheLanguagesItWasFilledFor() = runBlocking {
        val dao = DatabaseModule.provideCardCacheDao(db)
        val state = ContentCacheState(context)
        fun bundle(id: String, version: Long?, stamp: Long) = CardBundle(
            id, "emoji:🐱", version, "animals", CefrLevel.A2, listOf(KeywordAnchor("cat", "noun")),
            listOf("de", "en").associateWith { CardTranslation(it, "phrase-$it", keywordTranslations = mapOf("cat" to "cat-$it")) },
            stamp,
        )
        // As CardRepository.fetchAndCacheAll stores a full pull and marks its languages.
        dao.upsertAll(listOf(bundle("a", 1, 5), bundle("b", null, 0)).map { CardCacheEntity.fromBundle(it, 100) })
        // The stored signature records the languages the pull was made with.
        state.setCachedSignature(state.signatureOf(listOf("de", "en")))

        // The signature ignores order, case and surrounding spaces, so " EN" with "de" matches
        // "de" with "en", while a different set of languages does not.
        assertEquals(state.signatureOf(listOf(" EN", "de")), state.cachedSignature())
        assertNotEquals(state.signatureOf(listOf("fr", "en")), state.cachedSignature())
        // A round trip through the entity keeps every bundle field, translations included.
        assertEquals(bundle("a", 1, 5), dao.loadAll().first { it.id == "a" }.toBundle())

        // As CardRepository.syncDeltas compares versions and stamps, then deletes and replaces.
        assertEquals(mapOf("a" to 1L, "b" to null), dao.loadVersions().associate { it.id to it.imageVersion })
        assertEquals(mapOf("a" to 5L, "b" to 0L), dao.loadTranslationStamps().associate { it.id to it.translationsStamp })
        // Ids with no row, such as "gone", are simply ignored.
        dao.deleteByIds(setOf("b", "gone"))
        // Upserting an existing id replaces its row, so afterwards only the new version of "a"
        // remains.
        dao.upsert(CardCacheEntity.fromBundle(bundle("a", 2, 9), 200))
        assertEquals(listOf(bundle("a", 2, 9)), dao.loadAll().map { it.toBundle() })
    }
}
