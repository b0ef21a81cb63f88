/*
 * Holds a learner's CEFR level and topic slugs; Default starts at A1 with daily_routine.
 */
package io.evnonix.core.model

data class LearnerProfile(
    val cefrLevel: String = "A1",
    val currentTopicSlug: String = "daily_routine",
    val recentTopicSlugs: List<String> = emptyList(),
) {
    companion object {
        val Default = LearnerProfile()
    }
}
