/*
 * Fetches topics and their relation rows remotely and gives each topic its related slugs ordered
 * by sortOrder. The result is kept in memory so topics() can read it synchronously.
 */
package io.evnonix.core.data.repository

import io.evnonix.core.model.Topic
import io.evnonix.core.network.supabase.TopicsRemoteDataSource
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Caches the topic catalogue (with related_slugs) from Supabase.
 */
@Singleton
class TopicRepository @Inject constructor(
    private val remote: TopicsRemoteDataSource
) {
    @Volatile private var cache: List<Topic> = emptyList()

    suspend fun refresh(): List<Topic> {
        val topics = remote.fetchTopics()
        val relations = remote.fetchRelations()
        val relMap = relations.groupBy { it.topicSlug }
        val updated = topics.map { t ->
            val rel = (relMap[t.slug] ?: emptyList()).sortedBy { it.sortOrder }.map { it.relatedSlug }
            t.copy(relatedSlugs = rel)
        }
        // This is assigned only after both fetches return, so a thrown failure keeps the previous
        // list.
        cache = updated
        return updated
    }

    fun topics(): List<Topic> = cache
}
