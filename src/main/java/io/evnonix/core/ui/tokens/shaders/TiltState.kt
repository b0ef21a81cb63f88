/*
 * Exposes device tilt to Compose as a state value that a sensor listener keeps updated. The
 * listener is registered only while the caller is in composition and is unregistered on dispose.
 * The gravity sensor is preferred, with the raw accelerometer as a fallback. currentRotation
 * supplies the display rotation so the listener can remap axes to the screen.
 */
package io.evnonix.core.ui.tokens.shaders

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Build
import android.view.Surface
import android.view.WindowManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalContext

/**
 * Compose-friendly access to device tilt as a normalized (x,y) [Offset] in [-1f, 1f].
 */
@Composable
fun rememberTiltState(): State<Offset> {
    val context = LocalContext.current
    // remember keeps one state object across recompositions, so the listener's writes reach the
    // same value the caller reads.
    val tilt = remember { mutableStateOf(Offset.Zero) }

    // The effect is keyed on context, so a new context disposes the old listener before
    // registering a fresh one.
    DisposableEffect(context) {
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        val gravitySensor = sensorManager?.getDefaultSensor(Sensor.TYPE_GRAVITY)
        val accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        val sensor = gravitySensor ?: accelerometer

        val listener = TiltSensorListener(tilt, context)

        // When neither sensor exists, nothing is registered and the tilt stays at Offset.Zero.
        if (sensorManager != null && sensor != null) {
            sensorManager.registerListener(
                listener,
                sensor,
                SensorManager.SENSOR_DELAY_GAME,
            )
        }

        onDispose {
            sensorManager?.unregisterListener(listener)
        }
    }

    return tilt
}

internal fun currentRotation(context: Context): Int {
    // API 30 and later read the context's display; older versions use the deprecated default
    // display. Both fall back to ROTATION_0 when no display is available.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        context.display?.rotation ?: Surface.ROTATION_0
    } else {
        @Suppress("DEPRECATION")
        (context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)
            ?.defaultDisplay
            ?.rotation
            ?: Surface.ROTATION_0
    }
}
