/*
 * Stores one canonical string describing which languages the content cache holds, in a private
 * preferences file. Callers can compare signatureOf for a selection with cachedSignature() to see
 * whether the stored set still matches. For example, [" EN", "de", "en", ""] becomes "de,en": each
 * entry is trimmed and lower-cased, blanks are dropped, and a sorted set removes duplicates.
 */
package io.evnonix.core.data.repository

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Small SharedPreferences-backed record of *which languages the content cache
 * currently holds*.
 *
 * Stored as a canonical signature: lower-cased, trimmed, deduplicated, sorted and
 * joined by commas. Two selections that describe the same set therefore always
 * produce the same signature regardless of ordering in the caller's list.
 */
@Singleton
class ContentCacheState @Inject constructor(
    @ApplicationContext context: Context
) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** Order/duplicate-insensitive signature for [languages]. */
    fun signatureOf(languages: Collection<String>): String =
        languages.map { it.trim().lowercase() }
            .filter { it.isNotEmpty() }
            .toSortedSet()
            .joinToString(",")

    /** Signature recorded when the cache was last written, or "" if never written. */
    fun cachedSignature(): String = prefs.getString(KEY_SIGNATURE, "") ?: ""

    /**
     * apply() updates the in-memory value at once, so cachedSignature() sees it immediately, but
     * the write to disk happens asynchronously.
     */
    fun setCachedSignature(signature: String) {
        prefs.edit().putString(KEY_SIGNATURE, signature).apply()
    }

    companion object {
        private const val PREFS_NAME = "bivr_content_cache"
        private const val KEY_SIGNATURE = "cached_languages"
    }
}
