/*
 * Fetches every row of two tables through the Postgrest client and turns each decoded DTO into its
 * domain model. The two fetches share no state and suspend independently, so callers may run them
 * in any order.
 */
package io.evnonix.core.network.supabase

import io.evnonix.core.model.Topic
import io.evnonix.core.model.TopicRelation
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import kotlinx.serialization.json.Json
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Reads the `topics` and `topic_relations` tables from Supabase.
 */
@Singleton
class TopicsRemoteDataSource @Inject constructor(
    private val client: SupabaseClient,
) {
    suspend fun fetchTopics(): List<Topic> {
        // select() with no filter reads the whole table, so an empty table yields an empty list.
        return client.from(TOPICS).select().decodeList<TopicDto>().map { it.toDomain() }
    }

    suspend fun fetchRelations(): List<TopicRelation> {
        return client.from(RELATIONS).select().decodeList<TopicRelationDto>().map { it.toDomain() }
    }

    /**
     * Table names used by both fetches.
     */
    companion object {
        const val TOPICS = "topics"
        const val RELATIONS = "topic_relations"

        /** Json that ignores unknown keys and accepts lenient input. */
        val lenientJson: Json = Json { ignoreUnknownKeys = true; isLenient = true }
    }
}
