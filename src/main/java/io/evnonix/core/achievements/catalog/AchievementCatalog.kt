/*
 * Holds the fixed list of every achievement the app can grant. Each entry ties a string id to
 * title and description string resources, a category, a tier, a trigger and display hints. Each
 * trigger names one kind of progress and a target value: a word count, a CEFR level, a topic slug
 * or a day-streak length. These are the same four kinds of progress that AchievementSnapshot
 * carries. Some entries name a launcher icon through unlocksIconId, and each of those ids matches
 * an entry in AppIconCatalog. Lookups go through byId, which scans this list, so ids must stay
 * unique.
 */
package io.evnonix.core.achievements.catalog

import io.evnonix.core.achievements.R
import io.evnonix.core.achievements.model.Achievement
import io.evnonix.core.achievements.model.AchievementCategory
import io.evnonix.core.achievements.model.AchievementDisplay
import io.evnonix.core.achievements.model.AchievementTier
import io.evnonix.core.achievements.model.AchievementTrigger
import io.evnonix.core.achievements.model.OverlayStyle
import io.evnonix.core.model.CefrLevel

/**
 * The single registry of every achievement.
 */
object AchievementCatalog {

    /**
     * Entries are grouped by category and keep their declaration order. Entries that leave out
     * overlayStyle get the AchievementDisplay defaults, a shown overlay in the STANDARD style.
     * Only vocabulary entries set unlocksIconId, so only word-count achievements lead to icons,
     * from words_10 (icon_bronze) up to words_1000 (icon_streak). A new entry's icon id must exist
     * in AppIconCatalog, or AppIconCatalog.byId returns null for it. Category is set per entry and
     * need not match the trigger kind: beta_tester is SPECIAL but has a word-count trigger. Tiers
     * may repeat within a category, as with the two PLATINUM word entries.
     */
    val all: List<Achievement> = listOf(
        // ── Vocabulary ──────────────────────────────────────────────────────────
        Achievement(
            id = "words_10",
            titleRes = R.string.ach_words_10_title,
            descriptionRes = R.string.ach_words_10_desc,
            category = AchievementCategory.VOCABULARY,
            tier = AchievementTier.BRONZE,
            trigger = AchievementTrigger.WordsLearned(10),
            display = AchievementDisplay(overlayStyle = OverlayStyle.ICON_UNLOCK, emoji = "🌱"),
            unlocksIconId = "icon_bronze"
        ),
        Achievement(
            id = "words_50",
            titleRes = R.string.ach_words_50_title,
            descriptionRes = R.string.ach_words_50_desc,
            category = AchievementCategory.VOCABULARY,
            tier = AchievementTier.SILVER,
            trigger = AchievementTrigger.WordsLearned(50),
            display = AchievementDisplay(overlayStyle = OverlayStyle.ICON_UNLOCK, emoji = "📚"),
            unlocksIconId = "icon_silver"
        ),
        Achievement(
            id = "words_150",
            titleRes = R.string.ach_words_150_title,
            descriptionRes = R.string.ach_words_150_desc,
            category = AchievementCategory.VOCABULARY,
            tier = AchievementTier.GOLD,
            trigger = AchievementTrigger.WordsLearned(150),
            display = AchievementDisplay(overlayStyle = OverlayStyle.ICON_UNLOCK, emoji = "🏆"),
            unlocksIconId = "icon_gold"
        ),
        Achievement(
            id = "words_500",
            titleRes = R.string.ach_words_500_title,
            descriptionRes = R.string.ach_words_500_desc,
            category = AchievementCategory.VOCABULARY,
            tier = AchievementTier.PLATINUM,
            trigger = AchievementTrigger.WordsLearned(500),
            display = AchievementDisplay(overlayStyle = OverlayStyle.EPIC, emoji = "💎"),
            unlocksIconId = "icon_scholar"
        ),
        Achievement(
            id = "words_1000",
            titleRes = R.string.ach_words_1000_title,
            descriptionRes = R.string.ach_words_1000_desc,
            category = AchievementCategory.VOCABULARY,
            tier = AchievementTier.PLATINUM,
            trigger = AchievementTrigger.WordsLearned(1000),
            display = AchievementDisplay(overlayStyle = OverlayStyle.ICON_UNLOCK, emoji = "🔥"),
            unlocksIconId = "icon_streak"
        ),
        // ── Level ────────────────────────────────────────────────────────────────
        Achievement(
            id = "level_a1",
            titleRes = R.string.ach_level_a1_title,
            descriptionRes = R.string.ach_level_a1_desc,
            category = AchievementCategory.LEVEL,
            tier = AchievementTier.BRONZE,
            trigger = AchievementTrigger.LevelReached(CefrLevel.A1),
            display = AchievementDisplay(emoji = "🅰️")
        ),
        Achievement(
            id = "level_a2",
            titleRes = R.string.ach_level_a2_title,
            descriptionRes = R.string.ach_level_a2_desc,
            category = AchievementCategory.LEVEL,
            tier = AchievementTier.BRONZE,
            trigger = AchievementTrigger.LevelReached(CefrLevel.A2),
            display = AchievementDisplay(emoji = "🅰️")
        ),
        Achievement(
            id = "level_b1",
            titleRes = R.string.ach_level_b1_title,
            descriptionRes = R.string.ach_level_b1_desc,
            category = AchievementCategory.LEVEL,
            tier = AchievementTier.SILVER,
            trigger = AchievementTrigger.LevelReached(CefrLevel.B1),
            display = AchievementDisplay(emoji = "🅱️")
        ),
        Achievement(
            id = "level_b2",
            titleRes = R.string.ach_level_b2_title,
            descriptionRes = R.string.ach_level_b2_desc,
            category = AchievementCategory.LEVEL,
            tier = AchievementTier.SILVER,
            trigger = AchievementTrigger.LevelReached(CefrLevel.B2),
            display = AchievementDisplay(emoji = "🅱️")
        ),
        Achievement(
            id = "level_c1",
            titleRes = R.string.ach_level_c1_title,
            descriptionRes = R.string.ach_level_c1_desc,
            category = AchievementCategory.LEVEL,
            tier = AchievementTier.GOLD,
            trigger = AchievementTrigger.LevelReached(CefrLevel.C1),
            display = AchievementDisplay(overlayStyle = OverlayStyle.EPIC, emoji = "🎓")
        ),
        Achievement(
            id = "level_c2",
            titleRes = R.string.ach_level_c2_title,
            descriptionRes = R.string.ach_level_c2_desc,
            category = AchievementCategory.LEVEL,
            tier = AchievementTier.PLATINUM,
            trigger = AchievementTrigger.LevelReached(CefrLevel.C2),
            display = AchievementDisplay(overlayStyle = OverlayStyle.EPIC, emoji = "👑")
        ),
        // ── Topic ────────────────────────────────────────────────────────────────
        Achievement(
            id = "topic_animals",
            titleRes = R.string.ach_topic_animals_title,
            descriptionRes = R.string.ach_topic_animals_desc,
            category = AchievementCategory.TOPIC,
            tier = AchievementTier.SILVER,
            trigger = AchievementTrigger.TopicCompleted("animals"),
            display = AchievementDisplay(emoji = "🦫")
        ),
        // ── Streak ───────────────────────────────────────────────────────────────
        Achievement(
            id = "streak_3",
            titleRes = R.string.ach_streak_3_title,
            descriptionRes = R.string.ach_streak_3_desc,
            category = AchievementCategory.STREAK,
            tier = AchievementTier.BRONZE,
            trigger = AchievementTrigger.DayStreak(3),
            display = AchievementDisplay(emoji = "🔥")
        ),
        Achievement(
            id = "streak_7",
            titleRes = R.string.ach_streak_7_title,
            descriptionRes = R.string.ach_streak_7_desc,
            category = AchievementCategory.STREAK,
            tier = AchievementTier.BRONZE,
            trigger = AchievementTrigger.DayStreak(7),
            display = AchievementDisplay(emoji = "🔥")
        ),
        Achievement(
            id = "streak_30",
            titleRes = R.string.ach_streak_30_title,
            descriptionRes = R.string.ach_streak_30_desc,
            category = AchievementCategory.STREAK,
            tier = AchievementTier.SILVER,
            trigger = AchievementTrigger.DayStreak(30),
            display = AchievementDisplay(overlayStyle = OverlayStyle.EPIC, emoji = "🔥")
        ),
        // ── Special ──────────────────────────────────────────────────────────────
        Achievement(
            id = "beta_tester",
            titleRes = R.string.ach_beta_title,
            descriptionRes = R.string.ach_beta_desc,
            category = AchievementCategory.SPECIAL,
            tier = AchievementTier.GOLD,
            trigger = AchievementTrigger.WordsLearned(20),
            display = AchievementDisplay(emoji = "🧪")
        ),
    )

    /**
     * Scans the list in order and returns the first entry whose id matches exactly, so a later
     * duplicate id could never be reached. Matching is case-sensitive, and any unknown id gives
     * null. For example, byId("words_20") returns null because no entry has that id, even though
     * beta_tester triggers at 20 words.
     */
    fun byId(id: String): Achievement? = all.firstOrNull { it.id == id }
}
