/*
 * Turns a card row with its nested translations into a CardBundle domain model. The keywords field
 * is kept as raw JSON because it may be an array, an object, a plain string, or a string that
 * holds serialized JSON. The companion helpers normalize all of these shapes into KeywordAnchor
 * values. toBundle drives the conversion and also maps the level, indexes translations by
 * language, and picks an update stamp.
 */
package io.evnonix.core.network.supabase

import android.util.Log
import io.evnonix.core.model.CardBundle
import io.evnonix.core.model.CefrLevel
import io.evnonix.core.model.KeywordAnchor
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

@Serializable
data class CardWithTranslationsDto(
    val id: String,
    @SerialName("image_url") val imageUrl: String,
    @SerialName("image_version") val imageVersion: Long? = null,
    @SerialName("phrase_en") val phraseEn: String,
    val topic: String? = null,
    val level: String? = null,
    val keywords: JsonElement? = null,
    @SerialName("card_translations") val translations: List<CardTranslationDto> = emptyList(),
) {
    companion object {
        /**
         * This parser is used only for keyword strings that hold embedded JSON, so stray or
         * loosely quoted content there does not throw.
         */
        private val lenientJson = Json { ignoreUnknownKeys = true; isLenient = true }

        private fun toAnchorList(element: JsonElement?): List<KeywordAnchor> {
            if (element == null) return emptyList()
            return when (element) {
                is JsonArray -> element.mapNotNull { it.elementToAnchor() }
                is JsonObject -> listOfNotNull(element.elementToAnchor())
                is JsonPrimitive -> {
                    // A string value may itself hold serialized JSON; parse it leniently.
                    val content = element.contentOrNull?.trim().orEmpty()
                    // For example, the string "[{\"word\":\"cat\"}]" parses to an array and
                    // recurses into the array branch. A parse failure yields null, which the null
                    // check turns into an empty list.
                    if (content.startsWith("[") || content.startsWith("{")) {
                        val parsed = runCatching {
                            lenientJson.parseToJsonElement(content)
                        }.getOrNull()
                        toAnchorList(parsed)
                    } else if (content.isNotEmpty()) {
                        // A plain non-empty string such as "cat" becomes a single anchor with no
                        // other fields.
                        listOf(KeywordAnchor(content))
                    } else {
                        emptyList()
                    }
                }
            }
        }

        private fun JsonElement.elementToAnchor(): KeywordAnchor? = when (this) {
            is JsonPrimitive -> contentOrNull?.takeIf { it.isNotBlank() }?.let { KeywordAnchor(it) }
            is JsonObject -> {
                // The first listed key with a non-blank value wins. An object with none of them
                // yields null, which mapNotNull or listOfNotNull then drops.
                val word =
                    pickString("word", "value", "text", "lemma")
                        ?: return null
                if (word.isBlank()) return null
                KeywordAnchor(
                    word = word,
                    pos = pickString("pos", "part_of_speech"),
                    transcriptionEn = pickString("transcription", "ipa", "phonetic"),
                    voiceUrlEn = pickString("voice_url", "voiceUrl"),
                )
            }
            else -> null
        }

        private fun JsonObject.pickString(vararg keys: String): String? {
            for (key in keys) {
                // Nested objects or arrays under a key are skipped, and so is JSON null, because
                // its contentOrNull is null.
                val primitive = this[key] as? JsonPrimitive ?: continue
                val value = primitive.contentOrNull
                if (!value.isNullOrBlank()) return value
            }
            return null
        }
    }

    fun toBundle(): CardBundle {
        val anchors = toAnchorList(keywords)
        // The warning fires only when keywords were present but nothing usable came out of them. A
        // missing keywords field stays silent.
        if (anchors.isEmpty() && keywords != null) {
            Log.w("CardDto", "No keyword anchors parsed for card id=$id, raw=$keywords")
        }
        return CardBundle(
            id = id,
            imageUrl = imageUrl,
            imageVersion = imageVersion,
            topic = topic,
            level = level?.let { runCatching { CefrLevel.valueOf(it) }.getOrNull() },
            anchors = anchors,
            translations =
                translations
                    .map { it.toDomain() }
                    .filter { it.language.isNotBlank() }
                    .associateBy { it.language },
            translationsStamp = translations.maxOfOrNull { parseServerStampMs(it.updatedAt) } ?: 0L,
        )
    }
}
