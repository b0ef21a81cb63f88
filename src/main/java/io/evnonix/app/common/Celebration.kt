/*
 * Holds whether a celebration is active, and DURATION_MS gives its length in milliseconds.
 */
package io.evnonix.app.common

data class Celebration(
    val nonce: Int = 0,
    val active: Boolean = false,
) {
    companion object {
        const val DURATION_MS = 2200L
    }
}
