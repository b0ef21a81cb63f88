/*
 * Links one topic slug to a related slug, with an ordering position.
 */
package io.evnonix.core.model

data class TopicRelation(
    val topicSlug: String,
    val relatedSlug: String,
    val sortOrder: Int,
)
