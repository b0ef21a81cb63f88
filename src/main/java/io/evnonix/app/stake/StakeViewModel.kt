/*
 * Keeps one screen state for the staking flow and feeds it from three sources: local flows for the
 * lesson, the daily word goal and the gate flag, chain reads in load, and user actions run through
 * act. Every chain action and every sent check-in ends in refresh, which cancels any load in
 * flight and starts a new one, so the newest load writes the state. Only one action runs at a
 * time, tracked by busy. One-off outcomes go out on events, while errors stay in the state until
 * an action starts or a load succeeds.
 */
package io.evnonix.app.stake

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import io.evnonix.core.analytics.AnalyticsLogger
import io.evnonix.core.chain.GnoError
import io.evnonix.core.chain.GnoKey
import io.evnonix.core.chain.SprintInfo
import io.evnonix.core.chain.SprintStatus
import io.evnonix.core.chain.StakePlan
import io.evnonix.core.chain.Wallet
import io.evnonix.core.data.preferences.GamePreferences
import io.evnonix.core.data.repository.MiniGameProgressRepository
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Holds the wallet, the sprint, and the lesson check-in state. */
@HiltViewModel
class StakeViewModel
@Inject
constructor(
    private val chain: StakeChain,
    private val wallet: Wallet,
    private val lesson: LessonCheckIn,
    private val preferences: GamePreferences,
    private val progress: MiniGameProgressRepository,
    private val analytics: AnalyticsLogger,
) : ViewModel() {

    // The first phase depends only on whether an address is already known. The plan is rebuilt
    // from the id stored in preferences.
    private val _state =
        MutableStateFlow(
            StakeUiState(
                phase =
                    if (wallet.address.value == null) StakePhase.NoWallet else StakePhase.Loading,
                address = wallet.address.value,
                plan = StakePlan.of(preferences.stakePlan()),
            )
        )
    val state: StateFlow<StakeUiState> = _state.asStateFlow()

    // Without replay, an event emitted while nobody collects is not kept. The buffer of 4 lets
    // tryEmit hand events to slow collectors without suspending.
    private val _events = MutableSharedFlow<StakeEvent>(extraBufferCapacity = 4)
    val events: SharedFlow<StakeEvent> = _events.asSharedFlow()

    // Holds the running load, so that refresh can cancel it before starting the next one.
    private var loadJob: Job? = null

    init {
        // Local facts are mirrored into the state as they change.
        viewModelScope.launch {
            lesson.collected.collect { count ->
                _state.update { it.copy(collected = count) }
            }
        }
        viewModelScope.launch {
            // A new daily goal changes the words needed, so only that field is recomputed.
            preferences.dailyWordGoal.collect { _state.update { it.withWordsNeeded() } }
        }
        viewModelScope.launch {
            preferences.stakeGateSkipped.collect { skipped ->
                _state.update { it.copy(gateSkipped = skipped) }
            }
        }
        // A sent lesson check-in is announced and the chain state reloaded.
        viewModelScope.launch {
            // The event goes out before the reload starts, so the screen can react even if the
            // load later fails.
            lesson.sent.collect {
                _events.tryEmit(StakeEvent.CheckedIn)
                refresh()
            }
        }
        // Runs even with no wallet: pools are still fetched, with the balance taken as 0 and no
        // sprint.
        refresh()
    }

    /** Reloads the pools and this wallet's sprint, cancelling a load still running. */
    fun refresh() {
        // Cancelling keeps an older, slower load from overwriting the state after a newer one.
        // load rethrows the cancellation instead of reporting it as an error.
        loadJob?.cancel()
        loadJob = viewModelScope.launch { load() }
    }

    /** Retries a check-in that was recorded but not yet on chain. */
    fun sendPendingLesson() {
        viewModelScope.launch { lesson.trySend() }
    }

    // --- Wallet ----------------------------------------------------------------------

    fun createWallet() {
        // If creating the wallet throws, the method returns with the state unchanged and shows no
        // error.
        val key = runCatching { wallet.create() }.getOrNull() ?: return
        analytics.logEvent("wallet_created")
        _state.update {
            it.copy(
                phase = StakePhase.Loading,
                address = key.address,
                error = null,
            )
        }
        refresh()
    }

    fun setPlan(plan: StakePlan) {
        preferences.setStakePlan(plan.id)
        // Without a sprint, wordsNeeded follows the selected plan, so it is recomputed here.
        _state.update { it.copy(plan = plan, error = null).withWordsNeeded() }
        // The phase depends on the plan's minimum stake, so it is recomputed by a new load.
        refresh()
    }

    fun skipGate() {
        preferences.setStakeGateSkipped(true)
    }

    // --- Acting ----------------------------------------------------------------------

    fun join(stakeUgnot: Long) {
        // The plan is read when the user taps, so a later setPlan cannot change which plan is
        // joined.
        val plan = _state.value.plan
        act(StakeAction.Joining) {
            chain.join(it, plan, stakeUgnot)
            lesson.clear()
            preferences.setStakeGateSkipped(false)
            analytics.logEvent("stake_joined", mapOf("plan" to plan.id, "ugnot" to stakeUgnot))
            StakeEvent.Joined
        }
    }

    /** Sends the pending lesson check-in now. */
    fun checkInNow() {
        // Uses the same single-action guard as act, but needs no wallet key.
        if (_state.value.busy != null) return
        _state.update { it.copy(busy = StakeAction.CheckingIn, error = null) }
        viewModelScope.launch {
            val outcome = lesson.trySend()
            _state.update {
                it.copy(
                    busy = null,
                    error = (outcome as? CheckInOutcome.Failed)?.error?.describe(),
                )
            }
            refresh()
        }
    }

    fun quit() {
        val sprint = _state.value.sprint ?: return
        // The amount returned is computed from the state before quitting. For example, with 500_000
        // left and a quitFee of 50_000, the Quit event carries 450_000.
        val returned = sprint.left - quitFee(sprint, _state.value.pool)
        act(StakeAction.Quitting) {
            chain.quit(it, sprint.plan)
            analytics.logEvent("stake_quit")
            StakeEvent.Quit(returned)
        }
    }

    fun claim() {
        // A shown result whose sprint still waits for claim wins over the current sprint.
        // Otherwise the current sprint is claimed.
        val sprint = _state.value.result?.sprint?.takeIf { it.waitsForClaim } ?: _state.value.sprint
        if (sprint == null) return
        act(StakeAction.Claiming) {
            chain.claim(it, sprint.plan)
            analytics.logEvent("stake_claimed")
            // Mark the shown result as claimed without waiting for a refresh.
            _state.update { st ->
                st.copy(
                    result =
                        st.result?.copy(
                            sprint = st.result.sprint.copy(claimed = true, left = sprint.claimable)
                        )
                )
            }
            // The amount comes from the sprint chosen before the call, not from a reloaded one.
            StakeEvent.Claimed(sprint.claimable)
        }
    }

    fun withdraw(to: String, ugnot: Long?) {
        val balance = _state.value.balance
        act(StakeAction.Sending) {
            // Without an amount, send everything minus the estimated fee and a small cushion.
            val amount =
                ugnot
                    ?: (balance - chain.transferFee(it, to, (balance / 2).coerceAtLeast(1)) -
                        SendCushionUgnot)
            // act catches this and maps it to StakeError.NotEnoughCoins.
            if (amount <= 0) throw GnoError.NotEnoughCoins()
            chain.transfer(it, to, amount)
            analytics.logEvent("wallet_sent")
            StakeEvent.Sent(amount)
        }
    }

    /** Acknowledges the end-of-sprint screen so it is not shown again. */
    fun dismissResult() {
        // Stores the sprint start so that resultFor skips this sprint on later loads.
        _state.value.result?.let { preferences.setSeenResult(it.sprint.startedAt) }
        _state.update { it.copy(result = null) }
    }

    /** Clears the error shown on the screen. */
    fun dismissError() {
        _state.update { it.copy(error = null) }
    }

    // --- Plumbing --------------------------------------------------------------------

    private fun act(action: StakeAction, block: suspend (GnoKey) -> StakeEvent) {
        // While another action is busy, or when there is no wallet key, the request is dropped
        // without any feedback.
        if (_state.value.busy != null) return
        val key = wallet.key() ?: return
        _state.update { it.copy(busy = action, error = null) }
        viewModelScope.launch {
            try {
                val event = block(key)
                _state.update { it.copy(busy = null) }
                _events.tryEmit(event)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(busy = null, error = e.describe()) }
            }
            // Runs after both success and failure, so the balance and sprint match the chain
            // again.
            refresh()
        }
    }

    private suspend fun load() {
        val address = wallet.address.value
        _state.update { it.copy(loading = true) }
        try {
            // The three reads run in parallel inside coroutineScope. If one fails, the others are
            // cancelled and the exception reaches the catch below.
            val (pools, balance, sprint) =
                coroutineScope {
                    val pools = async { chain.pools() }
                    val balance = async { address?.let { chain.balance(it) } ?: 0L }
                    val sprint = async { address?.let { chain.sprint(it) } }
                    Triple(pools.await(), balance.await(), sprint.await())
                }
            val result = resultFor(sprint)
            _state.update { st ->
                val min = pools.firstOrNull { it.plan == st.plan }?.minStake ?: DefaultMinStake
                st.copy(
                        loading = false,
                        phase = stakePhase(address != null, balance, sprint, min),
                        address = address,
                        balance = balance,
                        pools = pools,
                        result = result ?: st.result,
                        error =
                            when (st.error) {
                                // A successful load clears a previous network error.
                                StakeError.Network -> null
                                else -> st.error
                            },
                    )
                    .withWordsNeeded()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            _state.update {
                it.copy(
                    loading = false,
                    error = e.describe(),
                    phase = if (it.phase == StakePhase.Loading) StakePhase.Offline else it.phase,
                )
            }
        }
    }

    /** The result of a finished sprint, unless it was already seen. */
    private suspend fun resultFor(sprint: SprintInfo?): SprintResult? {
        if (sprint == null || sprint.status != SprintStatus.Finished) return null
        // A finished sprint counts as seen when its startedAt equals the stored value set by
        // dismissResult.
        if (sprint.startedAt == preferences.seenResult.value) return null
        // If reading progress fails, the result still shows, with 0 words learned.
        val learned = runCatching { progress.learnedWords().size }.getOrDefault(0)
        return SprintResult(sprint, learned)
    }

    // A running sprint's plan takes priority over the selected plan.
    private fun StakeUiState.withWordsNeeded() =
        copy(
            wordsNeeded =
                io.evnonix.app.stake.wordsNeeded(
                    (sprint?.plan ?: plan),
                    preferences.dailyWordGoal.value,
                )
        )

    // Only the two GnoError kinds are told apart. Every other failure is shown as a network error.
    private fun Throwable.describe(): StakeError =
        when (this) {
            is GnoError.NotEnoughCoins -> StakeError.NotEnoughCoins
            is GnoError.Rejected -> StakeError.Refused(reason)
            else -> StakeError.Network
        }

    private companion object {
        /** Minimum stake assumed when no pool for the plan is known. */
        const val DefaultMinStake = 100_000L
        /** Kept back from a send-all, to pay the gas of the send. */
        const val SendCushionUgnot = 1_000L
    }
}
