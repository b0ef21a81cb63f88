/*
 * Builds mini-game session packs by reading progress and preference state and handing the assembly
 * to SessionBuilder. Every entry point loads word stats. The main and topic paths also drop cards
 * above the configured CEFR ceiling, then derive a level plan from completed cards and recent
 * per-level accuracy. Each repository read is wrapped in runCatching, so a failure yields empty
 * stats, empty sets or zero and a pack is still built. Only plan also limits new words by the
 * daily goal.
 */
package io.evnonix.app.minigame

import io.evnonix.core.data.preferences.AppClock
import io.evnonix.core.data.preferences.GamePreferences
import io.evnonix.core.data.preferences.SessionCounter
import io.evnonix.core.data.repository.MiniGameProgressRepository
import io.evnonix.core.data.repository.WordStat
import io.evnonix.core.model.Card
import io.evnonix.core.model.CefrLevel
import io.evnonix.core.model.GameplayConfig
import java.time.Instant
import java.time.ZoneId
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Plans the next session from live state: wordStats + completed-card learned levels + the recent
 * per-level accuracy, via [CefrProgression].
 */
@Singleton
class SessionPlanner @Inject constructor(
    private val sessionBuilder: SessionBuilder,
    private val progressRepo: MiniGameProgressRepository,
    private val clock: AppClock,
    private val sessionCounter: SessionCounter,
    private val gamePrefs: GamePreferences,
) {

    /**
     * Result of plan: the pack plus the level and daily figures computed while building it, so
     * callers need not query them again.
     */
    data class Plan(
        val pack: SessionBuilder.Pack,
        /** Current working CEFR level. */
        val currentLevel: CefrLevel?,
        /** Brand-new words already learned today. */
        val learnedToday: Int,
        /** The daily new-word goal. */
        val dailyNewGoal: Int,
    )

    suspend fun plan(
        cards: List<Card>,
        mainTopics: Set<String>,
        extraTopics: Set<String>,
    ): Plan {
        val stats = runCatching { progressRepo.wordStats() }.getOrDefault(emptyList())
        // Only cards at or below the user's CEFR ceiling; cards without a level always pass.
        val maxLevelName = gamePrefs.maxCefrLevel.value
        /**
         * A stored name that matches no enum constant makes valueOf throw, and C2 is used instead;
         * the comparison below follows enum declaration order.
         */
        val max = runCatching { CefrLevel.valueOf(maxLevelName) }.getOrDefault(CefrLevel.C2)
        val filtered = cards.filter { c ->
            val level = c.level
            level == null || level <= max
        }
        // Daily new-word goal. "Learned today" uses the user's wall clock so it resets at their
        // local midnight (not UTC).
        val dailyGoal = gamePrefs.dailyWordGoal.value
        val learnedToday = runCatching {
            val todayStart = startOfDayMs(clock.now())
            progressRepo.learnedCountSince(todayStart)
        }.getOrDefault(0)
        /**
         * With a goal of 10 and 12 learned today, 10 − 12 = −2 is clamped to 0, so the builder
         * gets no new-word budget rather than a negative one.
         */
        val remaining = (dailyGoal - learnedToday).coerceAtLeast(0)
        // Cards the user has already played.
        val playedIds = runCatching { progressRepo.seenCardIds() }.getOrDefault(emptySet())
        val levelPlan = gatherLevelPlan(filtered, stats)
        val pack = sessionBuilder.build(
            cards = filtered,
            stats = stats,
            nowMs = clock.now(),
            mainTopics = effectiveMainTopics(filtered, mainTopics, extraTopics),
            extraTopics = extraTopics,
            levelPlan = levelPlan,
            maxNewWords = remaining,
            sessionNumber = sessionCounter.current(),
            seenCardIds = playedIds,
        )
        /**
         * currentLevel is the level plan's primary level, computed from the ceiling-filtered
         * cards.
         */
        return Plan(pack, levelPlan.primary, learnedToday, dailyGoal)
    }

    /** The on-demand session for a single topic. */
    suspend fun planTopic(cards: List<Card>, topic: String): SessionBuilder.Pack {
        val stats = runCatching { progressRepo.wordStats() }.getOrDefault(emptyList())
        val maxLevelName = gamePrefs.maxCefrLevel.value
        val max = runCatching { CefrLevel.valueOf(maxLevelName) }.getOrDefault(CefrLevel.C2)
        val filtered = cards.filter { c ->
            val level = c.level
            level == null || level <= max
        }
        val playedIds = runCatching { progressRepo.seenCardIds() }.getOrDefault(emptySet())
        val levelPlan = gatherLevelPlan(filtered, stats)
        // Unlike plan, the topic session ignores the daily budget and the session counter, and it
        // caps the result at three decks.
        return sessionBuilder.buildTopicSession(
            cards = filtered,
            stats = stats,
            topic = topic,
            levelPlan = levelPlan,
            maxCards = GameplayConfig.Session.TopicSessionCards,
            seenCardIds = playedIds,
        )
    }

    /** The review session. [round] is 0 for a fresh review. */
    suspend fun planReview(cards: List<Card>, round: Int = 0): SessionBuilder.Pack {
        val stats = runCatching { progressRepo.wordStats() }.getOrDefault(emptyList())
        // Review uses the cards exactly as given, so the CEFR ceiling and played-card set play no
        // part here.
        return sessionBuilder.buildReviewSession(cards, stats, round)
    }

    /** The current working CEFR level, without building a full plan. */
    suspend fun currentLevel(cards: List<Card>): CefrLevel? {
        val stats = runCatching { progressRepo.wordStats() }.getOrDefault(emptyList())
        // Unlike plan, these cards are not ceiling-filtered, so completed cards above the ceiling
        // still count and the result can differ from Plan.currentLevel.
        return gatherLevelPlan(cards, stats).primary
    }

    private suspend fun gatherLevelPlan(
        cards: List<Card>,
        stats: List<WordStat>,
    ): LevelPlan {
        val completed = runCatching { progressRepo.completedCardIds() }.getOrDefault(emptySet())
        // Counts completed cards per level. Three completed A1 cards and one B1 card give {A1=3,
        // B1=1}. Completed cards without a level are skipped.
        val learned = cards.filter { it.id in completed }.mapNotNull { it.level }
            .groupingBy { it }.eachCount()
        // Every level gets a key. A failed lookup (passing 20) stores null for that level instead
        // of aborting the plan.
        val accuracy = CefrLevel.entries.associateWith { lvl ->
            runCatching { progressRepo.recentAccuracyAtLevel(lvl.name, GameplayConfig.Cefr.RecentAccuracyWindow) }.getOrNull()
        }
        return CefrProgression.plan(learned, accuracy.mapNotNull { (k, v) -> v?.let { k to it } }.toMap(), emptyMap<CefrLevel, Long>())
    }

    /**
     * Converts the instant to the same calendar day's midnight in the device's default zone. For
     * example, 23:30 local time maps to 00:00 that same day.
     */
    private fun startOfDayMs(nowMs: Long): Long {
        val zone = ZoneId.systemDefault()
        return Instant.ofEpochMilli(nowMs).atZone(zone).toLocalDate()
            .atStartOfDay(zone).toInstant().toEpochMilli()
    }

    /**
     * With no main topics, cards tagged food, travel and idioms, and extras {idioms}, the result
     * is {food, travel}. Cards with a null topic add nothing.
     */
    companion object {
        // If the user selected no main topics, every topic present in the deck that is not an
        // extra topic is treated as a main topic.
        fun effectiveMainTopics(
            cards: List<Card>,
            mainTopics: Set<String>,
            extraTopics: Set<String>,
        ): Set<String> =
            if (mainTopics.isEmpty()) cards.mapNotNull { it.topic }.toSet() - extraTopics else mainTopics
    }
}
