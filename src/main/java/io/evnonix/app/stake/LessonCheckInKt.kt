@file:JvmName("LessonCheckInKt")

package io.evnonix.app.stake

import io.evnonix.core.chain.StakePlan

/** Words a Demo check-in needs. */
private const val DemoWords = 3

/**
 * How many words a check-in carries. Demo needs a fixed count; other plans
 * follow the game's daily word goal, clamped to 3..12.
 */
fun wordsNeeded(plan: StakePlan, dailyGoal: Int): Int =
    if (plan == StakePlan.Demo) DemoWords else dailyGoal.coerceIn(3, 12)
