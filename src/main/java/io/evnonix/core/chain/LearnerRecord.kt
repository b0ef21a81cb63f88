package io.evnonix.core.chain

/** A learner's record. */
data class LearnerRecord(
    val sprints: Int,
    val finished: Int,
    val checkIns: Int,
    val words: Int,
    val streak: Int,
    val best: Int,
)
