package io.evnonix.app.stake

/**
 * Holder of two Floats and a coin count; it is not a data class, so equality is by
 * identity.
 */
internal class Stack(val x: Float, val z: Float, val coins: Int)
