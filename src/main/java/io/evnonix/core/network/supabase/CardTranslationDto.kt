/*
 * Converts a serialized translation row into the domain CardTranslation, lowercasing and trimming
 * the language and defaulting a missing phrase translation to an empty string. The four keyword
 * JSON fields are each flattened by toStringMap into a string-to-string map, whatever shape they
 * arrive in.
 */
package io.evnonix.core.network.supabase

import io.evnonix.core.model.CardTranslation
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

@Serializable
data class CardTranslationDto(
	val language: String,
	@SerialName("phrase_translation")
	val phraseTranslation: String? = null,
	val transcription: String? = null,
	@SerialName("transcription_ipa")
	val transcriptionIpa: String? = null,
	val explanation: String? = null,
	@SerialName("keyword_translations")
	val keywordTranslations: JsonElement? = null,
	@SerialName("keyword_transcriptions")
	val keywordTranscriptions: JsonElement? = null,
	@SerialName("keyword_transcriptions_ipa")
	val keywordTranscriptionsIpa: JsonElement? = null,
	@SerialName("voice_phrase_url")
	val voicePhraseUrl: String? = null,
	@SerialName("voice_version")
	val voiceVersion: Long? = null,
	@SerialName("keyword_voices")
	val keywordVoices: JsonElement? = null,
	@SerialName("updated_at")
	val updatedAt: String? = null,
) {
	fun toDomain(): CardTranslation = CardTranslation(
		language = language.trim().lowercase(),
		phrase = phraseTranslation ?: "",
		transcription = transcription,
		transcriptionIpa = transcriptionIpa,
		explanation = explanation,
		keywordTranslations = keywordTranslations.toStringMap(),
		keywordTranscriptions = keywordTranscriptions.toStringMap(),
		keywordTranscriptionsIpa = keywordTranscriptionsIpa.toStringMap(),
		voicePhraseUrl = voicePhraseUrl,
		voiceVersion = voiceVersion,
		keywordVoices = keywordVoices.toStringMap(),
	)

	companion object {
		// isLenient lets the reparse of embedded JSON text accept loosely formatted input such as
		// unquoted keys.
		private val lenientJson = Json {
			ignoreUnknownKeys = true
			isLenient = true
		}

		// Nothing here throws: any unusable input ends as an empty map or a dropped entry.
		private fun JsonElement?.toStringMap(): Map<String, String> = when (this) {
			null -> emptyMap()
			is JsonObject -> entries.mapNotNull { (k, v) ->
				val key = k.trim().lowercase()
				if (key.isBlank()) return@mapNotNull null
				// Nested objects, arrays and JSON null are skipped, so {" EN
				// ":"hi","x":null,"y":""} becomes {"en" to "hi"}.
				val value = (v as? JsonPrimitive)?.contentOrNull ?: return@mapNotNull null
				if (value.isBlank()) return@mapNotNull null
				key to value
			}.toMap()

			// A string holding a JSON object is parsed and mapped the same way; unparsable text yields an empty map.
			is JsonPrimitive -> {
				val raw = contentOrNull?.trim().orEmpty()
				if (!raw.startsWith("{")) {
					emptyMap()
				} else {
					// A parse failure becomes null, which the recursive call turns into an empty
					// map.
					runCatching { lenientJson.parseToJsonElement(raw) }.getOrNull().toStringMap()
				}
			}

			else -> emptyMap()
		}
	}
}
