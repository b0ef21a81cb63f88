/*
 * Plays a one-shot reveal vibration. obtainVibrator picks the vibrator service that suits the
 * running API level. playRevealHaptic then checks for a motor and plays either the
 * amplitude-shaped form or the timing-only form of the same waveform.
 */
package io.evnonix.core.ui.tokens.feedback

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

/**
 * A celebratory "reveal" buzz: a firm tap, two soft taps, then a firm
 * confirmation, about 275ms in total. No-op if the device has no motor, and a
 * plain timed waveform on devices without amplitude control.
 */
fun playRevealHaptic(context: Context) {
    // A null from obtainVibrator, when the service is absent or of another type, ends the call
    // silently.
    val vibrator = obtainVibrator(context) ?: return
    if (!vibrator.hasVibrator()) return

    // Alternating off/on segments: firm tap, two soft taps, firm tap.
    val pattern = longArrayOf(0, 60, 35, 25, 35, 25, 35, 60)
    // amplitude: 0 = off, 1..255 = strength. Peaks on the first and last segments.
    val amplitudes = intArrayOf(0, 220, 0, 110, 0, 110, 0, 220)

    // Both branches pass -1 as the repeat index, so the pattern plays once.
    if (vibrator.hasAmplitudeControl()) {
        vibrator.vibrate(VibrationEffect.createWaveform(pattern, amplitudes, -1))
    } else {
        // No amplitude control → fall back to a plain timed waveform.
        vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1))
    }
}

/**
 * The suppression covers the deprecated VIBRATOR_SERVICE lookup used below API level S.
 */
@Suppress("DEPRECATION")
private fun obtainVibrator(context: Context): Vibrator? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
    (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? android.os.VibratorManager)?.defaultVibrator
} else {
    context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
}
