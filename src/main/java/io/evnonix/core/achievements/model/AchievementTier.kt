package io.evnonix.core.achievements.model

/** How rare / impactful an achievement is. */
enum class AchievementTier { BRONZE, SILVER, GOLD, PLATINUM }
