/*
 * Gathers gameplay tuning values as compile-time constants in nested objects grouped by concern:
 * session composition, multiple-choice scoring, difficulty presets, the struggle score, home
 * budgeting, CEFR bands, network retries and auto-advance timing. It holds no state and needs no
 * call order. Kotlin inlines const val values at each use site, so any code that reads a changed
 * value must be recompiled to see it.
 */
package io.evnonix.core.model

/** All the tunable gameplay levers in one place. */
object GameplayConfig {
    /** How many cards to compose a session. */
    object Session {
        const val AddedCardsPerTopic = 2
        const val TopicSessionCards = 3
        /**
         * ReviewShare is a Double, while HiddenSentenceFraction and the review chance values are
         * Float, so code comparing them must match each type.
         */
        const val ReviewShare = 0.3
        /** Daily new-word goal. */
        const val DailyNewWordGoal = 8
    }

    /** Multiple-choice mechanics. */
    object Scoring {
        const val SolveAward = 10
        const val MissPenalty = 2
        const val ExhaustedNet = 4
        const val DistractorCount = 4
    }

    /** Difficulty presets. */
    object Difficulty {
        /** Fraction of a sentence's words hidden per round. */
        const val HiddenSentenceFraction = 0.5f
        /** Forced round timer, in seconds. 0 = no override. */
        const val ForceTimerSeconds = 0

        const val ForceHardMode = false

        /** SRS / Review preset. */
        object Review {
            /**
             * Review's TimerSeconds of 30 is longer than Daily's 20, while both presets share a
             * FastTimerSeconds of 12.
             */
            const val TimerSeconds = 30
            const val FastTimerSeconds = 12
            const val MinChance = 0.12f
            const val MaxChance = 0.5f
            /**
             * RoundChanceBonus equals MinChance at 0.12, and MaxEffectiveChance (0.8) lies above
             * MaxChance (0.5).
             */
            const val RoundChanceBonus = 0.12f
            /** Ceiling for the accumulated review chance. */
            const val MaxEffectiveChance = 0.8f
            const val TailEaseFraction = 0.25
            const val WarmupCards = 3
        }

        /** Daily phase preset. */
        object Daily {
            const val TimerSeconds = 20
            const val FastTimerSeconds = 12
            const val CardsPerHardened = 3
            const val HardEverySessions = 5
        }
    }

    /** The struggle engine. */
    object Struggle {
        /**
         * Declared as a Long (6_000L), like FastSolveMs, rather than an Int.
         */
        const val SlowThresholdMs = 6_000L
        const val RecencyHalfLifeDays = 7.0
        const val SolveEmaAlpha = 0.5
        const val ErrorWeight = 0.5
        const val SlownessWeight = 0.3
        /**
         * ErrorWeight, SlownessWeight and RecencyWeight sum to exactly 1.0 (0.5 + 0.3 + 0.2).
         */
        const val RecencyWeight = 0.2

        /** Struggle score at/above which cards resurface. */
        const val ResurfaceThreshold = 0.35
    }

    /** Home session-budget estimate. */
    object Home {
        const val WordsPerMinute = 3.0
    }

    /** CEFR band adaptive depth. */
    object Cefr {
        const val BandDecay = 0.5

        /** A solve faster than this counts as comfortable pace. */
        const val FastSolveMs = 2_500L

        /** Accuracy a session needs to promote. */
        const val PromoteAccuracyThreshold = 0.80

        /** Minimum attempts a session needs before its accuracy may promote. */
        const val MinAttemptsForPromote = 8

        /**
         * PromoteCardThreshold (5) is lower than MinAttemptsForPromote (8).
         */
        const val PromoteCardThreshold = 5

        /** Rolling accuracy below this pulls a band back. */
        const val PullbackAccuracyFloor = 0.50

        /** How many of a band's most recent attempts the rolling accuracy reads. */
        const val RecentAccuracyWindow = 20

        /** Hardness ceiling, in levels above the learner's target band. */
        const val MaxBandExtraLevels = 2

        /** Whether the level-based ladder climbs and retreats at all. */
        const val AdaptiveProgression = false
    }

    /** Network transport defaults: retry count and base backoff for fetches. */
    object Network {
        const val FetchRetries = 3
        const val RetryBackoffMs = 600L
    }

    /** Auto-advance after a card completes. */
    object AutoAdvance {
        /** Floor for the auto-advance delay. */
        const val MinMs = 2_500
        /** Ceiling for the auto-advance delay. */
        const val MaxMs = 6_500
    }
}
