/*
 * Runs StakeViewModel as the app's Hilt graph builds it, on GnoChainStandIn, with
 * AndroidKeyStoreStandIn as the keystore. setUp builds a retained component and then an activity
 * component for Host, so that HiltViewModelFactory can make the view model. Every emitted
 * StakeEvent is recorded into events. Each action is followed by settled, which idles the main
 * looper until the state is neither busy nor loading and meets the test's condition. Chain-side
 * effects are checked through a separate RealmStakeChain and through balances.
 */
package io.evnonix.app.stake

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import dagger.hilt.EntryPoints
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint as RetainedBuilderEntryPoint
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.hilt.internal.GeneratedComponentManager
import io.evnonix.app.BivrApplication
import io.evnonix.core.chain.ChainModule
import io.evnonix.core.chain.DeviceWallet
import io.evnonix.core.chain.GnoKey
import io.evnonix.core.chain.SprintInfo
import io.evnonix.core.chain.SprintStatus
import io.evnonix.core.chain.StakePlan
import io.evnonix.stubs.keystore.AndroidKeyStoreStandIn
import io.evnonix.testing.GnoChainStandIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The stake jobs through StakeViewModel as the app's Hilt graph builds it, over the gnochain stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BivrApplication::class)
class StakeViewModelTest {
    /** Stands in for MainActivity: hands Hilt's view-model factory an activity component of the app. */
    class Host : ComponentActivity(), GeneratedComponentManager<Any> {
        /**
         * setUp assigns this before the view model is requested; the factory reads it through
         * generatedComponent.
         */
        lateinit var component: Any
        override fun generatedComponent(): Any = component
    }

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val chain = RealmStakeChain(ChainModule.realm(ChainModule.client()))
    private val events = mutableListOf<StakeEvent>()
    private lateinit var host: Host
    private lateinit var vm: StakeViewModel

    @Before fun setUp() {
        GnoChainStandIn.start()
        AndroidKeyStoreStandIn.install()
        // setup() takes the activity through create, start and resume.
        host = Robolectric.buildActivity(Host::class.java).setup().get()
        // An empty SavedStateHandleHolder is enough to build the retained component, and the
        // activity component for the host is built from it.
        val retained = EntryPointAccessors.fromApplication(app, RetainedBuilderEntryPoint::class.java)
            .retainedComponentBuilder().savedStateHandleHolder(SavedStateHandleHolder(null)).build()
        host.component = EntryPoints.get(retained, ActivityComponentManager.ActivityComponentBuilderEntryPoint::class.java)
            .activityComponentBuilder().activity(host).build()
        // NewInstanceFactory is passed as the delegate factory the Hilt factory wraps.
        vm = ViewModelProvider(host, HiltViewModelFactory.createInternal(host, ViewModelProvider.NewInstanceFactory()))[StakeViewModel::class.java]
        // The collector runs in viewModelScope, so it ends when the store is cleared in tearDown.
        vm.viewModelScope.launch { vm.events.collect { events += it } }
        // Waits for the initial load, so each test starts from a settled state.
        settled()
    }

    /**
     * Clearing the store cancels viewModelScope and with it the events collector.
     */
    @After fun tearDown() = host.viewModelStore.clear()

    /** Runs the main looper until no action or load is running and [test] holds. */
    private fun settled(test: (StakeUiState) -> Boolean = { true }): StakeUiState {
        val end = System.currentTimeMillis() + 30_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val s = vm.state.value
            // Both the busy and the loading flags must be clear, so a condition that is met while
            // a load is still running does not return early.
            if (s.busy == null && !s.loading && test(s)) return s
            // The timeout message includes the state and the events seen so far.
            check(System.currentTimeMillis() < end) { "still waiting: $s, events $events" }
            Thread.sleep(10)
        }
    }

    /** Opts in, has the faucet give the new wallet [ugnot], picks the Demo plan and reloads. */
    private fun funded(ugnot: Long): String {
        vm.createWallet()
        val address = settled().address!!
        GnoChainStandIn.faucet(address, ugnot)
        vm.setPlan(StakePlan.Demo)
        vm.refresh()
        // refresh is asynchronous, so the wait lasts until the balance shows the faucet amount.
        settled { it.balance == ugnot }
        return address
    }

    private fun joined(stake: Long): SprintInfo {
        funded(5_000_000)
        // Joining requires the Joinable phase, which 5,000,000 ugnot reaches under the Demo plan.
        assertEquals(StakePhase.Joinable, vm.state.value.phase)
        vm.join(stake)
        // Waits for the Active phase and returns its sprint.
        return (settled { it.phase is StakePhase.Active }.phase as StakePhase.Active).sprint
    }

    @Test fun optInCreatesAWallet() {
        assertEquals(StakePhase.NoWallet, vm.state.value.phase)
        vm.createWallet()
        val s = settled()
        // The address shown is the key that a fresh DeviceWallet opens from storage.
        assertEquals(DeviceWallet(app).key()!!.address, s.address)
        // A new wallet has no coins, so the phase moves to NeedsCoins.
        assertEquals(StakePhase.NeedsCoins, s.phase)
    }

    @Test fun aPlanWhoseMinimumTheBalanceMissesAsksForCoins() {
        funded(5_000_000)
        assertEquals(StakePhase.Joinable, vm.state.value.phase)
        vm.setPlan(StakePlan.Month) // 5 GNOT minimum plus the gas reserve
        assertEquals(StakePhase.NeedsCoins, settled().phase)
    }

    @Test fun aFundedWalletJoinsAPoolAndSeesAnActiveSprint() {
        val sprint = joined(1_000_000)
        assertEquals(listOf(StakeEvent.Joined), events)
        assertEquals(StakePlan.Demo, sprint.plan)
        assertEquals(1_000_000L, sprint.stake)
    }

    /**
     * The words are timestamped with wall-clock seconds, and the body runs inside
     * GnoChainStandIn.onWallClock.
     */
    @Test fun checkInNowSendsTheCollectedWords(): Unit = GnoChainStandIn.onWallClock {
        joined(1_000_000)
        val box = PrefsWordBox(app)
        val now = System.currentTimeMillis() / 1000
        box.save(listOf(SolvedWord("river", now), SolvedWord("cloud", now)))
        vm.checkInNow() // two words are too few: nothing goes out, and that is no error
        assertNull(settled().error)
        assertFalse(StakeEvent.CheckedIn in events)
        box.save(box.load() + SolvedWord("stone", now))
        // Three words are enough, so this check-in goes out.
        vm.checkInNow()
        settled { StakeEvent.CheckedIn in events }
        val sprint = runBlocking { chain.sprint(vm.state.value.address!!) }!!
        assertEquals(listOf("river", "cloud", "stone"), sprint.log.single().words)
        // The box is emptied once the words are sent.
        assertEquals(emptyList<SolvedWord>(), box.load())
    }

    @Test fun quitReturnsTheStakeLessTheFee() {
        joined(2_000_000)
        val before = vm.state.value.balance
        vm.quit()
        val after = settled { it.phase == StakePhase.Joinable }
        assertEquals(StakeEvent.Quit(1_700_000), events.last()) // 15 % of the 2 GNOT left
        // The balance gain falls within 1,000 ugnot below 1,700,000, the room left for the quit
        // call's fee.
        assertTrue("${after.balance - before}", after.balance - before in 1_700_000L - 1_000 until 1_700_000L)
    }

    @Test fun aFinishedSprintIsClaimedAndItsResultShownOnce() {
        joined(1_000_000)
        // The same key the view model created, so the check-ins below go to its sprint.
        val key = DeviceWallet(app).key()!!
        runBlocking {
            // Nine check-ins, one per 60 s unit, made straight on the chain without the view
            // model.
            repeat(9) {
                GnoChainStandIn.advance(60) // a demo unit
                chain.checkIn(key, StakePlan.Demo, listOf("sun", "sea", "sky"))
            }
        }
        GnoChainStandIn.advance(60)
        // The view model only sees the finished sprint after a refresh.
        vm.refresh()
        val shown = settled { it.result != null }
        assertEquals(SprintStatus.Finished, shown.result!!.sprint.status)
        assertTrue(shown.phase is StakePhase.Claimable)
        vm.claim()
        settled { it.result?.sprint?.claimed == true }
        // The claimed event carries the claimable amount shown before the claim.
        assertEquals(StakeEvent.Claimed(shown.result!!.sprint.claimable), events.last())
        vm.dismissResult()
        vm.refresh()
        // Once dismissed, the result does not come back on the next refresh.
        assertNull(settled().result)
    }

    @Test fun sendMovesCoinsAndABadAddressIsRefused() {
        funded(1_000_000)
        val to = GnoKey.generate().address
        vm.withdraw(to, 250_000)
        val left = settled { StakeEvent.Sent(250_000) in events }.balance
        assertEquals(250_000L, runBlocking { chain.balance(to) })
        // A changed last character makes the address invalid, so the send is refused.
        vm.withdraw(to.dropLast(1) + if (to.last() == 'q') 'p' else 'q', 1)
        // The refused send leaves the balance unchanged and emits no Sent event.
        assertEquals(left, settled().balance)
        assertEquals(1, events.count { it is StakeEvent.Sent })
        vm.withdraw(to, null) // everything but the fee and a small cushion
        // Waits for a second event, which is the full send.
        val all = settled { events.size == 2 }
        // The recipient holds the sum of both sends.
        assertEquals(250_000L + (events.last() as StakeEvent.Sent).amount, runBlocking { chain.balance(to) })
        // After the full send, between 1 and 2,000 ugnot remain.
        assertTrue("${all.balance}", all.balance in 1L..2_000L)
    }
}
