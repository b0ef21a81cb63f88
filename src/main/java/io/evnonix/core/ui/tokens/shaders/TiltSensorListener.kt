/*
 * Turns gravity or accelerometer events into a clamped tilt offset and writes it to the shared
 * state. Accelerometer readings are smoothed by a filter whose memory lives in gravity and
 * hasGravity, so each registration needs its own instance. Every event is remapped to the screen
 * rotation, then divided by standard gravity, negated and clamped.
 */
package io.evnonix.core.ui.tokens.shaders

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.Surface
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class TiltSensorListener(
    private val tilt: MutableState<Offset>,
    private val context: Context,
) : SensorEventListener {

    private val gravity = FloatArray(3)
    private var hasGravity = false

    override fun onSensorChanged(event: SensorEvent) {
        val rawX: Float
        val rawY: Float

        if (event.sensor.type == Sensor.TYPE_GRAVITY) {
            rawX = event.values[0]
            rawY = event.values[1]
        } else {
            // Low-pass filter to approximate gravity from accelerometer.
            if (!hasGravity) {
                // The first sample seeds the filter directly, so the output does not ramp up from
                // zero.
                gravity[0] = event.values[0]
                gravity[1] = event.values[1]
                gravity[2] = event.values[2]
                hasGravity = true
            } else {
                // Each new reading contributes 20%. For example, a previous value of 0 and a new
                // reading of 9.8 give 1.96 after one event.
                val keep = 0.80f
                val blend = 1.0f - keep
                gravity[0] = (keep * gravity[0]) + (blend * event.values[0])
                gravity[1] = (keep * gravity[1]) + (blend * event.values[1])
                gravity[2] = (keep * gravity[2]) + (blend * event.values[2])
            }
            rawX = gravity[0]
            rawY = gravity[1]
        }

        // Remap sensor axes to the current screen orientation.
        val rotation = currentRotation(context)
        // For example, with ROTATION_90, raw values (0, 9.8) become sx = -9.8 and sy = 0.
        val (sx, sy) = when (rotation) {
            Surface.ROTATION_90 -> (-rawY) to rawX
            Surface.ROTATION_180 -> (-rawX) to (-rawY)
            Surface.ROTATION_270 -> rawY to (-rawX)
            else -> rawX to rawY
        }

        val g = SensorManager.GRAVITY_EARTH
        // For example, sx = 4.9 gives normX of about -0.5. Readings larger than g, such as from
        // shaking, clamp to ±1.
        val normX = (-sx / g).coerceIn(-1f, 1f)
        val normY = (-sy / g).coerceIn(-1f, 1f)

        tilt.value = Offset(normX, normY)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        // no-op
    }
}
