/*
 * Backs both home designs with one HomeUiState. refresh loads the cards and the topic catalogue,
 * then derives today's progress against the daily word goal, whether the daily task can still be
 * played, whether a review exists, and the session estimate in minutes from the planned pack.
 * Topic taps toggle extra topics in memory (SelectedTopics); commitSelection stores them. The
 * unlocked-achievement count follows the achievement repository, and every settings apply
 * triggers a new refresh.
 */
package io.evnonix.app.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import io.evnonix.app.minigame.SessionPlanner
import io.evnonix.core.achievements.AchievementRepository
import io.evnonix.core.analytics.AnalyticsLogger
import io.evnonix.core.data.preferences.AppClock
import io.evnonix.core.data.preferences.GamePreferences
import io.evnonix.core.data.preferences.LanguagePreferences
import io.evnonix.core.data.preferences.SelectedTopics
import io.evnonix.core.data.preferences.SessionCounter
import io.evnonix.core.data.preferences.SettingsApplySignal
import io.evnonix.core.data.repository.CardRepository
import io.evnonix.core.data.repository.MiniGameProgressRepository
import io.evnonix.core.data.repository.TopicRepository
import io.evnonix.core.model.Card
import io.evnonix.core.model.GameplayConfig
import java.time.Instant
import java.time.ZoneId
import javax.inject.Inject
import kotlin.math.ceil
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val cardRepo: CardRepository,
    private val progressRepo: MiniGameProgressRepository,
    private val selectedTopics: SelectedTopics,
    private val applySignal: SettingsApplySignal,
    private val sessionPlanner: SessionPlanner,
    private val sessionCounter: SessionCounter,
    private val appClock: AppClock,
    private val gamePrefs: GamePreferences,
    private val langPrefs: LanguagePreferences,
    private val analytics: AnalyticsLogger,
    private val achievementRepo: AchievementRepository,
    private val topicRepo: TopicRepository,
) : ViewModel() {

    /** The same catalogue onboarding and settings show, built from this view model's repositories. */
    private val topicCatalogLoader = TopicCatalogLoader(cardRepo, topicRepo, langPrefs)

    private val _state = MutableStateFlow(HomeUiState())
    val state: StateFlow<HomeUiState> = _state.asStateFlow()

    /** Cards and undecorated topics of the last refresh; topic flags are derived from them. */
    private var cards: List<Card> = emptyList()
    private var catalog: List<TopicCard> = emptyList()

    private var refreshJob: Job? = null
    private var estimateJob: Job? = null

    init {
        // applies is a StateFlow, so this also runs the first refresh.
        viewModelScope.launch { applySignal.applies.collect { refresh() } }
        viewModelScope.launch {
            achievementRepo.observeUnlockedIds().collect { ids ->
                _state.update { it.copy(unlockedAchievementsCount = ids.size) }
            }
        }
    }

    /** Reloads content and today's figures; a newer call replaces one still running. */
    fun refresh() {
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            val loadedCards = runCatching { cardRepo.getCards() }.getOrDefault(emptyList())
            val loadedCatalog = topicCatalogLoader.loadAvailableTopics()
            val now = appClock.now()
            val todayStart = startOfDayMs(now)
            val goal = gamePrefs.dailyWordGoal.value
            val learnedToday = runCatching { progressRepo.learnedCountSince(todayStart) }.getOrDefault(0)
            // 3 of 8 words gives 37 %; more than the goal stays at 100 %.
            val percent = if (goal <= 0) 100 else (learnedToday * 100 / goal).coerceIn(0, 100)
            // The loads above swallow a cancellation, so a replaced refresh stops here and writes nothing.
            ensureActive()
            cards = loadedCards
            catalog = loadedCatalog
            _state.update {
                it.copy(
                    timeOfDay = timeOfDay(now),
                    hasContent = catalog.isNotEmpty(),
                    progressPercent = percent,
                    topics = decoratedTopics(),
                    // The daily task is done once MiniGameViewModel marked a daily completion today.
                    canPlay = sessionCounter.lastCompletedMs() < todayStart,
                    // A review needs a session played before.
                    canReview = sessionCounter.current() > 0,
                )
            }
            estimate()
        }
    }

    /** Adds or removes an extra topic of today's task (in memory until [commitSelection]). */
    fun toggleTopic(slug: String) {
        selectedTopics.toggleExtraTopic(slug)
        analytics.logEvent(
            "home_topic_toggled",
            mapOf("slug" to slug, "added" to (slug in selectedTopics.currentExtra())),
        )
        _state.update { it.copy(topics = decoratedTopics()) }
        estimateJob?.cancel()
        estimateJob = viewModelScope.launch { estimate() }
    }

    /** Stores the current topic selection, so the daily session is planned from it. */
    fun commitSelection() {
        selectedTopics.commit()
        _state.update { it.copy(topics = decoratedTopics()) }
    }

    /**
     * Base topics are the effective main topics the daily session plans anyway; extras are the
     * added ones; extras already committed cannot be removed, so they are locked.
     */
    private fun decoratedTopics(): List<TopicCard> {
        val extra = selectedTopics.currentExtra()
        val base = SessionPlanner.effectiveMainTopics(cards, selectedTopics.currentMain(), extra)
        val persisted = selectedTopics.persistedExtra()
        return catalog.map { topic ->
            topic.copy(
                isBase = topic.slug in base,
                added = topic.slug in base || topic.slug in extra,
                locked = topic.slug in persisted,
            )
        }
    }

    /** Minutes of the session the current selection plans: its words at WordsPerMinute, at least 1. */
    private suspend fun estimate() {
        val plan = runCatching {
            sessionPlanner.plan(cards, selectedTopics.currentMain(), selectedTopics.currentExtra())
        }.getOrNull() ?: return
        // A cancelled estimate (the plan swallows the cancellation) leaves the state to its successor.
        currentCoroutineContext().ensureActive()
        val minutes = ceil(plan.pack.wordCount / GameplayConfig.Home.WordsPerMinute).toInt().coerceAtLeast(1)
        _state.update { it.copy(estimatedMinutes = minutes) }
    }

    private fun startOfDayMs(nowMs: Long): Long {
        val zone = ZoneId.systemDefault()
        return Instant.ofEpochMilli(nowMs).atZone(zone).toLocalDate()
            .atStartOfDay(zone).toInstant().toEpochMilli()
    }

    private fun timeOfDay(nowMs: Long): TimeOfDay =
        when (Instant.ofEpochMilli(nowMs).atZone(ZoneId.systemDefault()).hour) {
            in 5..11 -> TimeOfDay.MORNING
            in 12..16 -> TimeOfDay.AFTERNOON
            in 17..21 -> TimeOfDay.EVENING
            else -> TimeOfDay.NIGHT
        }
}
