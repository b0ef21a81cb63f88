/*
 * Converts the learner profile between its domain form and one storable row, packing recent topic
 * slugs into a comma-joined string and back.
 */
package io.evnonix.core.database.entities

import io.evnonix.core.model.LearnerProfile

/**
 * The learner's single profile row. Recent topic slugs are stored as one
 * comma-joined string.
 */
data class LearnerProfileEntity(
    val id: Long = SINGLETON_ID,
    val cefrLevel: String,
    val currentTopicSlug: String,
    val recentTopicSlugs: String = "",
) {
    /**
     * An empty string splits into one empty piece that the filter drops, so "" gives an empty
     * list, and " a, b ," gives [a, b].
     */
    fun toDomain(): LearnerProfile =
        LearnerProfile(
            cefrLevel = cefrLevel,
            currentTopicSlug = currentTopicSlug,
            recentTopicSlugs = recentTopicSlugs
                .split(',')
                .map { it.trim() }
                .filter { it.isNotEmpty() },
        )

    companion object {
        const val SINGLETON_ID: Long = 1L

        // Always uses SINGLETON_ID for the id, and a slug that contains a comma comes back as two
        // entries when read.
        fun fromDomain(profile: LearnerProfile): LearnerProfileEntity =
            LearnerProfileEntity(
                id = SINGLETON_ID,
                cefrLevel = profile.cefrLevel,
                currentTopicSlug = profile.currentTopicSlug,
                recentTopicSlugs = profile.recentTopicSlugs.joinToString(","),
            )

        /** Row built from the default profile. */
        val Default: LearnerProfileEntity = fromDomain(LearnerProfile.Default)
    }
}
