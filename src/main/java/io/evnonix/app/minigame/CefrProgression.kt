/*
 * Picks the CEFR level a player should practise by walking the levels in enum order and stopping
 * at the first one not yet cleared; plan wraps that level into a LevelPlan.
 */
package io.evnonix.app.minigame

import io.evnonix.core.model.CefrLevel
import io.evnonix.core.model.GameplayConfig

/**
 * CEFR 進度。
 * 一個 level 達標條件：該 level 完成 ≥ 5 局 + 該 level 準確率 ≥ 80%。
 * 目前 level = 依序第一個未達標的 level。
 */
object CefrProgression {

    fun plan(
        completedPerLevel: Map<CefrLevel, Int>,
        accuracyPerLevel: Map<CefrLevel, Double?>,
        speedPerLevel: Map<CefrLevel, Long>,
    ): LevelPlan {
        val target = currentLevel(completedPerLevel, accuracyPerLevel)
        // 整個配比都給 target level。
        return LevelPlan(
            primary = target,
            weights = mapOf(target to 1.0),
        )
    }

    /// 第一個未達標 level；都達標回最後一個 level。
    fun currentLevel(
        completedPerLevel: Map<CefrLevel, Int>,
        accuracyPerLevel: Map<CefrLevel, Double?>,
    ): CefrLevel {
        // The declaration order of CefrLevel defines the progression order.
        for (level in CefrLevel.entries) {
            if (!isCleared(level, completedPerLevel, accuracyPerLevel)) return level
        }
        return CefrLevel.entries.last()
    }

    private fun isCleared(
        level: CefrLevel,
        completedPerLevel: Map<CefrLevel, Int>,
        accuracyPerLevel: Map<CefrLevel, Double?>,
    ): Boolean {
        val completed = completedPerLevel[level] ?: 0
        // A level with no recorded accuracy is never cleared, however many games were completed
        // there; a level with 7 games at 0.79 accuracy also fails.
        val accuracy = accuracyPerLevel[level] ?: return false
        return completed >= GameplayConfig.Cefr.PromoteCardThreshold &&
            accuracy >= GameplayConfig.Cefr.PromoteAccuracyThreshold
    }
}
