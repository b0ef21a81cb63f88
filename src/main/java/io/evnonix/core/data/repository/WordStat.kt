package io.evnonix.core.data.repository

/**
 * Per-word learning-progress snapshot.
 */
data class WordStat(
    val word: String,
    val correctCount: Int,
    val wrongCount: Int,
    val avgSolveMs: Long,
    val firstLearnedAt: Long?,
    val lastSeenAt: Long,
    val learned: Boolean
)
