/*
 * Collects solved words in a persisted box and submits them as an on-chain check-in once every
 * check passes. onWordSolved stores a word through remember and launches trySend on an IO scope.
 * trySend serializes sends with a mutex and turns errors into Failed outcomes. Every box edit goes
 * through update, which caps the list at BoxSize and republishes the count to collected.
 */
package io.evnonix.app.stake

import io.evnonix.core.chain.SprintStatus
import io.evnonix.core.chain.StakePlan
import io.evnonix.core.chain.Wallet
import io.evnonix.core.chain.toCheckInWord
import io.evnonix.core.data.preferences.GamePreferences
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Remembers which words you solved so they can go on-chain as your daily check-in.
 *
 * Solved words are collected in a box and sent only when the sprint is active,
 * enough words are collected and the lesson window is open.
 */
@Singleton
class LessonCheckIn internal constructor(
    private val box: WordBox,
    private val wallet: Wallet,
    private val chain: StakeChain,
    private val dailyGoal: () -> Int,
    private val nowSec: () -> Long,
) {
    /**
     * The goal is read from preferences on every call, and time is wall-clock seconds.
     */
    @Inject constructor(
        box: WordBox,
        wallet: Wallet,
        chain: StakeChain,
        preferences: GamePreferences,
    ) : this(
        box, wallet, chain,
        dailyGoal = { preferences.dailyWordGoal.value },
        nowSec = { System.currentTimeMillis() / 1000 },
    )

    private companion object {
        // Caps the stored list; BoxSize / 8, which is 3, is the floor checked before any chain
        // call.
        const val BoxSize = 24

        /** Words older than this stop counting toward the check-in. */
        const val DemoMaxAgeSec = 600L          // 10 minutes
        // Example: a Demo word stored at 1000 is pruned by a send at 1601, since 601 exceeds 600.
        const val MonthMaxAgeSec = 129_600L     // 36 hours
    }

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope's other sends.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val sending = Mutex()

    /** Edits to the box are read-modify-write; serializing them keeps the count honest. */
    private val lock = Any()

    /** How many words are currently in the box. */
    private val _collected = MutableStateFlow(box.load().size)
    /**
     * Starts from the persisted box size, so the count survives a restart.
     */
    val collected: StateFlow<Int> = _collected.asStateFlow()

    /** How many words each successful check-in carried. */
    private val _sent = MutableSharedFlow<Int>(extraBufferCapacity = 1)
    val sent: SharedFlow<Int> = _sent.asSharedFlow()

    fun onWordSolved(word: String) {
        // A send is launched only for a word that was actually stored, and its outcome is
        // discarded.
        if (remember(word)) scope.launch { trySend() }
    }

    /** Quiet and synchronous: stores the word without sending anything. */
    fun remember(word: String): Boolean {
        val clean = toCheckInWord(word) ?: return false

        // Matching ignores case, so solving a word again moves it to the newest end with a fresh
        // timestamp instead of duplicating it.
        update { words ->
            words.filterNot { it.word.equals(clean, ignoreCase = true) } + SolvedWord(clean, nowSec())
        }
        return true
    }

    /** Drop every collected word. */
    fun clear() = update { emptyList() }

    /**
     * The mutex keeps two launched sends from submitting the same words. Cancellation is rethrown
     * so it propagates. Any other exception becomes Failed and leaves the box untouched, because
     * removal happens only after checkIn returns.
     */
    suspend fun trySend(): CheckInOutcome = sending.withLock {
        try {
            send()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            CheckInOutcome.Failed(e)
        }
    }

    private suspend fun send(): CheckInOutcome {
        val owner = wallet.address.value ?: return CheckInOutcome.NotStaked
        // Below the minimum there is nothing to submit; keep quiet.
        if (box.load().size < BoxSize / 8) return CheckInOutcome.NeedMore(box.load().size, BoxSize / 8)
        val sprint = chain.sprint(owner) ?: return CheckInOutcome.NotStaked
        val now = nowSec()
        // Sprints can expire without a claim. Never treat that memory as
        // today's check-in on the way into the next sprint.
        if (sprint.status != SprintStatus.Active || sprint.endsAt <= now) return CheckInOutcome.NotStaked

        // Prune words older than the plan's age limit before counting.
        val maxAge = if (sprint.plan == StakePlan.Demo) DemoMaxAgeSec else MonthMaxAgeSec
        update { words -> words.filter { now - it.atSec <= maxAge } }
        val storedWords = box.load()
        // Example: a non-Demo plan with a goal of 20 needs 12 words, and with a goal of 1 it needs
        // 3.
        val needed = wordsNeeded(sprint.plan, dailyGoal())
        if (storedWords.size < needed) return CheckInOutcome.NeedMore(storedWords.size, needed)
        // Words are pruned and counted first, so Waiting is returned only once enough words are
        // ready.
        if (!windowOpen(sprint, now)) return CheckInOutcome.Waiting(sprint.opensAt)
        val key = wallet.key() ?: return CheckInOutcome.NotStaked

        // Send at most the 12 newest words.
        val batch = storedWords.takeLast(12)
        chain.checkIn(key, sprint.plan, batch.map { it.word })

        // Only the sent words are removed, so words remembered while checkIn ran stay for the next
        // send.
        update { it - batch.toSet() }
        // tryEmit never suspends here, and a count that no collector takes is lost.
        _sent.tryEmit(batch.size)
        return CheckInOutcome.Sent(batch.size)
    }

    /** Every edit goes read-modify-write through one lock so appends and resets never tear. */
    private fun update(change: (List<SolvedWord>) -> List<SolvedWord>) {
        synchronized(lock) {
            // The block never suspends, so a plain monitor also works when send calls update on
            // the IO scope.
            val words = change(box.load()).takeLast(BoxSize)
            box.save(words)
            _collected.value = words.size
        }
    }
}
