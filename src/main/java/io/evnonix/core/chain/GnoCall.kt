package io.evnonix.core.chain

/**
 * Call a function on a deployed package.
 */
data class GnoCall(
    val pkgPath: String,
    val func: String,
    val args: List<String> = emptyList(),
    val sendUgnot: Long = 0,
) : GnoMsg
