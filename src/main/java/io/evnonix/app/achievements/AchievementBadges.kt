package io.evnonix.app.achievements

import io.evnonix.app.R

/**
 * Map an achievement id to its badge drawable. Returns null when the id
 * has no badge.
 */
fun badgeResFor(achievementId: String): Int? = when (achievementId) {
    "level_a1" -> R.drawable.badge_level_a1
    "level_a2" -> R.drawable.badge_level_a2
    "level_b1" -> R.drawable.badge_level_b1
    "level_b2" -> R.drawable.badge_level_b2
    "level_c1" -> R.drawable.badge_level_c1
    "level_c2" -> R.drawable.badge_level_c2
    "streak_30" -> R.drawable.badge_streak_30
    "words_10" -> R.drawable.badge_words_10
    "beta_tester" -> R.drawable.badge_beta_tester
    "streak_7" -> R.drawable.badge_streak_7
    else -> null
}
