package io.evnonix.app.stake

/**
 * File-private holder of two Floats and a coin count; it is not a data class, so equality is by
 * identity.
 */
private class Stack(val x: Float, val z: Float, val coins: Int)
