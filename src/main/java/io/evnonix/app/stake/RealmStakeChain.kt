/*
 * Forwards reads and transfers to the realm in a single call each, while join, checkIn, quit and
 * claim run through synced, which alone retries after syncing a behind pool.
 */
package io.evnonix.app.stake

import io.evnonix.core.chain.BivrRealm
import io.evnonix.core.chain.GnoError
import io.evnonix.core.chain.GnoKey
import io.evnonix.core.chain.PoolInfo
import io.evnonix.core.chain.SprintInfo
import io.evnonix.core.chain.StakePlan
import java.io.IOException
import java.security.NoSuchAlgorithmException
import javax.inject.Inject

/**
 * The Gno realm stake calls behind an asynchronous seam.
 *
 * A stake call the realm rejects with [BehindMarker] is retried after syncing the pool the
 * rejection names as behind (or the requested plan when none is named), up to [MaxSyncs]
 * times, then attempted one last time.
 */
class RealmStakeChain @Inject constructor(private val realm: BivrRealm) : StakeChain {

    override suspend fun pools(): List<PoolInfo> = realm.pools()

    override suspend fun balance(address: String): Long = realm.balanceUgnot(address)

    override suspend fun transfer(key: GnoKey, to: String, ugnot: Long) {
        realm.transfer(key, to, ugnot)
    }

    @Throws(GnoError.Network::class, GnoError.NotEnoughCoins::class, IOException::class, NoSuchAlgorithmException::class)
    override suspend fun transferFee(key: GnoKey, to: String, ugnot: Long): Long =
        realm.transferFee(key, to, ugnot)

    override suspend fun sprint(address: String): SprintInfo? = realm.sprint(address)

    override suspend fun join(key: GnoKey, plan: StakePlan, stakeUgnot: Long) =
        synced(key, plan) { realm.join(key, plan, stakeUgnot) }

    override suspend fun checkIn(key: GnoKey, plan: StakePlan, words: List<String>) =
        synced(key, plan) { realm.checkIn(key, words) }

    override suspend fun quit(key: GnoKey, plan: StakePlan) =
        synced(key, plan) { realm.quit(key) }

    override suspend fun claim(key: GnoKey, plan: StakePlan) =
        synced(key, plan) { realm.claim(key) }

    /**
     * Since repeat is inline, return leaves synced itself. Ten behind rejections give ten syncs,
     * then the final unguarded call, whose failure reaches the caller.
     */
    private suspend fun synced(key: GnoKey, plan: StakePlan, call: suspend () -> Unit) {
        repeat(MaxSyncs) {
            try {
                call()
                return
            } catch (rejected: GnoError.Rejected) {
                // Other rejections, and errors that are not Rejected, propagate at once without a
                // sync.
                if (!rejected.reason.contains(BehindMarker)) throw rejected
                // Plans are checked in declaration order and the first matching id wins, so a
                // reason naming another pool syncs that pool instead of plan.
                val behind = StakePlan.entries.firstOrNull { rejected.reason.contains("pool ${it.id} is behind") }
                // A failing sync escapes the catch and ends the loop.
                realm.sync(key, behind ?: plan)
            }
        }
        call()
    }

    private companion object {
        const val MaxSyncs = 10
        const val BehindMarker = "call Sync first"
    }
}
