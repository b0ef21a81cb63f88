/*
 * Declares the evaluation contract: one call takes a user snapshot plus the map of
 * already-unlocked ids to first-unlock times, and returns every achievement's state together with
 * those newly crossing their trigger.
 */
package io.evnonix.core.achievements.orchestrator

import io.evnonix.core.achievements.model.Achievement
import io.evnonix.core.achievements.model.AchievementSnapshot
import io.evnonix.core.achievements.model.AchievementState

/**
 * Central evaluator for the achievement system. Given the current user
 * state and the set of already-unlocked achievements, computes:
 *
 *  - the *current* state of every achievement (locked + progress / unlocked),
 *  - the list of achievements that *just crossed* their trigger.
 */
interface AchievementOrchestrator {

    data class Evaluation(
        /** Full list of all catalog achievements with their current state. */
        val states: List<AchievementState>,
        /** Only the achievements that newly crossed their trigger this evaluation. */
        val newlyUnlocked: List<Achievement>,
    )

    /**
     * Callers pass the stored unlocks so that an achievement already recorded is not reported as
     * new a second time.
     */
    fun evaluate(
        snapshot: AchievementSnapshot,
        alreadyUnlocked: Map<String, Long>, // achievementId → first-unlock-at-ms
    ): Evaluation
}
