/*
 * Backs a developer screen whose actions change preferences, progress, the app clock and
 * achievements, then call applySignal.notifyApplied() once the change is written. Flows from the
 * clock and game preferences are exposed as they are, while unlocked achievement ids are shared
 * through stateIn, which keeps the upstream alive for five seconds after the last subscriber
 * leaves and starts from an empty set. Most actions run in viewModelScope, so work still pending,
 * including delayed test notifications, is cancelled when the view model is cleared. Each
 * notification action waits, resolves localized strings, then posts the same title and body both
 * in-app and as a system notification.
 */
package io.evnonix.app.settings

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import io.evnonix.app.R
import io.evnonix.app.common.AppReviewManager
import io.evnonix.app.minigame.SessionPlanner
import io.evnonix.app.notification.NotificationOrchestrator
import io.evnonix.app.notification.SystemNotifier
import io.evnonix.app.notification.reminders.inAppLanguage
import io.evnonix.core.achievements.AchievementRepository
import io.evnonix.core.achievements.catalog.AchievementCatalog
import io.evnonix.core.achievements.catalog.AppIconCatalog
import io.evnonix.core.achievements.model.Achievement
import io.evnonix.core.achievements.model.AppIcon
import io.evnonix.core.data.preferences.AppClock
import io.evnonix.core.data.preferences.GamePreferences
import io.evnonix.core.data.preferences.SelectedTopics
import io.evnonix.core.data.preferences.SessionCounter
import io.evnonix.core.data.preferences.SettingsApplySignal
import io.evnonix.core.data.repository.CardRepository
import io.evnonix.core.data.repository.MiniGameProgressRepository
import io.evnonix.core.model.GameplayConfig
import io.evnonix.core.ui.organisms.AppNotification
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Developer-only screen. Exposes shortcuts for testing the app: jump the
 * clock forward, wipe progress, pass today's daily challenge, show test
 * notifications, unlock / revoke achievements and force-apply app icons.
 */
@HiltViewModel
class DeveloperSettingsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val progressRepo: MiniGameProgressRepository,
    private val cardRepo: CardRepository,
    private val sessionPlanner: SessionPlanner,
    private val achievementRepo: AchievementRepository,
    private val applySignal: SettingsApplySignal,
    private val clock: AppClock,
    private val selectedTopics: SelectedTopics,
    private val sessionCounter: SessionCounter,
    private val notificationOrchestrator: NotificationOrchestrator,
    private val systemNotifier: SystemNotifier,
    private val gamePrefs: GamePreferences,
    private val appReviewManager: AppReviewManager,
) : ViewModel() {

    /** Current dev-clock offset in days. */
    val dayOffset: StateFlow<Int> = clock.offsetDays

    /** Home-design flag, rendered as a toggle on the dev screen. */
    val useNewHomeDesign: StateFlow<Boolean> = gamePrefs.useNewHomeDesign

    /** Toggle the home-design flag and signal the change. */
    fun setUseNewHomeDesign(useNew: Boolean) {
        // The preference is written before the signal fires, so anything reacting to notifyApplied
        // reads the new value.
        gamePrefs.setUseNewHomeDesign(useNew)
        applySignal.notifyApplied()
    }

    /** Set the onboarding-completed flag and signal the change. */
    fun setOnboardingCompleted(completed: Boolean) {
        gamePrefs.setOnboardingCompleted(completed)
        applySignal.notifyApplied()
    }

    /** Every achievement in the catalog. */
    val allAchievements: List<Achievement> = AchievementCatalog.all

    /** Every app-icon alternate in the catalog. */
    val allAppIcons: List<AppIcon> = AppIconCatalog.all

    /** IDs of the achievements the player has already unlocked. */
    val unlockedAchievements: StateFlow<Set<String>> =
        achievementRepo.observeUnlockedIds()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptySet())

    /** Force-applies the given app icon. */
    fun applyIcon(iconId: String) {
        // Runs synchronously on the caller's thread; unlike toggleAchievement it launches no
        // coroutine.
        achievementRepo.forceApplyIcon(iconId)
    }

    /** Toggle a single achievement on or off. */
    fun toggleAchievement(id: String, unlock: Boolean) {
        // The repository calls take sets, so the single id is wrapped in a one-element set.
        viewModelScope.launch {
            if (unlock) achievementRepo.forceUnlock(setOf(id))
            else achievementRepo.revokeUnlock(setOf(id))
        }
    }

    /**
     * Wipes progress, achievements, clock offset, topic selections and session count one after
     * another in a single coroutine, ending with one notifyApplied so listeners react to the fully
     * reset state, not to a partial one.
     */
    fun resetEverything() {
        viewModelScope.launch {
            progressRepo.resetAllProgress()
            achievementRepo.reset()
            clock.reset()
            selectedTopics.reset()
            sessionCounter.reset()
            // Clear the onboarding flag so the wizard runs again after this wipe.
            gamePrefs.setOnboardingCompleted(false)
            applySignal.notifyApplied()
        }
    }

    /**
     * Advances the app clock by one day, which dayOffset reflects through clock.offsetDays, and
     * clears only the extra topic selection before signalling; the main topic selection is kept.
     */
    fun advanceDay() {
        clock.advanceOneDay()
        selectedTopics.resetExtra()
        applySignal.notifyApplied()
    }

    /**
     * Forces today's daily-challenge goal to count as done by recording
     * correct guesses for the words still missing from today's plan.
     * No-op if the plan can't be built or the goal is already reached.
     */
    fun passDailyChallenge() {
        viewModelScope.launch {
            // A failed card load becomes an empty list instead of ending the action, so the
            // planner still decides whether a plan can be built.
            val cards = runCatching { cardRepo.getCards() }.getOrDefault(emptyList())
            // If planning throws, the coroutine ends with nothing recorded, no session counted and
            // no signal sent.
            val plan = runCatching {
                sessionPlanner.plan(cards, selectedTopics.currentMain(), selectedTopics.currentExtra())
            }.getOrNull() ?: return@launch
            // Credit only the words still missing for today's goal.
            val toRecord = plan.dailyNewGoal - plan.learnedToday
            if (toRecord <= 0) return@launch
            // Cards are deduplicated by id so a card appearing more than once in the pack has its
            // keywords credited only once.
            val items = plan.pack.items.map { it.card }.distinctBy { it.id }
            var recorded = 0
            // Each keyword counts as one word. With 3 to record, a first card with 2 keywords and
            // a second with 5 yield 2 plus 1, and the labelled break leaves both loops. If the
            // pack holds fewer keywords than needed, fewer are recorded.
            outer@ for (card in items) {
                for (kw in card.keywords) {
                    if (recorded >= toRecord) break@outer
                    // Every credited keyword is recorded with the same fixed arguments.
                    progressRepo.recordCorrectGuess(card, kw, 0, GameplayConfig.Scoring.SolveAward, 1500L)
                    recorded++
                }
            }
            // The session is counted once per call, however many words were recorded, and only
            // when at least one was still missing.
            sessionCounter.increment()
            applySignal.notifyApplied()
        }
    }

    /**
     * Dev-only: fires a test notification after [delaySeconds] seconds.
     * With [withAchievement] it uses the `words_10` achievement's badge,
     * title and description, falling back to the plain test notification
     * if that achievement isn't in the catalog.
     */
    fun testNotification(delaySeconds: Int, withAchievement: Boolean) {
        viewModelScope.launch {
            // The Int is widened to Long before multiplying, so large second counts do not
            // overflow; zero or negative delays return at once.
            delay(delaySeconds * 1_000L)
            // All strings below are read through the context returned by inAppLanguage, not the
            // raw application context.
            val ctx = context.inAppLanguage()
            if (withAchievement) {
                // A missing catalog entry gives null, which falls through to the plain test
                // notification below.
                val achievement = AchievementCatalog.byId("words_10")
                if (achievement != null) {
                    val title = ctx.getString(achievement.titleRes)
                    val body = ctx.getString(achievement.descriptionRes)
                    // The badge drawable is set directly here, not read from the achievement.
                    notificationOrchestrator.show(
                        AppNotification(
                            title = title,
                            message = body,
                            iconRes = R.drawable.badge_words_10,
                            durationMs = 3_000,
                        ),
                    )
                    systemNotifier.notify(
                        title = title,
                        body = body,
                        largeIconRes = R.drawable.badge_words_10,
                    )
                    // Returning here keeps the plain test notification from firing as well.
                    return@launch
                }
            }
            val title = ctx.getString(R.string.dev_test_notif_title)
            val body = ctx.getString(R.string.dev_test_notif_body)
            notificationOrchestrator.show(
                AppNotification(
                    title = title,
                    message = body,
                    durationMs = 3_000,
                ),
            )
            systemNotifier.notify(title = title, body = body)
        }
    }

    /**
     * Dev-only: sends a localized daily-goal reminder after [delaySeconds]
     * seconds, with the remaining word count computed from today's progress,
     * both in-app and as a system notification.
     */
    fun sendGoalReminderNow(delaySeconds: Int) {
        viewModelScope.launch {
            delay(delaySeconds * 1_000L)
            // Reads the goal's current value once, after the delay has run.
            val goal = gamePrefs.dailyWordGoal.value
            // A failed count is taken as zero learned, so the reminder then shows the full goal.
            val learnedToday = runCatching {
                progressRepo.learnedCountSince(startOfTodayMs())
            }.getOrDefault(0)
            // The count is clamped to at least one. Example: goal 10 with 12 learned gives -2,
            // shown as 1.
            val remaining = (goal - learnedToday).coerceAtLeast(1)

            val ctx = context.inAppLanguage()
            val title = ctx.getString(R.string.reminder_goal_title)
            // The remaining count fills the body's format argument.
            val body = ctx.getString(R.string.reminder_goal_body, remaining)
            notificationOrchestrator.show(
                AppNotification(
                    title = title,
                    message = body,
                    durationMs = 3_000,
                ),
            )
            systemNotifier.notify(title = title, body = body)
        }
    }

    /**
     * Dev-only: fires a notification after [delaySeconds] seconds using the
     * given [wordsLeft] with either the goal-reminder copy ([monthly] = false)
     * or the monthly copy ([monthly] = true), both in-app and as a system
     * notification.
     */
    fun previewGoalReminder(wordsLeft: Int, monthly: Boolean, delaySeconds: Int) {
        viewModelScope.launch {
            delay(delaySeconds * 1_000L)
            // The same clamp as the live reminder, so 0 or negative input is shown as 1.
            val remaining = wordsLeft.coerceAtLeast(1)
            val ctx = context.inAppLanguage()
            val title: String
            val body: String
            if (monthly) {
                title = ctx.getString(R.string.reminder_monthly_title)
                // The monthly body takes two format arguments: the clamped count and a fixed
                // second value.
                body = ctx.getString(R.string.reminder_monthly_body, remaining, 3)
            } else {
                title = ctx.getString(R.string.reminder_goal_title)
                body = ctx.getString(R.string.reminder_goal_body, remaining)
            }
            notificationOrchestrator.show(
                AppNotification(
                    title = title,
                    message = body,
                    durationMs = 3_000,
                ),
            )
            systemNotifier.notify(title = title, body = body)
        }
    }

    /** Epoch-millis of today's local midnight — the learned-today cutoff. */
    private fun startOfTodayMs(): Long {
        // Built from clock.now() rather than the device time, so the cutoff follows the app clock.
        // Example: a now of 15:30 local time maps to 00:00 of that same date in the system default
        // zone.
        val zone = java.time.ZoneId.systemDefault()
        return java.time.Instant.ofEpochMilli(clock.now())
            .atZone(zone).toLocalDate().atStartOfDay(zone).toInstant().toEpochMilli()
    }

    /** Forces the in-app review popup for testing. */
    fun forceShowReviewPopup() = appReviewManager.forceShowReview()
}
