/*
 * Card is a resolved card ready for display, with the phrase, meaning, keywords and media URLs
 * already chosen for one language pair. Its two computed URL properties send each stored URL
 * through withVersion, so a new image or voice version gives a different URL. coverImageUrl picks
 * a collection's cover from a card list.
 */
package io.evnonix.core.model

data class Card(
    val id: String,
    val imageUrl: String,
    val imageVersion: Long?,
    val topic: String?,
    val level: CefrLevel?,
    val phrase: String,
    val transcription: String?,
    val meaning: String,
    val explanation: String?,
    val voicePhraseUrl: String?,
    val voiceVersion: Long?,
    val keywords: List<Keyword>,
    /** Транскрипция фразы, разбитая по словам. Пусто, если разбить не удалось. */
    val wordTranscriptions: List<String> = emptyList(),
) {
    /**
     * Recomputed on every read; with imageVersion null this is exactly imageUrl.
     */
    val versionedImageUrl: String get() = imageUrl.withVersion(imageVersion)
    val versionedVoiceUrl: String? get() = voicePhraseUrl?.withVersion(voiceVersion)
}

/** Картинка обложки коллекции — из первой карточки не с emoji, иначе из первой карточки. */
fun List<Card>.coverImageUrl(): String? =
    (firstOrNull { !it.imageUrl.startsWith("emoji:") } ?: firstOrNull())?.versionedImageUrl

/** Добавляет версию к URL параметром v; без версии URL не меняется. */
fun String.withVersion(version: Long?): String {
    if (version == null) return this
    // Any "?" in the string selects "&", so "a.png?x=1" with version 7 gives "a.png?x=1&v=7", and
    // "a.png" gives "a.png?v=7".
    return if (contains("?")) "$this&v=$version" else "$this?v=$version"
}
