package io.evnonix.app.home

/**
 * A tappable topic card identified by [slug].
 */
data class TopicCard(
    val slug: String,
    val title: String,
    /** Optional description text; null when the card has none. */
    val description: String? = null,
    val wordCount: Int,
    val minutes: Int,
    /** Example image URL; null when the card has no image. */
    val exampleImageUrl: String?,
    val scheme: TopicCardScheme,
    val added: Boolean = false,
    /** Whether the topic is part of the base set. */
    val isBase: Boolean = false,
    val locked: Boolean = false,
)
