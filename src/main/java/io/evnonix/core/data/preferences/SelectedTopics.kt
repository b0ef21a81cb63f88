/*
 * Keeps two sets of topic slugs, main and extra, in SharedPreferences, with in-memory StateFlows
 * for observers. Toggling a main topic saves straight away. Toggling an extra topic only changes
 * memory until commit copies both flows into the persisted fields and storage. A slug chosen as
 * main is taken out of the extras. Extras that were already persisted cannot be removed by
 * toggling, only by resetExtra or reset.
 */
package io.evnonix.core.data.preferences

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * User's selected topic slugs, in two lists:
 *
 * - **Main topics** ([KEY_MAIN_TOPICS], `topics` key).
 * - **Extra topics** ([KEY_EXTRA_TOPICS], `extra_topics` key).
 *
 * Both are persisted in SharedPreferences and mirrored as StateFlows.
 */
@Singleton
class SelectedTopics @Inject constructor(
    @ApplicationContext context: Context,
) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * The stored set is copied with toSet, and null or a missing key gives an empty set.
     */
    private var _persistedMain: Set<String> =
        prefs.getStringSet(KEY_MAIN_TOPICS, emptySet())?.toSet() ?: emptySet()

    private var _persistedExtra: Set<String> =
        prefs.getStringSet(KEY_EXTRA_TOPICS, emptySet())?.toSet() ?: emptySet()

    private val _mainTopics = MutableStateFlow(_persistedMain)
    val mainTopics: StateFlow<Set<String>> = _mainTopics.asStateFlow()

    private val _extraTopics = MutableStateFlow(_persistedExtra)
    val extraTopics: StateFlow<Set<String>> = _extraTopics.asStateFlow()

    fun currentMain(): Set<String> = _mainTopics.value
    fun currentExtra(): Set<String> = _extraTopics.value
    fun persistedExtra(): Set<String> = _persistedExtra

    fun toggleMainTopic(slug: String) {
        if (slug.isBlank()) return
        val current = _mainTopics.value
        // For example, toggling "food" on {food, travel} gives {travel}, and toggling it again
        // gives {food, travel}.
        _mainTopics.value = if (current.contains(slug)) current - slug else current + slug
        // If slug now in main, remove it from extras
        if (_mainTopics.value.contains(slug) && _extraTopics.value.contains(slug)) {
            _extraTopics.value = _extraTopics.value - slug
        }
        // This also saves any pending, uncommitted extra toggles along with the main change.
        commit()
    }

    /**
     * Toggles an extra topic in memory. Already-persisted extras are left untouched;
     * changes are saved only by [commit].
     */
    fun toggleExtraTopic(slug: String) {
        // For example, if "music" was saved as an extra, toggling it here does nothing until
        // resetExtra or reset clears the persisted extras.
        if (slug.isBlank() || slug in _persistedExtra) return
        val current = _extraTopics.value
        _extraTopics.value = when {
            current.contains(slug) -> current - slug
            else -> current + slug
        }
    }

    /**
     * Commits in-memory selections to SharedPreferences.
     */
    fun commit() {
        // The persisted fields are updated first, so toggleExtraTopic then treats newly committed
        // extras as locked.
        _persistedMain = _mainTopics.value
        _persistedExtra = _extraTopics.value
        prefs.edit()
            .putStringSet(KEY_MAIN_TOPICS, _persistedMain)
            .putStringSet(KEY_EXTRA_TOPICS, _persistedExtra)
            .apply()
    }

    /** Pure local reset of extras. */
    fun resetExtra() {
        _persistedExtra = emptySet()
        _extraTopics.value = emptySet()
        prefs.edit().putStringSet(KEY_EXTRA_TOPICS, emptySet()).apply()
    }

    /** Pure local reset of all selections. */
    fun reset() {
        _persistedMain = emptySet()
        _persistedExtra = emptySet()
        _mainTopics.value = emptySet()
        _extraTopics.value = emptySet()
        // clear() removes every key in this preferences file, not only the two topic keys.
        prefs.edit().clear().apply()
    }

    companion object {
        private const val PREFS_NAME = "bivr_selected_topics"
        private const val KEY_MAIN_TOPICS = "topics"
        private const val KEY_EXTRA_TOPICS = "extra_topics"
    }
}
