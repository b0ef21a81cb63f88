/*
 * Ties preference changes to a serialized background refresh that ends by filling Coil's disk
 * cache. start wires two flows to prefetch, and every prefetch launches its own coroutine on one
 * IO scope. A shared mutex makes overlapping cycles run one after another rather than merge or
 * overlap. Image selection ranks the planner's next-session cards ahead of other cards from the
 * selected topics before the cap applies.
 */
package io.evnonix.app.cards

import android.content.Context
import coil3.SingletonImageLoader
import coil3.request.CachePolicy
import coil3.request.ImageRequest
import dagger.hilt.android.qualifiers.ApplicationContext
import io.evnonix.app.minigame.SessionPlanner
import io.evnonix.core.data.preferences.LanguagePreferences
import io.evnonix.core.data.preferences.SelectedTopics
import io.evnonix.core.data.preferences.SettingsApplySignal
import io.evnonix.core.data.repository.CardRepository
import io.evnonix.core.data.repository.TopicRepository
import io.evnonix.core.model.Card
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Warms content ahead of the user's next session.
 *
 * This singleton lives for the process lifetime. Each refresh loads the
 * cards, syncs card deltas, refreshes the topics and then pre-loads the
 * images of the upcoming cards into Coil's disk cache. A refresh is
 * re-triggered whenever the target language or the applied settings
 * change.
 *
 * Nothing is explicitly evicted here: Coil's own cache handles eviction.
 */
@Singleton
class ContentPrefetcher @Inject constructor(
    @ApplicationContext private val context: Context,
    private val cardRepository: CardRepository,
    private val topicRepository: TopicRepository,
    private val sessionPlanner: SessionPlanner,
    private val selectedTopics: SelectedTopics,
    private val languagePrefs: LanguagePreferences,
    private val applySignal: SettingsApplySignal,
) {
    /**
     * SupervisorJob keeps a failure in one launched coroutine from cancelling the others, so both
     * collectors from start keep running.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Held for a whole refresh, including every image load, so a second prefetch waits for the
     * first to finish; each queued call still runs its own full cycle.
     */
    private val mutex = Mutex()
    private val started = AtomicBoolean(false)

    /**
     * Starts the prefetcher. Idempotent — multiple calls are safe; only
     * the first one does anything.
     */
    fun start() {
        // compareAndSet lets exactly one caller through, even when start is called from several
        // threads at once.
        if (!started.compareAndSet(false, true)) return
        languagePrefs.ensureDistinct()
        // drop(1) skips the initial value, so only actual changes
        // trigger a refresh.
        scope.launch {
            languagePrefs.targetLanguage
                .drop(1)
                .collect { prefetch() }
        }
        scope.launch {
            applySignal.applies
                .drop(1)
                .collect { prefetch() }
        }
    }

    /** One full refresh + warm-up cycle, serialized against itself. */
    fun prefetch() {
        scope.launch {
            mutex.withLock {
                runCatching {
                    // The warm-up below uses this list as it was read before the delta sync.
                    val cards = cardRepository.getCards()
                    cardRepository.syncDeltas(null)
                    // A failed topic refresh must not block the image
                    // warm-up.
                    runCatching { topicRepository.refresh() }
                    warmUpcomingImages(cards)
                }
                // Swallow failures: a background warm-up must never
                // surface as an error.
            }
        }
    }

    private suspend fun warmUpcomingImages(cards: List<Card>) {
        // With no cards there is nothing to plan or filter, so topics and the image loader are
        // never touched.
        if (cards.isEmpty()) return
        val mainTopics = selectedTopics.currentMain()
        val extraTopics = selectedTopics.currentExtra()

        // The cards of the planned next session come first, followed by
        // the other cards of the selected topics.
        val planned = runCatching {
            sessionPlanner.plan(cards, mainTopics, extraTopics).pack.items.map { it.card }
        }.getOrDefault(emptyList())

        val topicCards = cards.filter { it.topic in mainTopics || it.topic in extraTopics }

        // Planned cards win duplicates because distinctBy keeps the first occurrence; for example,
        // 30 planned plus 25 topic cards sharing 10 ids give 45 distinct, cut to the first 40.
        val prioritized = (planned + topicCards)
            .distinctBy { it.id }
            .take(LOOKAHEAD_CAP)
        val loader = SingletonImageLoader.get(context)
        // coroutineScope returns only after every async load completes, which keeps the mutex held
        // until the warm-up ends.
        coroutineScope {
            prioritized.map { card ->
                async {
                    // Only the disk cache is filled; the memory cache is
                    // left alone.
                    val request = ImageRequest.Builder(context)
                        .data(card.versionedImageUrl)
                        .memoryCachePolicy(CachePolicy.DISABLED)
                        .diskCachePolicy(CachePolicy.ENABLED)
                        .build()
                    // Catching each load here means one failed image does not make awaitAll throw
                    // and cancel the remaining loads.
                    runCatching {
                        loader.execute(request)
                    }
                }
            }.awaitAll()
        }
    }

    private companion object {
        /** Maximum number of card images warmed per refresh. */
        const val LOOKAHEAD_CAP = 40
    }
}
