/*
 * Maps one serialized topic_relations row, whose snake_case keys are renamed by SerialName, onto
 * the domain TopicRelation.
 */
package io.evnonix.core.network.supabase

import io.evnonix.core.model.TopicRelation
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TopicRelationDto(
    @SerialName("topic_slug") val topicSlug: String,
    @SerialName("related_slug") val relatedSlug: String,
    @SerialName("sort_order") val sortOrder: Int = 0,
) {
    /**
     * A row that lacks sort_order decodes with sortOrder 0.
     */
    fun toDomain(): TopicRelation = TopicRelation(
        topicSlug = topicSlug,
        relatedSlug = relatedSlug,
        sortOrder = sortOrder,
    )
}
