/*
 * Converts a topic record into the domain Topic, turning each translation column into a
 * language-to-text map whether it arrives as a JSON object or as a string holding one. A private
 * extension does the normalizing and recurses once when a string contains an object.
 */
package io.evnonix.core.network.supabase

import io.evnonix.core.model.Topic
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * Absent fields fall back to defaults, so a missing translation becomes an empty map, sortOrder 0
 * and isPrimary false.
 */
@Serializable
data class TopicDto(
    val slug: String,
    @SerialName("name_translations")
    val nameTranslations: JsonElement? = null,
    @SerialName("description_translations")
    val descriptionTranslations: JsonElement? = null,
    val icon: String? = null,
    @SerialName("sort_order")
    val sortOrder: Int = 0,
    @SerialName("is_primary")
    val isPrimary: Boolean = false,
) {
    fun toDomain(): Topic =
        Topic(
            slug = slug,
            nameTranslations = nameTranslations.toStringMap(),
            descriptionTranslations = descriptionTranslations.toStringMap(),
            icon = icon,
            sortOrder = sortOrder,
            isPrimary = isPrimary,
        )

    companion object {
        private fun JsonElement?.toStringMap(): Map<String, String> {
            if (this == null) return emptyMap()
            return when (this) {
                is JsonObject -> entries.mapNotNull { (lang, value) ->
                    val key = lang.trim().lowercase()
                    // Keys are trimmed and lowercased, so " EN " becomes "en", and toMap keeps the
                    // last value for duplicate keys; blank keys, nested values, JSON null and
                    // blank text are dropped.
                    if (key.isBlank()) return@mapNotNull null
                    val str = (value as? JsonPrimitive)?.contentOrNull ?: return@mapNotNull null
                    if (str.isBlank()) null else key to str
                }.toMap()
                is JsonPrimitive -> {
                    // If stored as a JSON string, try to parse as JSON object.
                    val content = contentOrNull?.trim().orEmpty()
                    // Text such as {"en":"Math"} is parsed and recursed into, while malformed JSON
                    // yields null and so an empty map.
                    if (content.startsWith("{")) {
                        val parsed = runCatching {
                            TopicsRemoteDataSource.lenientJson.parseToJsonElement(content)
                        }.getOrNull()
                        parsed.toStringMap()
                    } else emptyMap()
                }
                else -> emptyMap()
            }
        }
    }
}
