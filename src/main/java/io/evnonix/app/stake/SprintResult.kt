package io.evnonix.app.stake

import io.evnonix.core.chain.SprintInfo

/** A sprint and how many words were learned in it. */
data class SprintResult(val sprint: SprintInfo, val wordsLearned: Int)
