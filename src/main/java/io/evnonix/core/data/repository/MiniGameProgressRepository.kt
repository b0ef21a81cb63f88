/*
 * Maps a stored mini-game progress row to the LearnerProgress domain model, copying each field
 * unchanged.
 */
/*
 * Records mini-game events and answers progress queries from four stores: attempt rows, one
 * running-totals row, per-card rows and per-word rows. Each record method reads the clock once and
 * passes that `now` to every write: first the attempt, then the totals, then the card row, then
 * (for guesses) the word row. The totals row is created on first need by `seed`, and a card row by
 * `ensureCardStarted` or `emptyCardProgress`. The read methods turn DAO results into sets, stats
 * or level measures without writing anything.
 */
package io.evnonix.core.data.repository

import io.evnonix.core.data.preferences.AppClock
import io.evnonix.core.database.dao.CardProgressDao
import io.evnonix.core.database.dao.MiniGameProgressDao
import io.evnonix.core.database.dao.WordAttemptDao
import io.evnonix.core.database.dao.WordProgressDao
import io.evnonix.core.database.entities.CardProgressEntity
import io.evnonix.core.database.entities.MiniGameProgressEntity
import io.evnonix.core.database.entities.WordAttemptEntity
import io.evnonix.core.database.entities.WordProgressEntity
import io.evnonix.core.model.Card
import io.evnonix.core.model.GameplayConfig
import io.evnonix.core.model.Keyword
import io.evnonix.core.model.LearnerProgress
import io.evnonix.core.model.LearnerProgressMath
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

private fun MiniGameProgressEntity.toDomain() = LearnerProgress(
    totalPoints = totalPoints,
    rating = rating,
    totalAttempts = totalAttempts,
    totalCorrect = totalCorrect,
    currentCardId = currentCardId,
    currentKeywordIndex = currentKeywordIndex,
    updatedAt = updatedAt
)

/**
 * Persists mini-game progress: individual attempts, per-card and per-word progress, and the running
 * totals. The point total is floored at zero.
 */
@Singleton
class MiniGameProgressRepository @Inject constructor(
    private val progressDao: MiniGameProgressDao,
    private val cardProgressDao: CardProgressDao,
    private val attemptsDao: WordAttemptDao,
    private val wordProgressDao: WordProgressDao,
    private val clock: AppClock,
) {
    /**
     * A missing totals row maps to `LearnerProgress.Empty`, so observers get a value before any
     * event and again after `resetAllProgress` clears the row.
     */
    val progress: Flow<LearnerProgress> =
        progressDao.observe().map { it?.toDomain() ?: LearnerProgress.Empty }

    /**
     * A one-shot read with the same fallback; unlike the write paths it never seeds a row.
     */
    suspend fun snapshot(): LearnerProgress = progressDao.get()?.toDomain() ?: LearnerProgress.Empty

    /** A learner revealed the meaning: logged as an intro attempt worth one point. */
    suspend fun recordTooltipOpened(card: Card, keyword: Keyword) {
        // One timestamp serves the attempt, the totals update and a newly created card row, so all
        // three carry the same time.
        val now = clock.now()
        attemptsDao.insert(
            WordAttemptEntity(
                cardId = card.id,
                keyword = keyword.anchor.lowercase(),
                keywordPos = keyword.pos,
                phase = WordAttemptEntity.PHASE_INTRO,
                outcome = WordAttemptEntity.OUTCOME_CORRECT,
                attemptedWord = null,
                missesBeforeSolve = 0,
                timestamp = now,
                cefrLevel = card.level?.name,
            ),
        )
        // An intro counts as an attempt and a correct answer, so it moves the rating. There is no
        // `bumpWordProgress` call, so revealing a meaning never marks a word learned or changes
        // its counts.
        bumpProgress(deltaPoints = 1, addAttempt = true, addCorrect = true, now = now)
        // Runs after the totals update and only creates the card row if none exists yet.
        ensureCardStarted(card, now)
    }

    /** A wrong guess: one attempt, [pointsDelta] applied to the total, and a miss for the word. */
    suspend fun recordWrongGuess(card: Card, keyword: Keyword, attempted: String, pointsDelta: Int) {
        val now = clock.now()
        attemptsDao.insert(
            WordAttemptEntity(
                cardId = card.id,
                keyword = keyword.anchor.lowercase(),
                keywordPos = keyword.pos,
                phase = WordAttemptEntity.PHASE_GUESS,
                outcome = WordAttemptEntity.OUTCOME_WRONG,
                attemptedWord = attempted.lowercase(),
                missesBeforeSolve = 0,
                timestamp = now,
                cefrLevel = card.level?.name,
            ),
        )
        // `pointsDelta` may be negative. `bumpProgress` floors the total, so a total of 3 with a
        // delta of -5 becomes 0, not -2.
        bumpProgress(deltaPoints = pointsDelta, addAttempt = true, addCorrect = false, now = now)
        ensureCardStarted(card, now)
        // A solve time of 0 leaves the word's average unchanged; only the wrong count and
        // `lastSeenAt` move.
        bumpWordProgress(keyword, correct = false, solveMs = 0, now = now)
    }

    /** A correct solve: one attempt, one correct, a cleared keyword and the word's solve stats. */
    suspend fun recordCorrectGuess(
        card: Card,
        keyword: Keyword,
        missesBeforeSolve: Int,
        pointsDelta: Int,
        solveMs: Long,
    ) {
        val now = clock.now()
        // The stored answer is the anchor lowercased but not trimmed, while the word row key in
        // `bumpWordProgress` is also trimmed.
        attemptsDao.insert(
            WordAttemptEntity(
                cardId = card.id,
                keyword = keyword.anchor.lowercase(),
                keywordPos = keyword.pos,
                phase = WordAttemptEntity.PHASE_GUESS,
                outcome = WordAttemptEntity.OUTCOME_CORRECT,
                attemptedWord = keyword.anchor.lowercase(),
                missesBeforeSolve = missesBeforeSolve,
                timestamp = now,
                solveMs = solveMs,
                cefrLevel = card.level?.name,
            ),
        )
        bumpProgress(deltaPoints = pointsDelta, addAttempt = true, addCorrect = true, now = now)
        ensureCardStarted(card, now)
        // Called after `ensureCardStarted`, so the card row normally exists; the cleared count is
        // capped at the card's keyword total.
        bumpCardCleared(card, now)
        bumpWordProgress(keyword, correct = true, solveMs = solveMs, now = now)
    }

    /** A whole card finished: every keyword cleared → completed. */
    suspend fun recordCardCompleted(card: Card) {
        val now = clock.now()
        // If no row exists, a fresh one is built with `startedAt` = now. The cleared count is
        // set to the full keyword total whatever it was before.
        val existing = cardProgressDao.get(card.id) ?: emptyCardProgress(card, now)
        cardProgressDao.upsert(
            existing.copy(
                status = CardProgressEntity.STATUS_COMPLETED,
                keywordsCleared = card.keywords.size,
                completedAt = now,
                updatedAt = now,
            ),
        )
    }

    /** Where a paused session stands — survives a relaunch. */
    suspend fun setCurrentPosition(cardId: String?, keywordIndex: Int) = totalsLock.withLock {
        val now = clock.now()
        // If the totals row is missing, `seed` writes one first; the upsert then replaces it with
        // the new position.
        val current = progressDao.get() ?: seed()
        progressDao.upsert(current.copy(currentCardId = cardId, currentKeywordIndex = keywordIndex, updatedAt = now))
    }

    suspend fun completedCardIds(): Set<String> =
        cardProgressDao.loadIdsByStatus(CardProgressEntity.STATUS_COMPLETED).toSet()

    /** Every card with stored progress, in any state. */
    suspend fun seenCardIds(): Set<String> =
        cardProgressDao.loadAll().map { it.cardId }.toSet()

    /** Every word whose progress status is learned. */
    suspend fun learnedWords(): Set<String> =
        wordProgressDao.wordsByStatus(WordProgressEntity.STATUS_LEARNED).toSet()

    /** How many words were first learned at/after [sinceMs]. */
    suspend fun learnedCountSince(sinceMs: Long): Int = wordProgressDao.learnedCountSince(sinceMs)

    /** Stats for every word with stored progress. */
    suspend fun wordStats(): List<WordStat> = wordProgressDao.loadAll().map {
        WordStat(
            word = it.word, correctCount = it.correctCount, wrongCount = it.wrongCount,
            avgSolveMs = it.avgSolveMs, firstLearnedAt = it.firstLearnedAt,
            lastSeenAt = it.lastSeenAt, learned = it.status == WordProgressEntity.STATUS_LEARNED,
        )
    }

    /** Rolling accuracy (0..1) over the last [window] outcomes at [level]; null with fewer than 8. */
    suspend fun recentAccuracyAtLevel(level: String, window: Int): Double? {
        // If `window` is below 8, the result is always null. Example: 10 outcomes with 7 correct
        // give 0.7.
        val outcomes = attemptsDao.recentOutcomesAtLevel(level, window)
        if (outcomes.size < 8) return null
        return outcomes.count { it == WordAttemptEntity.OUTCOME_CORRECT }.toDouble() / outcomes.size
    }

    /** Rolling average solve time at [level] (ms); null when there's no timed data. */
    suspend fun recentAvgSolveMsAtLevel(level: String, window: Int): Long? =
        attemptsDao.recentAvgSolveMsAtLevel(level, window)?.toLong()

    /** Distinct days the learner has been active, at least 1. */
    suspend fun activityDayCount(): Int = attemptsDao.activityDayCount().coerceAtLeast(1)

    /** Clears all stored progress. */
    suspend fun resetAllProgress() {
        // After `progressDao.clear`, the `progress` flow falls back to `LearnerProgress.Empty`.
        cardProgressDao.clear()
        attemptsDao.clear()
        wordProgressDao.clear()
        progressDao.clear()
    }

    private suspend fun bumpProgress(deltaPoints: Int, addAttempt: Boolean, addCorrect: Boolean, now: Long) = totalsLock.withLock {
        val current = progressDao.get() ?: seed()
        // The totals come from the stored row plus 0 or 1 per flag, read fresh on each call.
        val attempts = current.totalAttempts + if (addAttempt) 1 else 0
        val correct = current.totalCorrect + if (addCorrect) 1 else 0
        // Floored at zero. Example: 2 + (-3) = -1, stored as 0.
        val points = (current.totalPoints + deltaPoints).coerceAtLeast(0)
        // The rating is recomputed from the updated totals, so it reflects this event.
        val rating = LearnerProgressMath.rating(correct, attempts)
        progressDao.upsert(
            current.copy(totalPoints = points, rating = rating, totalAttempts = attempts, totalCorrect = correct, updatedAt = now),
        )
    }

    /**
     * The view model fires its writes as concurrent jobs; without this, a position write could
     * read the totals row before a guess's bump and write it back after, losing the guess.
     */
    private val totalsLock = Mutex()

    private suspend fun ensureCardStarted(card: Card, now: Long) {
        // An existing row is left untouched, so a completed card keeps its status and its first
        // `startedAt`.
        if (cardProgressDao.get(card.id) != null) return
        cardProgressDao.upsert(emptyCardProgress(card, now))
    }

    private suspend fun bumpWordProgress(keyword: Keyword, correct: Boolean, solveMs: Long, now: Long) {
        // The key is lowercased and trimmed, so "Cat " and "cat" share one row.
        val key = keyword.anchor.lowercase().trim()
        // A blank anchor writes no word row, though the attempt and totals were already recorded.
        if (key.isEmpty()) return
        val existing = wordProgressDao.get(key)
        // A word is *learned* the first time it's solved; until then it's learning.
        val firstLearnedAt = existing?.firstLearnedAt ?: if (correct) now else null
        // Rolling average of correct-solve time, each new solve weighted half.
        val newAvg = when {
            // A miss or a non-positive time keeps the stored average (0 for a new word).
            !correct || solveMs <= 0 -> existing?.avgSolveMs ?: 0L
            // Example: a stored average of 4000 ms and a solve of 2000 ms give 3000 ms.
            existing != null && existing.avgSolveMs > 0 -> ((existing.avgSolveMs * (1 - GameplayConfig.Struggle.SolveEmaAlpha)) + (solveMs * GameplayConfig.Struggle.SolveEmaAlpha)).toLong()
            else -> solveMs
        }
        // The upsert replaces the whole row. Meaning and part of speech fall back to the stored
        // values when the keyword has none.
        wordProgressDao.upsert(
            WordProgressEntity(
                word = key,
                translation = keyword.meaning ?: existing?.translation,
                pos = keyword.pos ?: existing?.pos,
                status = if (firstLearnedAt != null) WordProgressEntity.STATUS_LEARNED
                         else WordProgressEntity.STATUS_LEARNING,
                correctCount = (existing?.correctCount ?: 0) + if (correct) 1 else 0,
                wrongCount = (existing?.wrongCount ?: 0) + if (correct) 0 else 1,
                firstLearnedAt = firstLearnedAt,
                lastSeenAt = now,
                avgSolveMs = newAvg,
            ),
        )
    }

    private suspend fun bumpCardCleared(card: Card, now: Long) {
        val existing = cardProgressDao.get(card.id) ?: emptyCardProgress(card, now)
        // Each call adds one, with no record of which keyword was cleared. Example: for a
        // 3-keyword card, a fourth solve leaves the count at 3.
        val cleared = (existing.keywordsCleared + 1).coerceAtMost(card.keywords.size)
        cardProgressDao.upsert(
            existing.copy(pointsEarned = existing.pointsEarned, keywordsCleared = cleared, updatedAt = now),
        )
    }

    /**
     * A new card row starts `in_progress` with zero points and cleared keywords, and the total is
     * taken from the card's current keyword list.
     */
    private fun emptyCardProgress(card: Card, now: Long) = CardProgressEntity(
        cardId = card.id,
        status = CardProgressEntity.STATUS_IN_PROGRESS,
        pointsEarned = 0,
        keywordsCleared = 0,
        totalKeywords = card.keywords.size,
        startedAt = now,
        completedAt = null,
        updatedAt = now,
    )

    /**
     * The seed row is written at once, so later reads find it even if the caller's own upsert is
     * never reached.
     */
    private suspend fun seed(): MiniGameProgressEntity {
        val entity = MiniGameProgressEntity.Empty.copy(updatedAt = clock.now())
        progressDao.upsert(entity)
        return entity
    }
}
