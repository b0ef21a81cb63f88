package io.evnonix.core.achievements.model

/**
 * A single earnable achievement: the domain definition plus its localized copy
 * (string resources) and presentation hints ([AchievementDisplay]).
 */
data class Achievement(
    /** Stable id of the achievement. */
    val id: String,
    val titleRes: Int,
    val descriptionRes: Int,
    val category: AchievementCategory,
    val tier: AchievementTier,
    val trigger: AchievementTrigger,
    val display: AchievementDisplay = AchievementDisplay(),
    /** App-icon id ([AppIcon.id]) unlocked when this achievement is granted, if any. */
    val unlocksIconId: String? = null,
)
