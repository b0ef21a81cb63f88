/*
 * Plays three bundled sound effects through one lazily built SoundPool. play loads a sample on
 * first use and measures its length from the WAV header. It drops repeats that fall inside the
 * previous play's busy window, and either starts the sample or queues it until the load listener
 * reports it ready. Feedback sounds go through playFaded after their first play, which schedules
 * volume ramps on the main-thread handler. Every collection is keyed by SoundPool sample id except
 * sampleIds, and nothing here synchronizes access.
 */
package io.evnonix.core.ui.tokens.feedback

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import io.evnonix.core.ui.R

/** Play bundled feedback SFX with stream dedupe and optional end fade. */
object BivrSound {

    private const val Volume = 0.65f       // default playback volume
    private const val FeedbackVolume = 0.25f // quieter volume for `error`/`correct`
    private const val DefaultLengthMs = 400L  // covers the quick SFX if the WAV header can't be read

    private const val FadeInMs = 70L
    private const val FadeOutMs = 130L
    private const val RampStepMs = 16L

    private var pool: SoundPool? = null
    /**
     * Maps resource id to SoundPool sample id; getOrPut in loadSample makes each resource load
     * only once.
     */
    private val sampleIds = mutableMapOf<Int, Int>()
    private val lengthMs = mutableMapOf<Int, Long>()
    /**
     * Holds samples the listener saw load with status 0. A sample whose load fails never enters
     * this set, so its plays only ever land in pending.
     */
    private val ready = mutableSetOf<Int>()
    private val pending = mutableSetOf<Int>()
    /**
     * Uptime in ms until which a sample rejects new plays.
     */
    private val busyUntil = mutableMapOf<Int, Long>()
    /**
     * Holds the last volume passed to play, which the load listener reads for a queued first play.
     */
    private val sampleVolume = mutableMapOf<Int, Float>()
    /**
     * Holds samples already played directly once, so the first direct play is never faded. A play
     * started from the queue does not add to this set.
     */
    private val firstDone = mutableSetOf<Int>()
    private val handler = Handler(Looper.getMainLooper())

    /** Win chime. */
    fun win(context: Context) = play(context, R.raw.win, minGapMs = 0L, volume = Volume, fade = false)

    /** Wrong-answer sound; repeats fade in and out. */
    fun error(context: Context) = play(context, R.raw.error, minGapMs = 0L, volume = FeedbackVolume, fade = true)

    /** Correct-answer sound; repeats fade in and out. */
    fun correct(context: Context) = play(context, R.raw.correct, minGapMs = 0L, volume = FeedbackVolume, fade = true)

    /** Eager preload; busy-gate holds to real `lengthMs`. */
    fun preload(context: Context) {
        val sp = ensurePool(context)
        for (resId in intArrayOf(R.raw.win, R.raw.error, R.raw.correct)) loadSample(sp, context, resId)
    }

    // Plays a sample at most once per its length (or minGapMs); repeats are faded when requested,
    // and plays requested before the sample has loaded are queued.
    private fun play(context: Context, resId: Int, minGapMs: Long, volume: Float, fade: Boolean) {
        val sp = ensurePool(context)
        val sampleId = loadSample(sp, context, resId)
        // Stored before the busy gate, so even a rejected call sets the volume a queued play will
        // use.
        sampleVolume[sampleId] = volume
        val length = lengthMs[sampleId] ?: DefaultLengthMs
        // Busy-gate to REAL sample length: never re-trigger an identical sound while still playing.
        val now = SystemClock.uptimeMillis()
        val busyFor = maxOf(length, minGapMs)
        // With minGapMs 0 the window equals the sample length. If error measures 400 ms, a call at
        // 100 ms starts it, one at 350 ms is dropped and one at 500 ms plays. The window is set
        // even when the play is only queued.
        if (now < (busyUntil[sampleId] ?: 0L)) return
        busyUntil[sampleId] = now + busyFor
        if (sampleId in ready) {
            if (fade && sampleId in firstDone) playFaded(sp, sampleId, volume)
            else sp.play(sampleId, volume, volume, 1, 0, 1f)
            firstDone.add(sampleId) // later plays of this sample may fade
        } else {
            pending.add(sampleId) // onLoadCompleteListener will start it
        }
    }

    /** Fade in, sustain, then fade out before the sample ends. */
    private fun playFaded(sp: SoundPool, sampleId: Int, target: Float) {
        // Starts at zero volume and lets the ramps raise and lower it. SoundPool returns 0 when no
        // stream started, and then nothing is scheduled.
        val streamId = sp.play(sampleId, 0f, 0f, 1, 0, 1f)
        if (streamId == 0) return
        val duration = lengthMs[sampleId] ?: DefaultLengthMs
        ramp(sp, streamId, 0f, target, FadeInMs, startDelay = 0L)
        // The fade-out is timed to end with the sample: at 400 ms it starts at 270 ms. At 150 ms,
        // the 20 ms start is raised to 70 so it begins only after the fade-in.
        ramp(sp, streamId, target, 0f, FadeOutMs, startDelay = (duration - FadeOutMs).coerceAtLeast(FadeInMs))
    }

    /** Linear volume ramp from→to over `durationMs`, begun after `startDelay`. */
    private fun ramp(sp: SoundPool, streamId: Int, from: Float, to: Float, durationMs: Long, startDelay: Long) {
        // For the fade-in, 70 / 16 gives 4 steps, so five posts run at 0, 16, 32, 48 and 64 ms
        // with 0, 0.25, 0.5, 0.75 and 1 times the target. The 130 ms fade-out gives 8 steps over
        // 128 ms.
        val steps = (durationMs / RampStepMs).toInt().coerceAtLeast(1)
        for (i in 0..steps) {
            val v = from + (to - from) * (i.toFloat() / steps)
            handler.postDelayed({ sp.setVolume(streamId, v, v) }, startDelay + i * RampStepMs)
        }
    }

    private fun loadSample(sp: SoundPool, context: Context, resId: Int): Int =
        sampleIds.getOrPut(resId) {
            // load returns at once and the sample becomes playable only when the listener fires.
            // The length, by contrast, is read synchronously from the raw resource.
            val id = sp.load(context.applicationContext, resId, 1)
            lengthMs[id] = wavDurationMs(context, resId)
            id
        }

    private fun ensurePool(context: Context): SoundPool {
        pool?.let { return it }
        val sp = SoundPool.Builder()
            .setMaxStreams(8)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build(),
            )
            .build()
        // Loads complete asynchronously; queued plays start once their sample is ready.
        sp.setOnLoadCompleteListener { soundPool, sampleId, status ->
            if (status != 0) return@setOnLoadCompleteListener
            ready.add(sampleId)
            // A queued play starts at its stored volume, or at Volume if none is stored. Other
            // loads, such as those from preload, play once at zero volume with priority 0.
            if (pending.remove(sampleId)) soundPool.play(sampleId, sampleVolume[sampleId] ?: Volume, sampleVolume[sampleId] ?: Volume, 1, 0, 1f)
            else soundPool.play(sampleId, 0f, 0f, 0, 0, 1f) // silent priming play
        }
        pool = sp
        return sp
    }

    /** Reads RIFF/WAVE chunk sizes to compute true sample duration; falls back to DefaultLengthMs on failure. */
    private fun wavDurationMs(context: Context, resId: Int): Long = runCatching {
        context.resources.openRawResource(resId).use { input ->
            val data = ByteArray(4096)
            // Only this first read, up to 4096 bytes, is parsed; a data chunk header beyond it
            // falls through to DefaultLengthMs.
            val read = input.read(data)
            if (read <= 0) return@runCatching DefaultLengthMs
            val header = data.copyOf(read)
            var sampleRate = 0L; var channels = 0; var bitsPerSample = 0
            var pos = 12 // skip RIFF<size>WAVE
            while (pos + 8 <= header.size) {
                val id = String(header, pos, 4, Charsets.US_ASCII)
                val size = le32(header, pos + 4)
                // Offsets count from the chunk start: 8 skips the id and size, 10 is the channel
                // count, 12 the sample rate and 22 the bits per sample.
                if (id == "fmt ") {
                    channels = le16(header, pos + 10).toInt()
                    sampleRate = le32(header, pos + 12)
                    bitsPerSample = le16(header, pos + 22).toInt()
                } else if (id == "data") {
                    // At 44100 Hz, 2 channels and 16 bits the byte rate is 176400, so an
                    // 88200-byte data chunk lasts 500 ms. If no fmt chunk came first the rate is 0
                    // and the default is returned.
                    val byteRate = sampleRate * channels * (bitsPerSample / 8)
                    return@runCatching if (byteRate > 0) (size * 1000L) / byteRate else DefaultLengthMs
                }
                // A 13-byte chunk advances the position by 8 + 13 + 1 = 22 bytes.
                pos += 8 + size.toInt() + (size.toInt() and 1) // chunks are word-aligned; skip LIST INFO etc.
            }
            DefaultLengthMs
        }
    }.getOrDefault(DefaultLengthMs)

    /**
     * Reads little-endian values. Masking each byte with 0xFF stops sign extension, and returning
     * Long keeps 32-bit sizes above Int.MAX_VALUE positive.
     */
    private fun le16(b: ByteArray, off: Int): Long =
        ((b[off].toLong() and 0xFF) or ((b[off + 1].toLong() and 0xFF) shl 8))

    private fun le32(b: ByteArray, off: Int): Long =
        ((b[off].toLong() and 0xFF) or ((b[off + 1].toLong() and 0xFF) shl 8) or
            ((b[off + 2].toLong() and 0xFF) shl 16) or ((b[off + 3].toLong() and 0xFF) shl 24))
}
