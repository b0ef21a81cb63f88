/*
 * Describes a learning topic with per-language names and descriptions, a sort position, a primary
 * flag and related slugs. Both lookups lowercase the requested code first, so "RU" finds the "ru"
 * entry. displayName always returns a string, ending at the slug. displayDescription returns null
 * for non-primary topics, or when neither the language nor "en" has an entry.
 */
package io.evnonix.core.model

data class Topic(
    val slug: String,
    /** Localized names, keyed by native language code (e.g. "ru"). Fallback: "en". */
    val nameTranslations: Map<String, String>,
    /** Localized descriptions, keyed by native language code. Fallback: "en". */
    val descriptionTranslations: Map<String, String>,
    val icon: String?,
    val sortOrder: Int,
    val isPrimary: Boolean = false,
    /** Slugs of related topics. */
    val relatedSlugs: List<String> = emptyList(),
) {
    /** Localized name for [nativeLanguage]; falls back to "en", then slug. */
    fun displayName(nativeLanguage: String): String =
        nameTranslations[nativeLanguage.lowercase()]
            ?: nameTranslations["en"]
            ?: slug

    /** Localized description for [nativeLanguage]; shown only for primary topics. */
    fun displayDescription(nativeLanguage: String): String? =
        if (!isPrimary) null
        else descriptionTranslations[nativeLanguage.lowercase()]
            ?: descriptionTranslations["en"]
}
