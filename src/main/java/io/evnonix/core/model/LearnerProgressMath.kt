/*
 * Turns correct and attempted answer counts into a whole-number percentage rating.
 */
package io.evnonix.core.model

object LearnerProgressMath {
    /** Minimum attempts before any rating is shown. */
    const val MinAttemptsForRating = 5

    /** `0` when fewer than [MinAttemptsForRating] attempts; otherwise `correct * 100 / attempts`, clamped to 0..100 and truncated. */
    fun rating(correct: Int, attempts: Int): Int {
        if (attempts < MinAttemptsForRating || attempts == 0) return 0
        // For example, 7 correct of 9 gives 77.77…, which is truncated to 77; the clamp keeps
        // inconsistent counts within 0..100.
        return (100.0 * correct / attempts).coerceIn(0.0, 100.0).toInt()
    }
}
