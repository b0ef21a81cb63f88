/*
 * Backs the onboarding screen by exposing the topic catalog, chosen topics and daily word goal as
 * StateFlows. Each setter writes a preference and then fires the apply signal, which the init
 * block turns into a fresh catalog load. Topics and goal are read straight from the preference
 * objects, while the catalog is copied into a local flow.
 */
package io.evnonix.app.onboarding

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.viewModelScope
import io.evnonix.app.home.TopicCard
import io.evnonix.app.home.TopicCatalogLoader
import io.evnonix.core.analytics.AnalyticsLogger
import io.evnonix.core.data.preferences.GamePreferences
import io.evnonix.core.data.preferences.LanguagePreferences
import io.evnonix.core.data.preferences.SelectedTopics
import io.evnonix.core.data.preferences.SettingsApplySignal
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlin.collections.emptyList
import kotlin.collections.emptyMap

@HiltViewModel
class OnboardingViewModel @Inject constructor(
    private val topicCatalogLoader: TopicCatalogLoader,
    private val selectedTopics: SelectedTopics,
    private val gamePrefs: GamePreferences,
    private val languagePrefs: LanguagePreferences,
    private val applySignal: SettingsApplySignal,
    private val analyticsLogger: AnalyticsLogger,
) : ViewModel() {

    /**
     * Holds an empty list until the first catalog load completes, so observers must handle an
     * empty catalog.
     */
    private val _availableTopics = MutableStateFlow<List<TopicCard>>(emptyList())
    val availableTopics: StateFlow<List<TopicCard>> = _availableTopics.asStateFlow()

    val selectedTopicsFlow: StateFlow<Set<String>> = selectedTopics.mainTopics

    val dailyWordGoal: StateFlow<Int> = gamePrefs.dailyWordGoal

    init {
        // Loads the catalog once at creation so the list is filled without waiting for a later
        // apply.
        refreshTopics()
        // Rebuild the topic catalog whenever apply fires.
        viewModelScope.launch {
            applySignal.applies.collect { refreshTopics() }
        }
    }

    // Reloads the available topics from TopicCatalogLoader.
    private fun refreshTopics() {
        // Each call starts its own coroutine, so the value is whichever load finishes last.
        viewModelScope.launch {
            _availableTopics.value = topicCatalogLoader.loadAvailableTopics()
        }
    }

    fun setTargetLanguage(code: String) {
        languagePrefs.setTarget(code)
        // The preference is written before notifying, so the catalog reload triggered by this
        // signal runs after the new value is stored.
        applySignal.notifyApplied()
    }

    fun toggleTopic(slug: String) {
        selectedTopics.toggleMainTopic(slug)
        applySignal.notifyApplied()
    }

    fun setDailyWordGoal(goal: Int) {
        gamePrefs.setDailyWordGoal(goal)
        applySignal.notifyApplied()
    }

    /**
     * Forwards the name and params unchanged, with an empty map when no params are given.
     */
    fun logOnboardingEvent(eventName: String, params: Map<String, Any> = emptyMap()) {
        analyticsLogger.logEvent(eventName, params)
    }

    // Current native language.
    fun currentNativeResolved(): String = languagePrefs.currentNative()
}
