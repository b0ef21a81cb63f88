/*
 * Reads and changes the app's interface language through AppCompatDelegate's per-app locales
 * instead of storing it here. current returns the language of the first application locale. set
 * writes either a language tag or an empty locale list, which lets the device language apply.
 * supported is a fixed list of choices, and systemTag stands for following the device.
 */
package io.evnonix.core.data.preferences

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The language the app interface is shown in, kept in AppCompatDelegate's application locales
 * rather than in a field.
 */
@Singleton
class InterfaceLanguage @Inject constructor() {

    /**
     * Pairs a language tag with the name shown to the user, and each name is written in its own
     * language.
     */
    data class Option(val tag: String, val displayName: String)

    /** The interface languages offered, in display order. */
    val supported: List<Option> = listOf(
        Option("en", "English"),
        Option("uk", "Українська"),
        Option("es", "Español"),
        Option("de", "Deutsch"),
        Option("fr", "Français"),
        Option("pl", "Polski")
    )

    /** The tag meaning the app follows the device language. */
    val systemTag: String = ""

    /**
     * Language of the first application locale, or [systemTag] when none is set.
     */
    fun current(): String {
        val appLocales = AppCompatDelegate.getApplicationLocales()
        // Only the language part of the first locale is returned, so a tag such as en-US reads
        // back as en.
        return if (!appLocales.isEmpty) appLocales[0]?.language ?: systemTag else systemTag
    }

    /**
     * Write through AppCompatDelegate; a blank tag clears the application locales so the device
     * language applies.
     */
    fun set(tag: String) {
        // A blank tag, including one of only whitespace, clears the locales; any other tag is
        // handed to forLanguageTags, which accepts a comma-separated list.
        AppCompatDelegate.setApplicationLocales(
            if (tag.isBlank()) LocaleListCompat.getEmptyLocaleList()
            else LocaleListCompat.forLanguageTags(tag)
        )
    }
}
