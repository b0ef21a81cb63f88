/*
 * Immutable value: topic slug, title, optional image URL and minute count.
 */
package io.evnonix.app.minigame

data class TopicSuggestion(
    val slug: String,
    val title: String,
    val imageUrl: String?,
    val minutes: Int,
)
