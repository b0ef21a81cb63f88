package io.evnonix.core.model

/** One English anchor word with its part of speech and English reading help. */
data class KeywordAnchor(
    val word: String,
    val pos: String? = null,
    val transcriptionEn: String? = null,
    val voiceUrlEn: String? = null,
)
