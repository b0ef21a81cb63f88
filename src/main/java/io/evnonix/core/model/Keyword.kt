package io.evnonix.core.model

/** One word or phrase of a card, with its reading help. */
data class Keyword(
    val word: String,
    val meaning: String? = null,
    val transcription: String? = null,
    val pos: String? = null,
    val voiceUrl: String? = null,
    /** English key used for translation alignment. Defaults to [word]. */
    val anchor: String = word,
)
