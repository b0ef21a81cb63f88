package io.evnonix.core.database.entities

import kotlinx.serialization.Serializable

/**
 * Serializable keyword entry: the word with its optional part of speech,
 * English transcription and English voice URL.
 */
@Serializable
data class KeywordAnchorRow(
    val word: String,
    val pos: String? = null,
    val transcriptionEn: String? = null,
    val voiceUrlEn: String? = null,
)
