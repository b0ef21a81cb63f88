/*
 * Runs the stake contract calls through RealmStakeChain over the realm from ChainModule, against
 * GnoChainStandIn and with the Android keystore replaced by AndroidKeyStoreStandIn. Tests fund
 * fresh keys from the faucet and move chain time with GnoChainStandIn.advance. They then check
 * balances, sprint status and the errors thrown. One test calls the realm directly to show the
 * refusal that RealmStakeChain handles by syncing and retrying.
 */
package io.evnonix.app.stake

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import io.evnonix.core.chain.ChainModule
import io.evnonix.core.chain.DeviceWallet
import io.evnonix.core.chain.GnoError
import io.evnonix.core.chain.GnoKey
import io.evnonix.core.chain.SprintStatus
import io.evnonix.core.chain.StakePlan
import io.evnonix.stubs.keystore.AndroidKeyStoreStandIn
import io.evnonix.testing.GnoChainStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The stake calls against the gnochain stand-in, through RealmStakeChain as StakeModule binds it. */
@RunWith(RobolectricTestRunner::class)
class StakeChainTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val realm = ChainModule.realm(ChainModule.client())
    /**
     * The realm is also kept on its own, because the last test calls it without the wrapper.
     */
    private val chain: StakeChain = RealmStakeChain(realm)

    @Before fun setUp() {
        GnoChainStandIn.start()
        AndroidKeyStoreStandIn.install()
    }

    /**
     * A newly generated key whose account holds exactly ugnot.
     */
    private fun funded(ugnot: Long) = GnoKey.generate().also { GnoChainStandIn.faucet(it.address, ugnot) }

    /**
     * Runs the suspend call to completion inside assertThrows and returns the thrown exception, so
     * its fields can be checked.
     */
    private fun <T> fails(type: Class<out Throwable>, call: suspend () -> T) = assertThrows(type) { runBlocking { call() } }

    @Test fun joinCheckInAndClaimAFinishedDemoSprint(): Unit = runBlocking {
        val wallet = DeviceWallet(context)
        val key = wallet.create()
        assertEquals(key.address, DeviceWallet(context).key()?.address) // sealed, stored and opened again
        GnoChainStandIn.faucet(key.address, 5_000_000)
        chain.join(key, StakePlan.Demo, 1_000_000)
        // An advance of 0 does not move the clock; its return value becomes the lesson's current
        // time.
        var now = GnoChainStandIn.advance(0)
        val lesson = LessonCheckIn(PrefsWordBox(context), wallet, chain, dailyGoal = { 8 }, nowSec = { now })
        listOf("Don’t stop!", "river", "!!!", "cloud").forEach { lesson.remember(it) }
        // Of the four inputs only three count; the one that is all punctuation is dropped.
        assertEquals(3, lesson.collected.value)
        assertEquals(CheckInOutcome.Sent(3), lesson.trySend())
        // The sent words are normalised: the curly apostrophe becomes a straight one and trailing
        // punctuation is removed.
        assertEquals(listOf("Don't stop", "river", "cloud"), chain.sprint(key.address)!!.log.single().words)
        // Nine more units after the first check-in make ten, which matches done = 1..10.
        repeat(9) {
            now = GnoChainStandIn.advance(60) // a demo unit: each check-in first syncs the pool
            chain.checkIn(key, StakePlan.Demo, listOf("sun", "sea", "sky"))
        }
        // One more unit moves the clock past the sprint's end.
        GnoChainStandIn.advance(60)
        val over = chain.sprint(key.address)!!
        assertEquals(SprintStatus.Finished, over.status)
        assertEquals((1..10).toSet(), over.done)
        assertEquals(0, over.misses)
        assertTrue(over.waitsForClaim)
        val before = chain.balance(key.address)
        chain.claim(key, StakePlan.Demo)
        val paid = chain.balance(key.address) - before
        // The payout may fall short of claimable by less than 1,000 ugnot, the room left for the
        // claim's fee.
        assertTrue("$paid of ${over.claimable}", paid in over.claimable - 1_000 until over.claimable)
        assertTrue(chain.sprint(key.address)!!.claimed)
    }

    @Test fun quitPaysBackWhatIsLeftLessTheQuitFee(): Unit = runBlocking {
        val key = funded(5_000_000)
        chain.join(key, StakePlan.Demo, 2_000_000)
        val pool = chain.pools().single { it.plan == StakePlan.Demo }
        // 600 s, which is ten demo units of 60 s.
        assertEquals(600L, pool.lengthSec)
        // 300,000 is 15 % of the 2,000,000 stake.
        assertEquals(300_000L, quitFee(chain.sprint(key.address)!!, pool))
        val before = chain.balance(key.address)
        chain.quit(key, StakePlan.Demo)
        val back = chain.balance(key.address) - before
        // 2,000,000 - 300,000 = 1,700,000, less under 1,000 for the fee.
        assertTrue("$back", back in 1_700_000L - 1_000 until 1_700_000L)
        assertEquals(SprintStatus.Quit, chain.sprint(key.address)!!.status)
    }

    @Test fun aTransferCostsItsAmountAndTheQuotedFee(): Unit = runBlocking {
        val key = funded(1_000_000)
        val to = GnoKey.generate().address
        val fee = chain.transferFee(key, to, 250_000)
        chain.transfer(key, to, 250_000)
        assertTrue("$fee", fee > 0)
        // The sender pays the amount plus exactly the fee that was quoted before the transfer.
        assertEquals(1_000_000 - 250_000 - fee, chain.balance(key.address))
        assertEquals(250_000L, chain.balance(to))
        // Changing the address's last character makes it invalid, and the transfer is refused with
        // IllegalArgumentException.
        fails(IllegalArgumentException::class.java) { chain.transfer(key, to.dropLast(1) + if (to.last() == 'q') 'p' else 'q', 1) }
    }

    @Test fun tooFewCoinsIsNotEnoughCoinsAndCostsNothing(): Unit = runBlocking {
        val stranger = GnoKey.generate() // never funded: the node has no account for it
        val key = funded(1_000_000)
        fails(GnoError.NotEnoughCoins::class.java) { chain.transferFee(stranger, key.address, 1) }
        fails(GnoError.NotEnoughCoins::class.java) { chain.transfer(key, stranger.address, 2_000_000) }
        fails(GnoError.NotEnoughCoins::class.java) { chain.join(key, StakePlan.Demo, 2_000_000) }
        // None of the failed calls took fees or coins from either account.
        assertEquals(1_000_000L, chain.balance(key.address))
        assertEquals(0L, chain.balance(stranger.address))
    }

    @Test fun aPoolBehindIsSyncedAndTheCallRetried(): Unit = runBlocking {
        val key = funded(5_000_000)
        // Moving the clock one unit ahead leaves the Demo pool behind the chain time.
        GnoChainStandIn.advance(60)
        val refused = fails(GnoError.Rejected::class.java) { realm.join(key, StakePlan.Demo, 1_000_000) } as GnoError.Rejected
        assertTrue(refused.reason, "call Sync first" in refused.reason)
        // The same join through RealmStakeChain syncs the pool first and then succeeds.
        chain.join(key, StakePlan.Demo, 1_000_000)
        assertEquals(SprintStatus.Active, chain.sprint(key.address)!!.status)
    }
}
