/*
 * Evaluates achievements by walking the catalog once, using isMet for the unlock decision and
 * progressOf for a fraction that ratio clamps to 0–1. The class keeps no state between calls, so
 * the same snapshot and map always give the same Evaluation.
 */
package io.evnonix.core.achievements.orchestrator

import io.evnonix.core.achievements.catalog.AchievementCatalog
import io.evnonix.core.achievements.model.Achievement
import io.evnonix.core.achievements.model.AchievementSnapshot
import io.evnonix.core.achievements.model.AchievementState
import io.evnonix.core.achievements.model.AchievementTrigger
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DefaultAchievementOrchestrator @Inject constructor() : AchievementOrchestrator {

    override fun evaluate(
        snapshot: AchievementSnapshot,
        alreadyUnlocked: Map<String, Long>,
    ): AchievementOrchestrator.Evaluation {
        val states = mutableListOf<AchievementState>()
        val newlyUnlocked = mutableListOf<Achievement>()

        // Output order follows catalog order; an id in alreadyUnlocked that is absent from the
        // catalog is ignored.
        AchievementCatalog.all.forEach { achievement ->
            val conditionMet = isMet(achievement.trigger, snapshot)
            val alreadyHasIt = alreadyUnlocked.containsKey(achievement.id)
            // Once stored, an unlock sticks even if the condition no longer holds, e.g. a topic
            // later missing from completedTopicSlugs.
            val isUnlocked = alreadyHasIt || conditionMet

            if (conditionMet && !alreadyHasIt) newlyUnlocked += achievement

            // unlockedAtMs is null for an achievement newly unlocked in this call, because only
            // the passed map supplies times; progress ignores the unlock flag, so a kept unlock
            // can show progress below 1.
            states += AchievementState(
                achievement = achievement,
                unlocked = isUnlocked,
                unlockedAtMs = alreadyUnlocked[achievement.id],
                progress = progressOf(achievement.trigger, snapshot),
            )
        }
        return AchievementOrchestrator.Evaluation(
            states = states,
            newlyUnlocked = newlyUnlocked,
        )
    }

    private fun isMet(trigger: AchievementTrigger, snapshot: AchievementSnapshot): Boolean =
        when (trigger) {
            is AchievementTrigger.WordsLearned ->
                snapshot.totalWordsLearned >= trigger.count
            is AchievementTrigger.LevelReached ->
                snapshot.cefrLevel?.let { it.ordinal >= trigger.level.ordinal } ?: false
            is AchievementTrigger.TopicCompleted ->
                snapshot.completedTopicSlugs.contains(trigger.topicSlug)
            is AchievementTrigger.DayStreak ->
                // Compare the best-ever streak — see AchievementTrigger.DayStreak.
                snapshot.bestDayStreak >= trigger.days
        }

    /**
     * LevelReached uses one-based ordinals, e.g. current ordinal 1 against target ordinal 3 gives
     * 2/4 = 0.5; a null level gives 0.
     */
    private fun progressOf(trigger: AchievementTrigger, snapshot: AchievementSnapshot): Float =
        when (trigger) {
            is AchievementTrigger.WordsLearned ->
                ratio(snapshot.totalWordsLearned, trigger.count)
            is AchievementTrigger.LevelReached ->
                snapshot.cefrLevel?.let { ratio(it.ordinal + 1, trigger.level.ordinal + 1) } ?: 0f
            is AchievementTrigger.TopicCompleted ->
                if (snapshot.completedTopicSlugs.contains(trigger.topicSlug)) 1f else 0f
            is AchievementTrigger.DayStreak ->
                ratio(snapshot.bestDayStreak, trigger.days)
        }

    private fun ratio(current: Int, target: Int): Float {
        // A zero or negative target counts as complete, which also avoids dividing by zero.
        if (target <= 0) return 1f
        return (current.toFloat() / target.toFloat()).coerceIn(0f, 1f)
    }
}
