package io.evnonix.app.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import io.evnonix.app.home.TopicCard
import io.evnonix.app.home.TopicCatalogLoader
import io.evnonix.core.achievements.AchievementRepository
import io.evnonix.core.data.preferences.AppClock
import io.evnonix.core.data.preferences.GamePreferences
import io.evnonix.core.data.preferences.InterfaceLanguage
import io.evnonix.core.data.preferences.LanguagePreferences
import io.evnonix.core.data.preferences.NotificationToggleStore
import io.evnonix.core.data.preferences.SelectedTopics
import io.evnonix.core.data.preferences.SessionCounter
import io.evnonix.core.data.preferences.SettingsApplySignal
import io.evnonix.core.data.repository.MiniGameProgressRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Exposes the preference stores' flows directly to the settings screen and routes each edit to its
 * store; most edits then fire the apply signal, which the init block answers by reloading the
 * topic list.
 */
@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val topicCatalogLoader: TopicCatalogLoader,
    private val progressRepo: MiniGameProgressRepository,
    private val achievementRepo: AchievementRepository,
    private val applySignal: SettingsApplySignal,
    private val clock: AppClock,
    private val selectedTopics: SelectedTopics,
    private val sessionCounter: SessionCounter,
    private val notificationPreferences: NotificationToggleStore,
    private val gamePrefs: GamePreferences,
    private val languagePrefs: LanguagePreferences,
) : ViewModel() {

    /**
     * Read once at construction, so later changes to the supported sets are not seen until a new
     * instance is created.
     */
    val supportedLanguages: List<InterfaceLanguage.Option> = languagePrefs.supportedNatives
    val supportedTargetLanguages: List<String> = languagePrefs.supportedTargets
    val targetLanguage: StateFlow<String> = languagePrefs.targetLanguage

    /** The user's main notification opt-in. */
    val systemNotificationsEnabled: StateFlow<Boolean> = notificationPreferences.systemEnabled
    /**
     * The per-event toggles are exposed separately from the main opt-in; how they combine is
     * decided by the store and its consumers, not here.
     */
    val dailyGoalEnabled: StateFlow<Boolean> = notificationPreferences.dailyGoalEnabled
    val stakeDeadlineEnabled: StateFlow<Boolean> = notificationPreferences.stakeDeadlineEnabled
    val stakeMissEnabled: StateFlow<Boolean> = notificationPreferences.stakeMissEnabled

    /** Daily words-to-master goal. */
    val dailyWordGoal: StateFlow<Int> = gamePrefs.dailyWordGoal
    /** Highest CEFR level setting. */
    val maxCefrLevel: StateFlow<String> = gamePrefs.maxCefrLevel

    /** Feature flag: use the new home design. */
    val useNewHomeDesign: StateFlow<Boolean> = gamePrefs.useNewHomeDesign

    /** Onboarding completion flag. */
    val onboardingCompleted: StateFlow<Boolean> = gamePrefs.onboardingCompleted

    /** Слаги выбранных пользователем тем (сырые значения). */
    val selectedTopicsFlow: StateFlow<Set<String>> = selectedTopics.mainTopics

    /**
     * Declared above init on purpose: viewModelScope runs on Main.immediate, so the launched load
     * can write this field before the constructor finishes.
     */
    private val _availableTopics = MutableStateFlow<List<TopicCard>>(emptyList())

    /** Topics offered for selection, reloaded whenever settings are applied. */
    val availableTopics: StateFlow<List<TopicCard>> = _availableTopics.asStateFlow()

    /**
     * Loads topics once up front, then again on every emission of applySignal.applies until the
     * ViewModel is cleared.
     */
    init {
        refreshTopics()
        viewModelScope.launch {
            applySignal.applies.collect { refreshTopics() }
        }
    }

    fun currentLanguageTag(): String = languagePrefs.currentNativeTag()

    fun setLanguage(tag: String) {
        languagePrefs.setNative(tag)
        // Signals after the write so that the topic reload sees the new native language.
        applySignal.notifyApplied()
    }

    /** Switches the target (learning) language. */
    fun setTargetLanguage(code: String) {
        languagePrefs.setTarget(code)
        applySignal.notifyApplied()
    }

    /** Display name of a language code. */
    fun languageDisplayName(code: String): String = languagePrefs.displayName(code)

    /** The resolved current native language code. */
    fun currentNativeResolved(): String = languagePrefs.currentNative()

    /** The resolved native language derived from the device locale. */
    fun systemNativeResolved(): String = languagePrefs.systemNative()

    /**
     * Unlike the language, goal and topic setters, the notification setters send no apply signal,
     * so they never trigger a topic reload.
     */
    fun setSystemNotificationsEnabled(enabled: Boolean) =
        notificationPreferences.setSystemEnabled(enabled)

    /**
     * Toggles the daily-goal-reached notification.
     */
    fun setDailyGoalEnabled(enabled: Boolean) {
        notificationPreferences.setDailyGoalEnabled(enabled)
    }

    /**
     * Toggles the stake-deadline reminder.
     */
    fun setStakeDeadlineEnabled(enabled: Boolean) {
        notificationPreferences.setStakeDeadlineEnabled(enabled)
    }

    /** Toggles the "stake missed" notification. */
    fun setStakeMissEnabled(enabled: Boolean) {
        notificationPreferences.setStakeMissEnabled(enabled)
    }

    /** Sets the daily words-to-master goal. */
    fun setDailyWordGoal(goal: Int) {
        // The goal is passed through unchecked; any range limit belongs to GamePreferences.
        gamePrefs.setDailyWordGoal(goal)
        applySignal.notifyApplied()
    }

    /** Sets the highest CEFR level. */
    fun setMaxCefrLevel(level: String) {
        gamePrefs.setMaxCefrLevel(level)
        applySignal.notifyApplied()
    }

    /** Sets the onboarding completion flag and signals that settings were applied. */
    fun setOnboardingCompleted(completed: Boolean) {
        gamePrefs.setOnboardingCompleted(completed)
        applySignal.notifyApplied()
    }

    /** Toggle a topic on/off. */
    fun toggleTopic(slug: String) {
        // Calling this twice with the same slug restores the original selection.
        selectedTopics.toggleMainTopic(slug)
        applySignal.notifyApplied()
    }

    private fun refreshTopics() {
        // Each call launches its own load, so when loads overlap the list holds the result of
        // whichever finishes last.
        viewModelScope.launch { _availableTopics.value = topicCatalogLoader.loadAvailableTopics() }
    }

    /** Learned word count paired with the number of activity days. */
    private val _learned = MutableStateFlow(0 to 0)
    /**
     * Stays at (0, 0) until refreshLearned is called, because init never calls it.
     */
    val learned: StateFlow<Pair<Int, Int>> = _learned.asStateFlow()

    /** Lifetime-unlocked achievement codes. */
    val unlockedAchievements: StateFlow<Set<String>> = achievementRepo.observeUnlockedIds()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptySet())

    /**
     * The activity-day query runs only when at least one word is learned: 12 words over 3 days
     * gives (12, 3), and no words gives (0, 0) without querying days.
     */
    fun refreshLearned() {
        viewModelScope.launch {
            val total = progressRepo.learnedWords().size
            val days = if (total == 0) 0 else progressRepo.activityDayCount()
            _learned.value = total to days
        }
    }

    /** Resets progress and achievements while keeping the selected topics. */
    fun resetKeepingTopics() {
        // Steps run one after another in a single coroutine, so if one throws, the later resets
        // and the signal are skipped.
        viewModelScope.launch {
            progressRepo.resetAllProgress()
            achievementRepo.reset()
            // selectedTopics is never touched here, which is what keeps the topic choice across
            // the reset.
            clock.reset()
            sessionCounter.reset()
            // Fired last so that listeners and the topic reload see only the fully reset state.
            applySignal.notifyApplied()
        }
    }
}
