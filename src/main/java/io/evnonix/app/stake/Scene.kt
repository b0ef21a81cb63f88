/*
 * Maps scene points to Compose screen offsets: view tilts a point into camera space, screen
 * projects it, and faces tests a face against the same camera position.
 */
package io.evnonix.app.stake

import androidx.compose.ui.geometry.Offset
import kotlin.math.cos
import kotlin.math.sin

/**
 * Projects the scene onto the screen: a tilt by the pitch around the X axis, then a pinhole
 * perspective with one uniform scale for every axis.
 */
internal class Scene(val center: Offset, val unit: Float) {

    private val cosPitch = cos(Pitch)
    private val sinPitch = sin(Pitch)

    /** Camera-space (x right, y up, depth forward): the point tilted around the X axis by the pitch. */
    fun view(p: V): V = V(
        p.x,
        p.y * cosPitch - p.z * sinPitch,
        p.y * sinPitch + p.z * cosPitch,
    )

    /** Pinhole camera sat on the +Z axis, looking toward the origin. */
    fun screen(v: V): Offset {
        // Nearer points scale up: at z 0 the scale is unit, and at z 11 it is 22/11 = 2 units.
        val scale = CameraDistance / (CameraDistance - v.z) * unit
        // Screen y is subtracted because Compose y grows downward.
        return Offset(center.x + v.x * scale, center.y - v.y * scale)
    }

    /** Whether a face with this normal, at this point, turns toward the camera. */
    fun faces(normal: V, at: V): Boolean =
        normal.dot(V(0f, 0f, CameraDistance) - at) > 0f

    private companion object {
        const val Pitch = 0.5f
        const val CameraDistance = 22f
    }
}
