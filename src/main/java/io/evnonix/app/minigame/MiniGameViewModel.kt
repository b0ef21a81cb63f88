/*
 * Runs the phrase-guessing game as a state machine over MiniGameState: a start function fetches
 * the card catalogue, asks SessionPlanner for a pack of items, and pops them one at a time from a
 * shared ArrayDeque into a Ready state. Each shown card moves from its intro through one Guess
 * phase per keyword. onOptionTapped grades taps and writes progress in background jobs, nextStep
 * walks the keyword indexes, and advance pops the next item or builds the SessionComplete summary.
 * The pack, allCards, mode, reviewRound, session counters and pendingCompletion are mutable fields
 * shared by all paths, and every load function resets them, so a new load always discards the
 * running session. Connectivity, the settings apply signal and topic edits trigger daily reloads
 * in the background.
 */
package io.evnonix.app.minigame

import android.content.Context
import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import io.evnonix.app.R
import io.evnonix.app.achievements.badgeResFor
import io.evnonix.app.common.AppReviewManager
import io.evnonix.app.common.Celebration
import io.evnonix.app.common.SoundPlayer
import io.evnonix.app.notification.NotificationOrchestrator
import io.evnonix.app.notification.SystemNotifier
import io.evnonix.app.notification.reminders.inAppLanguage
import io.evnonix.app.stake.LessonCheckIn
import io.evnonix.core.achievements.AchievementRepository
import io.evnonix.core.achievements.model.Achievement
import io.evnonix.core.analytics.AnalyticsLogger
import io.evnonix.core.analytics.CrashReporter
import io.evnonix.core.data.network.ConnectivityObserver
import io.evnonix.core.data.preferences.AppClock
import io.evnonix.core.data.preferences.LanguagePreferences
import io.evnonix.core.data.preferences.SelectedTopics
import io.evnonix.core.data.preferences.SessionCounter
import io.evnonix.core.data.preferences.SettingsApplySignal
import io.evnonix.core.data.repository.CardRepository
import io.evnonix.core.data.repository.MiniGameProgressRepository
import io.evnonix.core.data.repository.RecommendationEngine
import io.evnonix.core.data.repository.TopicRepository
import io.evnonix.core.model.Card
import io.evnonix.core.model.GameplayConfig
import io.evnonix.core.model.CefrLevel
import io.evnonix.core.model.Keyword
import io.evnonix.core.model.LearnerProgress
import io.evnonix.core.model.coverImageUrl
import io.evnonix.core.ui.organisms.AppNotification
import java.time.Instant
import java.time.ZoneId
import javax.inject.Inject
import kotlin.math.ceil
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Drives the chunking game. A session builds a pack via [SessionPlanner]
 * and iterates it one card at a time. When the pack empties the session is
 * complete; [startNextSession] re-plans for the next pack.
 *
 * Reads cards from [CardRepository], persists progress through
 * [MiniGameProgressRepository], and folds in [SelectedTopics] changes from
 * Settings.
 */
@HiltViewModel
class MiniGameViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val cardRepo: CardRepository,
    private val progressRepo: MiniGameProgressRepository,
    private val sessionPlanner: SessionPlanner,
    private val selectedTopics: SelectedTopics,
    private val applySignal: SettingsApplySignal,
    private val achievementRepo: AchievementRepository,
    private val topicRepository: TopicRepository,
    private val languagePrefs: LanguagePreferences,
    private val sessionCounter: SessionCounter,
    private val notificationOrchestrator: NotificationOrchestrator,
    private val systemNotifier: SystemNotifier,
    private val appClock: AppClock,
    private val analytics: AnalyticsLogger,
    private val soundPlayer: SoundPlayer,
    private val appReviewManager: AppReviewManager,
    private val crashReporter: CrashReporter,
    private val lessonCheckIn: LessonCheckIn,
    connectivity: ConnectivityObserver,
) : ViewModel() {

    /**
     * Starts at Loading and stays there until a start function or one of the init collectors runs
     * a load.
     */
    internal val _state = MutableStateFlow<MiniGameState>(MiniGameState.Loading)
    val state: StateFlow<MiniGameState> = _state.asStateFlow()

    /**
     * Persisted progress. [LearnerProgress.Empty] until the first emission.
     */
    val progress: StateFlow<LearnerProgress> = progressRepo.progress.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = LearnerProgress.Empty,
    )

    /**
     * Achievements unlocked by completions recorded here, in order.
     * Replay-free: only unlocks emitted after subscription are delivered.
     */
    private val _achievementUnlocks =
        MutableSharedFlow<Achievement>(extraBufferCapacity = 8)
    /**
     * With no replay, an unlock emitted while nobody collects is dropped. tryEmit never suspends:
     * the eight extra buffer slots hold unlocks for slow collectors, and once they are full
     * tryEmit returns false and that unlock is lost.
     */
    val achievementUnlocks: SharedFlow<Achievement> = _achievementUnlocks.asSharedFlow()

    /** Current level, cached for achievement evaluation after completions. */
    private var currentLevel: CefrLevel? = null

    /** The pack currently being played; drained one card at a time. */
    private val pack = ArrayDeque<SessionBuilder.SessionItem>()

    /** Short-lived celebration shown after a correct guess. */
    private val _celebration = MutableStateFlow(Celebration())
    /**
     * Each celebration gets a fresh nonce, so the UI can tell two back-to-back correct guesses
     * apart even though both set active to true.
     */
    val celebration: StateFlow<Celebration> = _celebration.asStateFlow()

    /** Which kind of session is running. */
    private var mode: Mode = Mode.DAILY

    /**
     * Set from appClock.now() by every load function and subtracted in sessionComplete for the
     * summary duration. Guess timing uses SystemClock.uptimeMillis instead.
     */
    private var sessionStartTimeMs: Long = 0L
    /** Wrong guesses this session. */
    private var sessionMistakes: Int = 0
    /** Cards completed this session. */
    private var completedThisSession: Int = 0

    /**
     * In-flight completion writes of the last correct guess; [advance] joins
     * it before moving on so the session summary sees the card write.
     */
    private var pendingCompletion: Job? = null

    /**
     * Only background collectors are wired here. Each one calls the suspend loaders directly, so
     * their writes to the shared fields run on viewModelScope like every other path.
     */
    init {
        // Reload when the connection comes back while no card is shown.
        // Dropping the first replayed value avoids restarting a session on
        // every ViewModel creation.
        viewModelScope.launch {
            // Reloads only when back online and no card is shown. A played card is never replaced,
            // but a LoadFailed or SessionComplete screen is. Because loadSession forces DAILY
            // mode, a finished review or topic session reconnects into a daily pack.
            connectivity.isOnline.drop(1).collect { online ->
                if (online && !_state.value.let { it is MiniGameState.Ready }) {
                    // Runs after the load so the delta sync sees the newly shown card id. That
                    // sync reloads once more only if the catalogue changed.
                    loadSession()
                    syncDeltasFromCurrent()
                }
            }
        }
        // Settings "Apply" re-serves the current pack; the initial replayed
        // value is dropped to avoid an extra load on every ViewModel creation.
        viewModelScope.launch {
            // Unlike the connectivity path, this reloads even while a card is in play, replacing
            // the Ready state and the remaining pack.
            applySignal.applies.drop(1).collect {
                loadSession()
                syncDeltasFromCurrent()
            }
        }
        // Editing the selected main or extra topics refreshes the session.
        viewModelScope.launch {
            // Topic edits reload without a delta sync, and like every loadSession call they switch
            // the mode to DAILY.
            selectedTopics.mainTopics.drop(1).collect { loadSession() }
        }
        viewModelScope.launch {
            selectedTopics.extraTopics.drop(1).collect { loadSession() }
        }
        // No automatic first load: the game starts only when one of the
        // start functions is called.
    }

    /** Starts the daily session unless one is already running. */
    fun startDaily() {
        // The guard only covers daily mode. A Ready review or topic session is replaced, because
        // loadSession switches mode to DAILY.
        if (mode == Mode.DAILY && _state.value is MiniGameState.Ready) return // already running
        // Incremented before the load, so it counts even when the load ends in LoadFailed or
        // Empty.
        sessionCounter.increment()
        viewModelScope.launch {
            loadSession()
            syncDeltasFromCurrent()
        }
    }

    /**
     * Starts a session for the check-in path: if the daily load ends
     * straight in [MiniGameState.SessionComplete] (nothing to play), the
     * review route runs instead.
     */
    fun startForCheckIn() {
        // Stricter than startDaily: any shown card blocks the call, whatever the mode.
        if (_state.value is MiniGameState.Ready) return
        sessionCounter.increment()
        // The screen shows Loading during the fetch, and the check below then sees only what this
        // load set: LoadFailed, Empty, Ready or SessionComplete.
        _state.value = MiniGameState.Loading
        viewModelScope.launch {
            loadSession()
            // SessionComplete here means the daily plan had no items. sessionComplete() has
            // already run at this point, logging session_completed and calling requestReview,
            // before the review route starts.
            if (_state.value is MiniGameState.SessionComplete) {
                // loadReviewSession does not set the mode itself, so it must be REVIEW before
                // advance later drains the pack.
                mode = Mode.REVIEW
                loadReviewSession()
            } else {
                // Only the daily branch syncs deltas. The review route skips it, since a changed
                // catalogue would trigger loadSession and switch back to DAILY.
                syncDeltasFromCurrent()
            }
        }
    }

    /**
     * Runs a session drawn only from review, in cycling rounds.
     */
    fun startReview() {
        // Set before the launch. advance reads the mode when the pack runs dry and replans another
        // round only in REVIEW.
        mode = Mode.REVIEW
        _state.value = MiniGameState.Loading
        viewModelScope.launch { loadReviewSession() }
    }

    /**
     * Runs a session on one topic's cards, as planned by
     * [SessionPlanner.planTopic].
     */
    fun startTopicSession(topicSlug: String) {
        // In TOPIC mode advance never replans or marks the daily session done; an exhausted pack
        // goes straight to the summary.
        mode = Mode.TOPIC
        _state.value = MiniGameState.Loading
        viewModelScope.launch { loadTopicSession(topicSlug) }
    }

    /** Builds and runs the next pack. */
    fun startNextSession() {
        // No Loading is shown first, so the previous summary stays visible until the new pack is
        // ready. A failed fetch turns it into LoadFailed, since it isn't Ready. This always plays
        // a daily pack, whatever mode ran before.
        viewModelScope.launch { loadSession() }
    }

    /**
     * Always reloads the daily pack, even when the failed load was a review or topic session.
     */
    fun retry() {
        // Leaving Ready first means a failing retry shows LoadFailed again instead of keeping an
        // old card.
        _state.value = MiniGameState.Loading
        viewModelScope.launch { loadSession() }
    }

    /**
     * A keyword chip in the intro panel was opened. Only the first open per
     * keyword (lowercased) on the shown card is recorded (see
     * [MiniGameProgressRepository.recordTooltipOpened]).
     */
    fun onTooltipOpened(keyword: Keyword) {
        // Tooltip opens count only on an intro panel with a shown card; during a guess they are
        // ignored.
        val ready = _state.value as? MiniGameState.Ready ?: return
        if (ready.phase != GamePhase.Intro) return
        val key = keyword.word.lowercase()
        // Dedup is by lowercased word, so "Run" and "run" on the same card record once.
        if (key in ready.rewardedTooltips) return
        // The key goes into state before the write starts, so a fast second tap on the same chip
        // is already rejected by the check above.
        _state.value = ready.copy(rewardedTooltips = ready.rewardedTooltips + key)
        viewModelScope.launch {
            progressRepo.recordTooltipOpened(ready.shownCard, keyword)
            // Position 0 is the intro panel, the same value advance and the loaders store for a
            // freshly shown card.
            progressRepo.setCurrentPosition(ready.shownCard.id, 0)
        }
    }

    /** A word was tapped in the guess row. */
    fun onOptionTapped(word: String) {
        val ready = _state.value as? MiniGameState.Ready ?: return
        val phase = ready.phase as? GamePhase.Guess ?: return
        if (phase.solved) return
        // An out-of-range keyword index makes the tap a no-op instead of throwing.
        val current = ready.shownCard.keywords.getOrNull(phase.keywordIndex) ?: return

        // Compared case-insensitively against the keyword's word, not its anchor.
        if (word.equals(current.word, ignoreCase = true)) {
            // The cap rises only after three misses. With 0 to 3 wrong taps it is 10, 4 wrong taps
            // gives 12, and 6 wrong taps gives 16.
            val maxPoints = maxOf(
                GameplayConfig.Scoring.SolveAward,
                GameplayConfig.Scoring.ExhaustedNet + phase.wrongTried.size * GameplayConfig.Scoring.MissPenalty,
            )
            // For example, with three keywords only index 2 is the last one.
            val isLastKeyword = ready.shownCard.keywords.lastIndex == phase.keywordIndex
            // A drill (reviewWord set) grades exactly one keyword per card, so
            // a correct answer always completes the card. A regular phrase
            // completes only when its LAST keyword is guessed.
            val completesCard = ready.reviewWord != null || isLastKeyword
            // Time since the guess opened. The shown solve time is clamped to
            // 2.5–6.5 s; the repository gets the raw elapsed time.
            val rawMs = (SystemClock.uptimeMillis() - guessStartedAtMs)
            // Example: a raw 1_200 ms shows as 2_500, a raw 9_000 ms shows as 6_500, and 4_000
            // stays 4_000.
            val solveMs = rawMs.coerceIn(2_500L, 6_500L)
            _state.value = ready.copy(
                phase = phase.copy(solved = true, autoAdvanceMillis = solveMs.toInt()),
            )
            // The celebration starts synchronously, before any write, so feedback doesn't wait on
            // storage.
            celebrate()
            // Persist right away, fire-and-forget. Remember the job so a
            // pack-empty advance (tiny packs) can wait for the card write.
            pendingCompletion = viewModelScope.launch {
                // Runs in order inside one job: guess record, lesson check-in, then any card
                // completion and achievement checks. This keeps each later step after the writes
                // it depends on.
                progressRepo.recordCorrectGuess(
                    card = ready.shownCard,
                    keyword = current,
                    missesBeforeSolve = phase.wrongTried.size,
                    pointsDelta = maxPoints,
                    solveMs = rawMs,
                )
                // Receives the keyword's word, after the guess write has returned.
                lessonCheckIn.onWordSolved(current.word)
                if (completesCard) {
                    progressRepo.recordCardCompleted(ready.shownCard)
                    // Counted only after the completion write returns. Since advance joins this
                    // job before building the summary, the count the summary reads includes this
                    // card.
                    completedThisSession++
                    // Achievement evaluation stays inside this job so it
                    // can't race the card completion written above.
                    currentLevel = runCatching { sessionPlanner.currentLevel(allCards) }
                        .getOrElse { currentLevel }
                    // If the planner throws, the previously cached level is kept. Review and topic
                    // loads never set it, so it can still be null here if no daily plan ran.
                    val level = currentLevel
                    // A failing evaluation means no unlocks are announced for this completion.
                    val unlocked = runCatching { achievementRepo.evaluate(level ?: CefrLevel.A1) }
                        .getOrDefault(emptyList())
                    for (achievement in unlocked) {
                        // Only achievements with bundled badge art are announced.
                        val badgeRes = badgeResFor(achievement.id) ?: continue
                        // Emitted only after the badge check passes, so collectors never receive
                        // an achievement without art.
                        _achievementUnlocks.tryEmit(achievement)
                        soundPlayer.playSound(R.raw.achievement)
                        // Title and description are resolved through inAppLanguage() separately
                        // for each unlocked achievement.
                        val localizedContext = context.inAppLanguage()
                        val title = localizedContext.getString(achievement.titleRes)
                        val desc = localizedContext.getString(achievement.descriptionRes)
                        // Posted both in-app and as a system notification.
                        notificationOrchestrator.show(
                            AppNotification(
                                title = title,
                                message = desc,
                                iconRes = badgeRes,
                                durationMs = 3_000,
                            ),
                        )
                        systemNotifier.notify(title, desc, badgeRes)
                    }
                }
            }
            // Ends the correct branch, so the wrong-guess handling below never runs for a match.
            return
        }

        // Wrong keyword.
        analytics.logEvent("word_incorrect", mapOf("word" to current.word))
        // Every wrong tap counts, and the total goes to requestReview in the summary.
        sessionMistakes++
        _state.value = ready.copy(
            phase = phase.copy(
                wrongTried = phase.wrongTried + word,
                shakeWord = word,
                shakeNonce = phase.shakeNonce + 1,
            ),
        )
        // This write is not tracked in pendingCompletion, so advance never waits for it.
        viewModelScope.launch {
            progressRepo.recordWrongGuess(ready.shownCard, current, word, -GameplayConfig.Scoring.MissPenalty)
        }
    }

    /**
     * The main button — "Start" on the intro panel, "Continue" on a solved
     * keyword. Walks the current phrase one keyword at a time, then pulls
     * the next story, reaching [MiniGameState.SessionComplete] when done.
     */
    fun nextStep() {
        val ready = _state.value as? MiniGameState.Ready ?: return
        when (val phase = ready.phase) {
            GamePhase.Intro -> {
                // A card with no keywords has nothing to guess, so Start moves straight to the
                // next item.
                if (ready.shownCard.keywords.isEmpty()) {
                    advance()
                } else {
                    _state.value = ready.copy(
                        phase = buildGuess(ready.shownCard, ready.cards, keywordIndex = 0),
                    )
                    // Stores index 0, the same as the intro position, for the first guess.
                    viewModelScope.launch { progressRepo.setCurrentPosition(ready.shownCard.id, 0) }
                }
            }
            is GamePhase.Guess -> {
                // Continue does nothing until the guess closes, either by a correct tap or by
                // onTimeUp.
                if (!phase.solved) return
                // Example: with three keywords and index 1 solved, next is 2 and a guess is built.
                // With index 2 solved, next is 3, which isn't below 3, so the card advances.
                val next = phase.keywordIndex + 1
                // A drill card completes right after its solve — never
                // descending into a "next" keyword.
                if (ready.reviewWord == null && next < ready.shownCard.keywords.size) {
                    _state.value = ready.copy(
                        phase = buildGuess(ready.shownCard, ready.cards, keywordIndex = next),
                    )
                    // Records the keyword index so the stored position follows the guess being
                    // played.
                    viewModelScope.launch { progressRepo.setCurrentPosition(ready.shownCard.id, next) }
                } else {
                    // Reached for the last keyword, for any solved drill, and for timed-out
                    // guesses, since onTimeUp also sets solved.
                    advance()
                }
            }
        }
    }

    /**
     * The guess timer hit zero before a solve. Closes the guess like a solve
     * (`solved = true` with `autoAdvanceMillis` of 2500) but flags
     * [GamePhase.Guess.timedOut]; nothing is recorded for the card.
     * No-op if the guess is already solved.
     */
    fun onTimeUp() {
        val ready = _state.value as? MiniGameState.Ready ?: return
        val phase = ready.phase as? GamePhase.Guess ?: return
        if (phase.solved) return
        // Neither pendingCompletion nor any progress is touched, so a following advance finds no
        // write to wait for.
        _state.value = ready.copy(
            phase = phase.copy(solved = true, autoAdvanceMillis = GameplayConfig.AutoAdvance.MinMs, timedOut = true),
        )
    }

    /** Skips to the next pack item. */
    fun refresh() = advance()

    /**
     * User-chosen "problem report" for the phrase currently shown (if a card
     * is active). Sent through [CrashReporter.reportUserFeedback] with enough
     * context to reconstruct the card, plus an in-app confirmation.
     */
    fun submitMiniGameReport(reason: MiniGameReportReason) {
        // Works without a shown card too; the card-specific keys are then left out of the extras.
        val ready = _state.value as? MiniGameState.Ready
        val card = ready?.shownCard
        val extras = buildMap {
            put("source", "minigame")
            put("mode", mode.name)
            if (card != null) {
                put("card_id", card.id.toString())
                card.topic?.let { put("topic", it) }
                put("phrase", card.phrase)
            }
            (ready?.phase as? GamePhase.Guess)?.let { put("keyword_index", it.keywordIndex.toString()) }
            // The language fields are included even when no card is active.
            put("target_lang", languagePrefs.targetLanguage.value)
            put("native_lang", languagePrefs.currentNative())
            put("app_version", appVersionName())
        }
        // The reason key is sent both to the crash reporter and to analytics, so the two can be
        // matched.
        crashReporter.reportUserFeedback(reason.key, message = null, context = extras)
        analytics.logEvent("problem_reported", mapOf("reason" to reason.key))
        val localizedContext = context.inAppLanguage()
        notificationOrchestrator.show(
            AppNotification(
                title = localizedContext.getString(R.string.report_sent_title),
                message = localizedContext.getString(R.string.report_sent_body),
                durationMs = 3_000,
            ),
        )
    }

    /**
     * Any lookup failure, and a null versionName, both fall back to "unknown".
     */
    private fun appVersionName(): String = runCatching {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }.getOrNull() ?: "unknown"

    /**
     * Moves to the next pack item, or to [MiniGameState.SessionComplete]
     * once the pack is empty. In review mode an exhausted pack first plans
     * the next review round.
     */
    private fun advance() {
        // The Ready snapshot is taken before the launch, and its cards and animationKey are used
        // after the join.
        val ready = _state.value as? MiniGameState.Ready ?: return
        viewModelScope.launch {
            // The last card write may still be in flight — land it before the
            // pack-empty sessionComplete snapshot reads progress.
            pendingCompletion?.join()
            // Cleared after joining so a later advance doesn't join a finished job again.
            pendingCompletion = null
            // Pops from the shared pack inside the coroutine, after the join.
            var next = pack.removeFirstOrNull()
            if (next == null && mode == Mode.REVIEW) {
                // Each exhaustion asks for the next round. For example, after round 0 is drained,
                // planReview(allCards, 1) runs. A failing or empty plan leaves next null and ends
                // the session.
                reviewRound++
                runCatching { sessionPlanner.planReview(allCards, reviewRound) }.getOrNull()
                    ?.let { pack.addAll(it.items) }
                next = pack.removeFirstOrNull()
            }
            // Reached when the pack is drained in daily or topic mode, or when a review replan
            // gave nothing.
            if (next == null) {
                // Marked before the summary is built.
                if (mode == Mode.DAILY) {
                    // Only daily sessions are marked done, and only on this drain path.
                    sessionCounter.markDailyCompleted(appClock.now())
                }
                _state.value = sessionComplete()
                return@launch
            }
            // The key grows by one per advance, so the UI sees a new value even if the same card
            // appears again.
            _state.value = readyFor(next, ready.cards, (ready.animationKey) + 1)
            // New item's first appearance starts at the intro (position 0).
            progressRepo.setCurrentPosition(next.card.id, 0)
        }
    }

    /**
     * The session summary: how many cards this session completed, and
     * recommended topic suggestions with a word count per topic.
     */
    private suspend fun sessionComplete(): MiniGameState.SessionComplete {
        // If the lookup fails, every keyword counts as unlearned in the word counts below.
        val learnedWords =
            runCatching { progressRepo.learnedWords() }.getOrDefault(emptySet())
        val main = selectedTopics.currentMain()
        val extras = selectedTopics.currentExtra()
        // Cards without a topic or without keywords can't be suggested, so they are dropped before
        // grouping.
        val cardsWithKeywords = allCards.filter { !it.topic.isNullOrBlank() && it.keywords.isNotEmpty() }
        // The non-null assertion is covered by the isNullOrBlank filter above.
        val cardsByTopic = cardsWithKeywords.groupBy { it.topic!! }
        // Slugs the catalogue actually serves — the recommender never
        // suggests a topic without playable cards.
        val servable = cardsByTopic.keys
        val topics = topicRepository.topics()
        val lang = languagePrefs.currentNative()
        val topicBySlug = topics.associateBy { it.slug }

        // Today's day is computed in the device's time zone, as days since the epoch.
        val today = Instant.ofEpochMilli(appClock.now())
            .atZone(ZoneId.systemDefault())
            .toLocalDate().toEpochDay()
        // Already chosen main and extra topics are excluded, and at most four slugs are asked for.
        val recommended = RecommendationEngine.recommend(
            selectedMain = main,
            excluded = main + extras,
            topics = topics,
            availableTopicSlugs = servable,
            daySeed = today,
            max = 4,
        )
        // Keeps the recommender's order and drops any slug with no grouped cards.
        val suggestions =
            recommended.mapNotNull { slug ->
                val cards = cardsByTopic[slug] ?: return@mapNotNull null
                // Over the first three cards: keywords not yet learned, or
                // all keywords of a card whose words are all learned.
                val total = cards.take(GameplayConfig.Session.TopicSessionCards)
                    .sumOf { card ->
                        val hard = card.keywords
                            .count { it.anchor.lowercase().trim() !in learnedWords }
                        // Example: a card with keywords [a, b, c] where only b is learned adds 2.
                        // If all three are learned, it adds 3.
                        if (hard > 0) hard else card.keywords.size
                    }
                // The word count halves the total and rounds up (5 gives 3), and the card shows it as
                // minutes at GameplayConfig.Home.WordsPerMinute (3 words give 1 minute, 4 give 2).
                // The floor of 1 guards against a zero total.
                TopicSuggestion(
                    slug = slug,
                    title = topicBySlug[slug]?.displayName(lang) ?: humanizeSlug(slug),
                    imageUrl = cards.coverImageUrl(),
                    minutes = ceil(ceil(total / 2.0) / GameplayConfig.Home.WordsPerMinute).toInt().coerceAtLeast(1),
                )
            }

        // Integer division truncates: 95_400 ms gives 95 seconds.
        val durationSeconds = ((appClock.now() - sessionStartTimeMs) / 1000).toInt()
        // "A1" is reported when no level has been cached yet.
        val level = currentLevel?.name ?: "A1"
        // The summary's "days" figure is the number of distinct days with attempts (at least 1),
        // not the session counter.
        val activeDays = runCatching { progressRepo.activityDayCount() }.getOrDefault(1)
        analytics.logEvent(
            "session_completed",
            mapOf("learned_cards" to completedThisSession, "duration_seconds" to durationSeconds),
        )
        // Called on every summary, including the empty-pack summaries built directly by the
        // loaders.
        appReviewManager.requestReview(durationSeconds, completedThisSession, sessionMistakes)
        // Built from the counters, which the loaders reset, so it covers only the current session.
        return MiniGameState.SessionComplete(completedThisSession, suggestions, durationSeconds, level, activeDays)
    }

    /** "food_and_dining" / "real-estate" -> "Food and dining" for a human label. */
    private fun humanizeSlug(slug: String): String =
        slug.split('_', '-')
            .filter { it.isNotBlank() }
            .joinToString(" ")
            .replaceFirstChar { it.uppercase() }

    /**
     * Maps a pack item to the Ready state that shows it. The catalogue is carried along so later
     * guesses can draw distractors from it.
     */
    private fun readyFor(
        item: SessionBuilder.SessionItem,
        cards: List<Card>,
        animationKey: Int,
    ): MiniGameState.Ready {
        // Computed once per item and stored in the state, so a forced difficulty applies to the
        // whole card.
        val difficulty = effectiveDifficulty(item)
        return when (item) {
            // A fresh story shows its intro panel, unless the difficulty hides
            // all keywords: then it opens straight into the first guess.
            is SessionBuilder.SessionItem.New -> MiniGameState.Ready(
                cards = cards,
                shownCard = item.card,
                animationKey = animationKey,
                phase = if (difficulty.hideAllKeywords && item.card.keywords.isNotEmpty()) {
                    // Building the guess here also restarts the guess timer at the moment the item
                    // is shown.
                    buildGuess(item.card, cards, keywordIndex = 0)
                } else {
                    GamePhase.Intro
                },
                difficulty = difficulty,
            )
            // A due drill: the single due word, opened straight into its guess.
            // If that word is absent from the card, fall back to the plain intro.
            is SessionBuilder.SessionItem.Review -> {
                // Matches on the anchor, lowercased and trimmed, the same way sessionComplete
                // checks learned words. focusWord itself is compared as given.
                val index = item.card.keywords.indexOfFirst {
                    it.anchor.lowercase().trim() == item.focusWord
                }
                // If no keyword matches, reviewWord stays unset, so the card is played as a
                // regular phrase through all its keywords.
                if (index < 0) {
                    MiniGameState.Ready(
                        cards = cards,
                        shownCard = item.card,
                        animationKey = animationKey,
                        phase = GamePhase.Intro,
                        difficulty = difficulty,
                    )
                } else {
                    // Setting reviewWord makes a correct tap complete the card and makes Continue
                    // advance after this single keyword.
                    MiniGameState.Ready(
                        cards = cards,
                        shownCard = item.card,
                        animationKey = animationKey,
                        phase = buildGuess(item.card, cards, keywordIndex = index),
                        reviewWord = item.focusWord,
                        difficulty = difficulty,
                    )
                }
            }
        }
    }

    /** A forced difficulty from [DifficultyDirector] wins over the item's own. */
    private fun effectiveDifficulty(item: SessionBuilder.SessionItem): Difficulty =
        DifficultyDirector.forcedOrNull() ?: item.difficulty

    /**
     * Each call bumps the nonce and schedules its own clear.
     */
    private fun celebrate() {
        val nonce = _celebration.value.nonce + 1
        _celebration.value = Celebration(nonce = nonce, active = true)
        viewModelScope.launch {
            // Example: a celebration with nonce 3 is followed 1 s later by nonce 4. The timer for
            // nonce 3 fires at 2.2 s, sees 4, and leaves it active until the timer for nonce 4
            // clears it.
            delay(2_200)
            // Only clear if no newer celebration started.
            if (_celebration.value.nonce == nonce) _celebration.value = Celebration(nonce, false)
        }
    }

    // ---- Helpers ----------------------------------------------------------

    /**
     * Builds a [GamePhase.Guess] for the keyword at [keywordIndex]: the
     * correct word plus up to 4 distractors drawn from other cards' keywords
     * that do NOT appear in the current card. Same-POS distractors come
     * first, then the rest.
     */
    private fun buildGuess(card: Card, catalogue: List<Card>, keywordIndex: Int): GamePhase.Guess {
        // The guess timer starts when the guess is built.
        guessStartedAtMs = SystemClock.uptimeMillis()
        // The index must be valid for the card. Callers check the keyword count or use a found
        // index, and any other index throws.
        val keyword = card.keywords[keywordIndex]
        // Words are lowercased, so a distractor that matches any of this card's words in another
        // case is excluded.
        val cardWords = card.keywords.map { it.word.lowercase() }.toSet()
        // Keywords from other cards, deduplicated case-insensitively, with the first occurrence
        // kept.
        val pool = catalogue
            .asSequence()
            .filter { it.id != card.id }
            .flatMap { it.keywords.asSequence() }
            .filter { it.word.lowercase() !in cardWords }
            .distinctBy { it.word.lowercase() }
            .toList()
        // A null POS never counts as a match, so keywords without a POS always fall into the rest.
        val (samePos, rest) = pool.partition { it.pos != null && it.pos == keyword.pos }
        // Example: 2 same-POS and 10 other candidates give both same-POS words plus 2 random
        // others. A small catalogue can give fewer than 4.
        val distractors = (samePos.shuffled() + rest.shuffled()).take(GameplayConfig.Scoring.DistractorCount).map { it.word }
        // Up to five options, shuffled so the correct word's position varies.
        return GamePhase.Guess(keywordIndex, (distractors + keyword.word).shuffled())
    }

    /**
     * Written by buildGuess and read on a correct tap, so solve time runs from when the guess was
     * built.
     */
    private var guessStartedAtMs = 0L

    /**
     * Replaced by every load, and reused afterwards by level evaluation, review replans and the
     * summary.
     */
    private var allCards: List<Card> = emptyList()

    internal suspend fun loadSession() {
        // The mode switches to DAILY before the fetch, so it changes even if the load then fails.
        mode = Mode.DAILY
        // A failed fetch must not kill the coroutine before state is set, or
        // the screen would stay on Loading; show the load-failed state instead
        // unless a card is already being played.
        val deck = runCatching {
            cardRepo.getCards()
        }.getOrNull()
        if (deck == null) {
            // A card already in play keeps running with the old pack when a background reload
            // fails.
            if (_state.value !is MiniGameState.Ready) _state.value = MiniGameState.LoadFailed
            return
        }
        allCards = deck
        // Empty is reserved for a catalogue with no cards at all. An empty plan instead ends in
        // the summary below.
        if (allCards.isEmpty()) {
            _state.value = MiniGameState.Empty
            return
        }
        // The planner's level is cached for the summary and for achievement evaluation.
        val planned = sessionPlanner.plan(allCards, selectedTopics.currentMain(), selectedTopics.currentExtra())
        currentLevel = planned.currentLevel
        val sessionPackBuilt = planned.pack
        // Diagnostics for the planned session.
        val withKw = allCards.count { it.keywords.isNotEmpty() }
        val topics = allCards.mapNotNull { it.topic }.distinct()
        Log.d(
            "BivrSession",
            "cards=${allCards.size} withKeywords=$withKw topics=$topics " +
                "level=${planned.currentLevel} packItems=${sessionPackBuilt.items.size} " +
                "packWords=${sessionPackBuilt.wordCount}",
        )

        // The old pack is cleared only after a successful plan, so a failed fetch above keeps the
        // current session intact.
        pack.clear()
        pack.addAll(sessionPackBuilt.items)
        sessionStartTimeMs = appClock.now()
        completedThisSession = 0
        sessionMistakes = 0
        // Drops the previous session's job reference without joining it.
        pendingCompletion = null

        val first = pack.removeFirstOrNull()
        if (first == null) {
            // An empty plan goes straight to the summary, without the daily completion mark that
            // advance sets.
            _state.value = sessionComplete()
            return
        }
        // animationKey restarts at 0 for each new session.
        _state.value = readyFor(first, allCards, animationKey = 0)
        progressRepo.setCurrentPosition(first.card.id, 0)
    }

    /**
     * Review session: fetches the full catalogue and plays the first review
     * round planned by [SessionPlanner.planReview].
     */
    private suspend fun loadReviewSession() {
        val deck = runCatching { cardRepo.getCards() }.getOrNull()
        if (deck == null) {
            if (_state.value !is MiniGameState.Ready) _state.value = MiniGameState.LoadFailed
            return
        }
        allCards = deck
        // Round numbering restarts at 0, and advance increments it on each drain.
        reviewRound = 0
        // A failing plan leaves the pack empty, which leads to the plain summary below.
        val reviewPack = runCatching { sessionPlanner.planReview(allCards, reviewRound) }.getOrNull()
        pack.clear()
        reviewPack?.let { pack.addAll(it.items) }
        sessionStartTimeMs = appClock.now()
        completedThisSession = 0
        sessionMistakes = 0
        pendingCompletion = null
        val first = pack.removeFirstOrNull()
        if (first == null) {
            // Nothing to review — the plain summary.
            _state.value = sessionComplete()
            return
        }
        // Unlike the daily and topic loads, this does not store a current position for the first
        // item.
        _state.value = readyFor(first, allCards, animationKey = 0)
    }

    /**
     * Session on a single topic, as planned by [SessionPlanner.planTopic].
     */
    private suspend fun loadTopicSession(topicSlug: String) {
        val deck = runCatching { cardRepo.getCards() }.getOrNull()
        if (deck == null) {
            if (_state.value !is MiniGameState.Ready) _state.value = MiniGameState.LoadFailed
            return
        }
        allCards = deck
        // A failing topic plan behaves like an empty topic.
        val topicPack = runCatching { sessionPlanner.planTopic(allCards, topicSlug) }.getOrNull()
        pack.clear()
        topicPack?.let { pack.addAll(it.items) }
        sessionStartTimeMs = appClock.now()
        completedThisSession = 0
        sessionMistakes = 0
        pendingCompletion = null
        val first = pack.removeFirstOrNull()
        if (first == null) {
            // Empty topic — straight to the summary.
            _state.value = sessionComplete()
            return
        }
        _state.value = readyFor(first, allCards, animationKey = 0)
        progressRepo.setCurrentPosition(first.card.id, 0)
    }

    /**
     * Used only in REVIEW mode: set to 0 by loadReviewSession and incremented by advance.
     */
    private var reviewRound = 0

    /**
     * Asks [CardRepository.syncDeltas] for catalogue changes (passing the
     * shown card's id) and, only when something changed, reloads the
     * session via [loadSession]. Silent otherwise, including on failure.
     */
    internal suspend fun syncDeltasFromCurrent() {
        // Null when no card is shown, for example after an Empty or LoadFailed load.
        val shownId = (_state.value as? MiniGameState.Ready)?.shownCard?.id
        // A thrown error or a null result ends the sync silently.
        val result = runCatching { cardRepo.syncDeltas(currentCardId = shownId) }.getOrNull() ?: return
        // A reload here always plays a daily pack, so it runs only from the daily start and reload
        // paths.
        if (result.isAnythingChanged) loadSession()
    }
}
