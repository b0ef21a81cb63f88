package io.evnonix.core.chain

/**
 * The answer the chain gave.
 */
data class GnoReceipt(
    val hash: String,
    val height: Long,
    val gasUsed: Long,
)
