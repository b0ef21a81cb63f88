/*
 * Converts a card bundle's anchor list and translation map to and from JSON strings for database
 * columns. Model objects are copied field by field into serializable row types before encoding and
 * copied back after decoding, so the stored shape depends only on those row types. Decoding never
 * throws: blank or unreadable text yields an empty collection.
 */
package io.evnonix.core.database.entities

import io.evnonix.core.model.CardTranslation
import io.evnonix.core.model.KeywordAnchor
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Shared kotlinx-serialization codec for the `CardBundle` JSON columns.
 */
object BundleSerialization {
    /**
     * Ignoring unknown keys lets stored text that carries extra fields still decode instead of
     * falling back to an empty result.
     */
    private val json = Json { ignoreUnknownKeys = true }

    private val anchorListSerializer = ListSerializer(KeywordAnchorRow.serializer())
    private val translationListSerializer = ListSerializer(CardTranslationRow.serializer())

    fun encodeAnchors(anchors: List<KeywordAnchor>): String =
        json.encodeToString(anchorListSerializer, anchors.map {
            KeywordAnchorRow(it.word, it.pos, it.transcriptionEn, it.voiceUrlEn)
        })

    /**
     * Any decode failure, such as malformed JSON or a missing required field, is swallowed by
     * runCatching, so one bad column yields no anchors at all rather than a partial list.
     */
    fun decodeAnchors(raw: String): List<KeywordAnchor> {
        if (raw.isBlank()) return emptyList()
        return runCatching {
            json.decodeFromString(anchorListSerializer, raw).map {
                KeywordAnchor(it.word, it.pos, it.transcriptionEn, it.voiceUrlEn)
            }
        }.getOrDefault(emptyList())
    }

    /**
     * Only the map values are written; the keys are discarded here and rebuilt from each entry's
     * language on decode. For example, {"en" to T(language = "en")} encodes to a one-element array
     * and decodes back to {"en" to T}, but an entry whose key differs from its language comes back
     * under the language.
     */
    fun encodeTranslations(translations: Map<String, CardTranslation>): String =
        json.encodeToString(translationListSerializer, translations.values.map {
            CardTranslationRow(
                language = it.language,
                phrase = it.phrase,
                transcription = it.transcription,
                transcriptionIpa = it.transcriptionIpa,
                explanation = it.explanation,
                keywordTranslations = it.keywordTranslations,
                keywordTranscriptions = it.keywordTranscriptions,
                keywordTranscriptionsIpa = it.keywordTranscriptionsIpa,
                voicePhraseUrl = it.voicePhraseUrl,
                voiceVersion = it.voiceVersion,
                keywordVoices = it.keywordVoices,
            )
        })

    fun decodeTranslations(raw: String): Map<String, CardTranslation> {
        if (raw.isBlank()) return emptyMap()
        return runCatching {
            // associate keeps the last row when two rows share a language, so duplicates collapse
            // to one map entry.
            json.decodeFromString(translationListSerializer, raw).associate {
                it.language to CardTranslation(
                    language = it.language,
                    phrase = it.phrase,
                    transcription = it.transcription,
                    transcriptionIpa = it.transcriptionIpa,
                    explanation = it.explanation,
                    keywordTranslations = it.keywordTranslations,
                    keywordTranscriptions = it.keywordTranscriptions,
                    keywordTranscriptionsIpa = it.keywordTranscriptionsIpa,
                    voicePhraseUrl = it.voicePhraseUrl,
                    voiceVersion = it.voiceVersion,
                    keywordVoices = it.keywordVoices,
                )
            }
        }.getOrDefault(emptyMap())
    }
}
