/*
 * Keeps two language settings: the target language the learner practises and the native language,
 * which is the same as the interface language. The target is stored in SharedPreferences and
 * mirrored in a StateFlow. The native tag is stored here and also passed to InterfaceLanguage.
 * When reading the native language, the code uses the stored tag first, then InterfaceLanguage's
 * current value, then the device locale. On construction the target comes from storage or a
 * system-based default, and is then moved off the native language if the two match.
 */
package io.evnonix.core.data.preferences

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds two independent language concepts:
 *
 * - **interface (native)** = the app's UI language. Read from the stored
 *   `native_language` value, falling back to [InterfaceLanguage].
 * - **target** = the language the learner is practising. Persisted here in
 *   `bivr_language_prefs` (key `target_language`).
 */
@Singleton
class LanguagePreferences @Inject constructor(
    @ApplicationContext context: Context,
    private val interfaceLanguage: InterfaceLanguage,
) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** Active target for session generation, mirrored as a StateFlow. */
    private val _target = MutableStateFlow(
        prefs.getString(KEY_TARGET, null) ?: defaultTargetForSystem(),
    )

    /**
     * Kotlin runs initializers in declaration order, so this block must stay below prefs and
     * _target, because ensureDistinct reads and may write both.
     */
    init {
        // Target and native must never start out equal.
        ensureDistinct()
    }

    val targetLanguage: StateFlow<String> = _target.asStateFlow()

    /** Supported target codes. */
    val supportedTargets: List<String> = SUPPORTED_TARGETS

    val supportedNatives: List<InterfaceLanguage.Option>
        get() = interfaceLanguage.supported

    /**
     * Target language the user wants to practise. Defaults to Spanish for English
     * system locales and to English otherwise if the user has never picked one.
     */
    fun currentTarget(): String = _target.value

    fun setTarget(code: String) {
        val normalized = code.trim().lowercase()
        // For example, " ES " becomes "es". A blank or unchanged code returns early, so no
        // redundant write happens. The code is not checked against SUPPORTED_TARGETS.
        if (normalized.isBlank() || normalized == _target.value) return
        _target.value = normalized
        prefs.edit().putString(KEY_TARGET, normalized).apply()
    }

    /**
     * Native language = the interface language. Uses [currentNativeTag] when it is not
     * blank, otherwise the system default from [systemNative].
     */
    fun currentNative(): String {
        val persisted = currentNativeTag()
        // A stored tag that is blank, as setNative("  ") would leave, falls through to the device
        // locale.
        if (persisted.isNotBlank()) return persisted
        return systemNative()
    }

    /** Map the device locale to a native: its language if it is among the supported
     *  natives, otherwise the default (en). */
    fun systemNative(): String {
        val sysLang = Locale.getDefault().language.lowercase()
        // For example, a device language of "de" is returned only if some supported option has the
        // tag "de"; otherwise the result is "en".
        return if (supportedNatives.any { it.tag == sysLang }) sysLang else DEFAULT_NATIVE
    }

    /**
     * The persisted native_language, or the current interface language if the user
     * has never stored one.
     */
    fun currentNativeTag(): String =
        prefs.getString(KEY_NATIVE, null)
            ?: interfaceLanguage.current()

    /**
     * Human-readable name for an interface tag, or the upper-cased code if the tag is
     * not among the supported options.
     */
    fun displayName(code: String): String {
        // The match is exact and case-sensitive, so an unknown "xx" is shown as "XX".
        val option = interfaceLanguage.supported.firstOrNull { it.tag == code }
        return option?.displayName ?: code.uppercase()
    }

    /**
     * Sets the native (= interface) language tag: persists it in `bivr_language_prefs`
     * and hands it to [InterfaceLanguage]. The caller can call [ensureDistinct] right
     * after to bump the target off the new native language.
     */
    fun setNative(tag: String) {
        val normalized = tag.trim().lowercase()
        // Unlike setTarget, there is no blank or no-change guard here, so every call writes to
        // storage and to InterfaceLanguage.
        prefs.edit().putString(KEY_NATIVE, normalized).apply()
        interfaceLanguage.set(normalized)
    }

    /**
     * If target equals native, switch target to the first supported code that differs.
     */
    fun ensureDistinct() {
        val n = currentNative()
        if (currentTarget() == n) {
            // Example: if native and target are both "en", the target becomes "es". If both are
            // "es", it becomes "en". The order of SUPPORTED_TARGETS decides the pick.
            val alt = SUPPORTED_TARGETS.firstOrNull { it != n }
            if (alt != null) setTarget(alt)
        }
    }

    /**
     * An English system gives "es". Any other supported system language gives "en". An unsupported
     * one is already mapped to "en" by systemNative, so it also gives "es".
     */
    private fun defaultTargetForSystem(): String =
        if (systemNative() == DEFAULT_NATIVE) FALLBACK_TARGET_FOR_ENGLISH else DEFAULT_TARGET

    companion object {
        private const val PREFS_NAME = "bivr_language_prefs"
        private const val KEY_TARGET = "target_language"

        // Written by setNative() and read first by currentNativeTag().
        private const val KEY_NATIVE = "native_language"

        const val DEFAULT_NATIVE = "en"
        const val DEFAULT_TARGET = "en"
        /** If the user's system language IS English, default target drops here so
         *  they can immediately start practising something different. */
        const val FALLBACK_TARGET_FOR_ENGLISH = "es"

        val SUPPORTED_TARGETS = listOf("en", "es", "de", "fr", "pl", "uk")
    }
}
