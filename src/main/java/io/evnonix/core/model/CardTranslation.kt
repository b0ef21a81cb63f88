package io.evnonix.core.model

/** A single translation of a card face plus ready-made audio pointers. */
data class CardTranslation(
    val language: String,
    val phrase: String,
    val transcription: String? = null,
    val transcriptionIpa: String? = null,
    val explanation: String? = null,
    /** English keyword -> translated keyword. */
    val keywordTranslations: Map<String, String> = emptyMap(),
    /** Transcription per translated word, parallel to [keywordTranslations]. */
    val keywordTranscriptions: Map<String, String> = emptyMap(),
    /** IPA per translated word, parallel to [keywordTranscriptions]. */
    val keywordTranscriptionsIpa: Map<String, String> = emptyMap(),
    val voicePhraseUrl: String? = null,
    val voiceVersion: Long? = null,
    /** English keyword -> audio, when a per-word voice exists. */
    val keywordVoices: Map<String, String> = emptyMap(),
)
