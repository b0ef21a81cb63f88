/*
 * Builds an achievement snapshot by querying three DAOs: the progress DAO gives the learned-word
 * set, cached cards give topics, and attempt timestamps give the day streak. Topic completion is
 * checked against the normalized learned set. A topic whose anchor words are all blank after
 * trimming counts as completed, because all() on an empty list is true.
 */
package io.evnonix.core.achievements

import io.evnonix.core.achievements.model.AchievementSnapshot
import io.evnonix.core.database.dao.CardCacheDao
import io.evnonix.core.database.dao.WordAttemptDao
import io.evnonix.core.database.dao.WordProgressDao
import io.evnonix.core.model.CefrLevel
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Собирает [AchievementSnapshot] из локальной БД. Текущий уровень передаётся в [build].
 *
 *  - wordsLearned    — distinct выученных слов (WordProgress.status == "learned");
 *  - currentLevel    — текущая ступень, её принимает [build];
 *  - completedTopics — имена тем, в которых ВСЕ непустые якоря выучены
 *                      (CardCache + WordProgress);
 *  - longestStreak   — наибольшая серия подряд идущих дней с попытками (по WordAttempt).
 */
@Singleton
class AchievementSnapshotProvider @Inject constructor(
    private val wordProgressDao: WordProgressDao,
    private val cardCacheDao: CardCacheDao,
    private val wordAttemptDao: WordAttemptDao,
) {
    suspend fun build(currentLevel: CefrLevel): AchievementSnapshot {
        // Lowercasing and trimming here, and on anchor words below, lets the two sides match
        // despite case or stray spaces. The set also merges duplicates, so wordsLearned counts
        // distinct normalized words.
        val learned = wordProgressDao.wordsByStatus("learned")
            .map { it.lowercase().trim() }
            .toSet()

        // склейка всех карточек в одну «тему» по имени темы; берём только карточки с непустыми якорями
        val completedTopics = cardCacheDao.loadAll()
            .map { it.toBundle() }
            .filter { !it.topic.isNullOrBlank() && it.anchors.isNotEmpty() }
            .groupBy { it.topic!! }
            .filterValues { batches ->
                batches.flatMap { it.anchors }
                    .map { it.word.lowercase().trim() }
                    .filter { it.isNotEmpty() }
                    .all { it in learned }
            }
            .keys

        // The streak is computed only from the timestamps the DAO returns for this limit.
        val streak = longestDayStreak(wordAttemptDao.recentTimestamps(StreakScanLimit))

        return AchievementSnapshot(
            totalWordsLearned = learned.size,
            cefrLevel = currentLevel,
            completedTopicSlugs = completedTopics,
            bestDayStreak = streak,
        )
    }

    /** Наибольшая серия подряд идущих календарных дней, в скольких есть попытка (таймзона устройства). */
    private fun longestDayStreak(timestampsMillis: List<Long>): Int {
        if (timestampsMillis.isEmpty()) return 0
        val zone = ZoneId.systemDefault()
        // Converting to local dates and collecting them into a sorted set collapses several
        // attempts on one day into a single entry and orders the days ascending, which the run
        // loop relies on.
        val days = timestampsMillis
            .map { Instant.ofEpochMilli(it).atZone(zone).toLocalDate() }
            .toSortedSet() // distinct, по возрастанию
        // Starting at 1 is valid because the early return guarantees at least one day.
        var best = 1
        var run = 1
        var prev: LocalDate? = null
        for (day in days) {
            // A gap of more than one day resets the run. For example, days 3, 4, 5, 7, 8 give runs
            // 1, 2, 3, 1, 2, so the result is 3.
            if (prev != null) run = if (day == prev!!.plusDays(1)) run + 1 else 1
            if (run > best) best = run
            prev = day
        }
        return best
    }

    private companion object {
        /** потолок числа попыток при поиске самой длинной серии */
        const val StreakScanLimit = 3000
    }
}
