package io.evnonix.app.home

import androidx.compose.ui.geometry.Offset

/** An image in flight from [start], with its arc, drift, spin and
 * stiffness. */
data class Flyer(
    val id: Long,
    val imageUrl: String,
    val start: Offset,
    val arcLift: Float,
    val lateral: Float,
    val spinDeg: Float,
    val stiffness: Float,
)
