/*
 * Plays named vibration patterns through a lazily fetched system Vibrator. Each public pattern
 * goes to vibrate, or to vibratePredefined for the system TICK and CLICK effects on API 29+.
 * vibrate sends amplitude-shaped waveforms when hasRichHaptics reports amplitude control, and
 * otherwise sends the same timings at default strength. obtainVibrator, hasRichHaptics and both
 * send paths share three volatile caches, so the capability queries run once after they first
 * return a value. Every path returns silently when no vibrator exists.
 */
package io.evnonix.core.ui.tokens.feedback

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

/**
 * Waveform haptics. Vibrator cached; amplitude waveforms only on amplitude-control devices;
 * `tick` uses predefined TICK on API 29+.
 */
object BivrHaptics {

    /**
     * obtainVibrator stores null here too, but a null cache is never returned early, so a missing
     * service is looked up again on every call.
     */
    @Volatile private var cachedVibrator: Vibrator? = null
    /**
     * Null means not yet queried; once set, hasVibrator and hasAmplitudeControl are not asked
     * again. Writes are unsynchronized, so two threads may both query and the last write wins.
     */
    @Volatile private var cachedHasVibrator: Boolean? = null
    @Volatile private var cachedHasAmplitude: Boolean? = null

    /** Six rising pulses ending in a strong thud (~700ms). */
    fun success(context: Context) = vibrate(
        context,
        timings = longArrayOf(0, 100, 55, 35, 40, 35, 45, 50, 70, 60, 85, 130),
        amps = intArrayOf(0, 255, 0, 150, 0, 180, 0, 205, 0, 235, 0, 255),
    )

    /** Quick soft tick: predefined TICK on API 29+, else a short waveform. */
    fun tick(context: Context) {
        // API 29+ uses the system TICK. Older devices get one 16 ms pulse at amplitude 80, which
        // plays at default strength when amplitude control is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            vibratePredefined(context, VibrationEffect.EFFECT_TICK)
        } else {
            vibrate(context, longArrayOf(0, 16), intArrayOf(0, 80))
        }
    }

    /** Firm alert thump-thump (~170ms). */
    fun error(context: Context) = vibrate(
        context,
        timings = longArrayOf(0, 60, 50, 60),
        amps = intArrayOf(0, 220, 0, 220),
    )

    /** Rejection: light, short double pulse. */
    fun rejection(context: Context) = vibrate(
        context,
        timings = longArrayOf(0, 35, 60, 35),
        amps = intArrayOf(0, 130, 0, 130),
    )

    /** Notification pulse: three pulses, the last slightly stronger (amp 0..255). */
    fun notification(context: Context) = vibrate(
        context,
        timings = longArrayOf(0, 35, 65, 35, 65, 45),
        amps = intArrayOf(0, 160, 0, 160, 0, 180),
    )

    /** Wizard press: one 20ms tick. */
    fun onboardingClick(context: Context) = vibrate(
        context,
        timings = longArrayOf(0, 20),
        amps = intArrayOf(0, 150),
    )

    /** Wizard CTA: strong pulse followed by a softer one. */
    fun onboardingTransition(context: Context) = vibrate(
        context,
        timings = longArrayOf(0, 40, 20, 20),
        amps = intArrayOf(0, 200, 0, 100),
    )

    /** Component morph: continuous rising buzz peaking in a strong thud. */
    fun onboardingMorph(context: Context) = vibrate(
        context,
        timings = longArrayOf(0, 220, 220, 220, 220, 170, 120, 120),
        amps = intArrayOf(0, 35, 45, 60, 75, 110, 255, 85),
    )

    /** Step reveal: crescendo of short pops ending in a slightly longer one. */
    fun onboardingStepChange(context: Context) = vibrate(
        context,
        timings = longArrayOf(0, 20, 55, 20, 55, 20, 55, 20, 60, 28),
        amps = intArrayOf(0, 90, 0, 105, 0, 120, 0, 140, 0, 170),
    )

    /** One ultra-subtle tick per card reveal. */
    fun onboardingCardTick(context: Context) = vibrate(
        context,
        timings = longArrayOf(0, 12),
        amps = intArrayOf(0, 70),
    )

    /** Swipe-up flight: pulses swelling and fading, then a final strong thud. */
    fun onboardingFlight(context: Context) = vibrate(
        context,
        timings = longArrayOf(0, 40, 20, 50, 20, 60, 20, 45, 30, 40, 20, 60, 15, 40, 160, 80),
        amps = intArrayOf(0, 40, 0, 80, 0, 120, 0, 160, 0, 120, 0, 80, 0, 40, 0, 255),
    )

    /** Drop: three rising pulses ending in a firm thump. */
    fun onboardingDrop(context: Context) = vibrate(
        context,
        timings = longArrayOf(0, 30, 40, 30, 30, 110),
        amps = intArrayOf(0, 70, 0, 120, 0, 255),
    )

    /** Reverse morph: three long, fading pulses. */
    fun onboardingMorphDown(context: Context) = vibrate(
        context,
        timings = longArrayOf(0, 180, 140, 160, 140, 120),
        amps = intArrayOf(0, 95, 0, 60, 0, 30),
    )

    /** Swipe contact: silent without amplitude control; predefined TICK on API 29+, else a short waveform. */
    fun swipeStart(context: Context) {
        // Unlike tick, devices without amplitude control get nothing here, even on API 29+ where
        // the predefined TICK would be available.
        if (!hasRichHaptics(context)) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            vibratePredefined(context, VibrationEffect.EFFECT_TICK)
        } else {
            vibrate(context, timings = longArrayOf(0, 10), amps = intArrayOf(0, 55))
        }
    }

    /** Swipe settle: predefined CLICK on API 29+, else a soft or strong waveform depending on amplitude control. */
    fun swipeSettle(context: Context) {
        // Version is checked before capability, so on API 29+ CLICK plays even without amplitude
        // control. Below 29 the pulse is 14 ms at 120 with amplitude control, or 28 ms at full
        // strength without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            vibratePredefined(context, VibrationEffect.EFFECT_CLICK)
        } else if (hasRichHaptics(context)) {
            vibrate(context, timings = longArrayOf(0, 14), amps = intArrayOf(0, 120))
        } else {
            vibrate(context, timings = longArrayOf(0, 28), amps = intArrayOf(0, 255))
        }
    }

    /** True when a vibrator with amplitude control is present; results cached; false-safe. */
    private fun hasRichHaptics(context: Context): Boolean {
        val v = obtainVibrator(context) ?: return false
        // A device with no vibrator returns false before hasAmplitudeControl is queried, leaving
        // cachedHasAmplitude null.
        val hasVibrator = cachedHasVibrator ?: v.hasVibrator().also { cachedHasVibrator = it }
        if (!hasVibrator) return false
        return cachedHasAmplitude
            ?: v.hasAmplitudeControl().also { cachedHasAmplitude = it }
    }

    /** Predefined effect on API 29+ when a vibrator is present; no-op otherwise. */
    private fun vibratePredefined(context: Context, effectId: Int) {
        // createPredefined needs API 29, so the version is checked here as well as by callers.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return
        val v = obtainVibrator(context) ?: return
        if (!(cachedHasVibrator ?: v.hasVibrator().also { cachedHasVibrator = it })) return
        v.vibrate(VibrationEffect.createPredefined(effectId))
    }

    /** Amplitude waveform where supported, else timings only (never repeats); no-op without a vibrator. */
    private fun vibrate(context: Context, timings: LongArray, amps: IntArray) {
        val v = obtainVibrator(context) ?: return
        if (!(cachedHasVibrator ?: v.hasVibrator().also { cachedHasVibrator = it })) return
        // hasRichHaptics reads the same caches, so after the first call this branch makes no
        // system queries.
        if (hasRichHaptics(context)) {
            // Timings alternate off and on durations, starting with an off delay, and amps pair
            // with them index by index; -1 disables repeating. For error, 0, 60, 50, 60 gives two
            // 60 ms pulses 50 ms apart, 170 ms in total.
            v.vibrate(VibrationEffect.createWaveform(timings, amps, -1))
        } else {
            // The same timings still alternate off and on, so the rhythm is kept while every pulse
            // plays at default strength.
            v.vibrate(VibrationEffect.createWaveform(timings, -1))
        }
    }

    /** VibratorManager on API 31+, else the legacy vibrator service; may return null. */
    private fun obtainVibrator(context: Context): Vibrator? {
        cachedVibrator?.let { return it }
        // Takes the application context so the object cached in this singleton comes from it
        // rather than from whichever Activity or view context was passed in.
        val appContext = context.applicationContext ?: context
        // On API 31+ the default vibrator comes from VibratorManager. A missing manager or a
        // failed cast yields null, which every caller treats as no vibrator.
        val v = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            (appContext.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager)
                ?.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            appContext.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        }
        cachedVibrator = v
        return v
    }
}
