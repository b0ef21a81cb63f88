/*
 * Turns cards and topic metadata into home-screen topic cards, one card per topic slug, named from
 * the metadata in the current native language or else from the slug itself; any failed fetch
 * becomes an empty list instead of throwing.
 */
package io.evnonix.app.home

import io.evnonix.core.data.preferences.LanguagePreferences
import io.evnonix.core.data.repository.CardRepository
import io.evnonix.core.data.repository.TopicRepository
import io.evnonix.core.model.GameplayConfig
import io.evnonix.core.model.coverImageUrl
import javax.inject.Inject
import javax.inject.Singleton

/**
 * 載入首頁的主題卡：
 * 1. 抓所有卡，過濾有 topic 的
 * 2. 按 topic 分組並依 slug 排序，計算每組前 2 張卡的 keyword 數與由前 3 張卡推算的題數
 * 3. topics 元數據：先讀快取、空則 refresh；拿不到 → 退回 topic slug 顯示
 */
@Singleton
class TopicCatalogLoader @Inject constructor(
    private val cardRepo: CardRepository,
    private val topicRepo: TopicRepository,
    private val languagePrefs: LanguagePreferences,
) {
    suspend fun loadAvailableTopics(): List<TopicCard> {
        // If fetching cards fails, the result is simply an empty topic list.
        val cards = runCatching { cardRepo.getCards() }.getOrDefault(emptyList())

        // topics 先讀快取，空才 refresh 一次。Refresh 拿不到 → emptyList → 走 fallback。
        val existingTopics = topicRepo.topics()
        val topics = if (existingTopics.isNotEmpty()) existingTopics
                     else runCatching { topicRepo.refresh() }.getOrDefault(emptyList())
        val lang = languagePrefs.currentNative()

        val cardsWithTopic = cards.filter { !it.topic.isNullOrBlank() }
        // The non-null assertion holds because the filter above drops null and blank topics.
        val grouped = cardsWithTopic.groupBy { it.topic!! }

        return grouped.entries
            .sortedWith(compareBy { it.key })  // 穩定排序
            .mapIndexed { index, (topic, topicCards) ->
                val topicObj = topics.firstOrNull { it.slug == topic }
                // For example, keyword counts of 4, 3 and 1 sum to 8, giving ceil(8/3) = 3
                // questions; a group with no keywords still gets 1.
                val keywordCount = topicCards.take(GameplayConfig.Session.TopicSessionCards).sumOf { it.keywords.size }
                // The fallback splits the slug on underscores and hyphens and capitalises each
                // part, so daily_life-tips becomes Daily Life Tips.
                val displayName = topicObj?.displayName(lang)
                    ?: topic.split('_', '-').filter { it.isNotBlank() }.joinToString(" ") { it.replaceFirstChar(Char::uppercase) }
                val displayCaption = topicObj?.displayDescription(lang)
                val wordCount = topicCards.take(GameplayConfig.Session.AddedCardsPerTopic).sumOf { it.keywords.size }
                // 題數 = ⌈前 3 張卡的 keyword 數 / 3⌉，至少 1 題
                val minutes = kotlin.math.ceil(keywordCount / 3.0).toInt().coerceAtLeast(1)
                // Schemes are assigned in slug order by index and cycle, so the group just after
                // the last scheme wraps back to the first one.
                TopicCard(
                    topic,
                    displayName,
                    displayCaption,
                    wordCount,
                    minutes,
                    topicCards.coverImageUrl(),
                    TopicCardScheme.entries[index % TopicCardScheme.entries.size],
                    false,
                    false,
                    false,
                )
            }
    }
}
