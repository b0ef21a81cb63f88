/*
 * Holds one language's phrase for a card, with optional transcriptions, explanation and voice
 * data, plus string-to-string keyword maps that default to empty.
 */
package io.evnonix.core.database.entities

import kotlinx.serialization.Serializable

/**
 * Input decoded through kotlinx.serialization may leave out any defaulted property, which then
 * becomes null or an empty map.
 */
@Serializable
data class CardTranslationRow(
    val language: String,
    val phrase: String,
    val transcription: String? = null,
    val transcriptionIpa: String? = null,
    val explanation: String? = null,
    val keywordTranslations: Map<String, String> = emptyMap(),
    val keywordTranscriptions: Map<String, String> = emptyMap(),
    val keywordTranscriptionsIpa: Map<String, String> = emptyMap(),
    val voicePhraseUrl: String? = null,
    val voiceVersion: Long? = null,
    val keywordVoices: Map<String, String> = emptyMap(),
)
