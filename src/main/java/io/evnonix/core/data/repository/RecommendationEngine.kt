/*
 * Picks a day's recommended topic slugs. Topics related to the selected main topics come first,
 * and unrelated topics fill the rest. Both groups are shuffled by one seeded Random, so the same
 * inputs and daySeed always give the same list.
 */
package io.evnonix.core.data.repository

import io.evnonix.core.model.Topic
import kotlin.random.Random

/**
 * Builds the daily "recommended topics" list: topics related to the selected main
 * topics come first, shuffled deterministically for [daySeed], with unrelated
 * topics filling any shortfall. Excluded (user-hidden) and empty topics are dropped.
 */
object RecommendationEngine {

    /**
     * @param selectedMain learner's selected main topic slugs.
     * @param excluded topic slugs to never recommend (the "hide" list).
     * @param topics full topic list (with related_slugs), used for ordering.
     * @param availableTopicSlugs topics that actually have content (non-empty).
     * @param daySeed deterministic seed for the shuffles.
     * @param max how many to return.
     */
    fun recommend(
        selectedMain: Set<String>,
        excluded: Set<String>,
        topics: List<Topic>,
        availableTopicSlugs: Set<String>,
        daySeed: Long,
        max: Int
    ): List<String> {
        // Main slugs that do not appear in topics are dropped by the lookup below.
        val bySlug = topics.associateBy { it.slug }
        // Both shuffles share this generator, so their order matters: the second shuffle continues
        // the same random sequence.
        val rng = Random(daySeed)
        // A slug is usable only if it is not hidden and has content.
        fun usable(s: String) = s !in excluded && s in availableTopicSlugs

        // Related topics drawn from the selected main topics.
        val related = selectedMain
            .mapNotNull { bySlug[it] }
            .flatMap { it.relatedSlugs.orEmpty() }
            .filter { usable(it) }
            .toSet()

        // If no usable non-primary topic remains, the fillers fall back to every available,
        // non-excluded slug that is not related, including primary topics.
        val relatedShuffled = related.toList().shuffled(rng)

        // Unrelated usable topics fill the remainder (prefer non-primary "other" topics).
        val unrelated = topics
            .filter { !it.isPrimary && usable(it.slug) && it.slug !in related }
            .map { it.slug }
            .ifEmpty { availableTopicSlugs.filter { it !in excluded }.filter { it !in related } }
            .shuffled(rng)

        // Related slugs always come before fillers. For example, with 2 related slugs, 3 fillers
        // and max 3, the result is both related slugs followed by one filler.
        return (relatedShuffled + unrelated).distinct().take(max)
    }
}
