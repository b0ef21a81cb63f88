/*
 * Every call suspends, so callers need a coroutine. Writes take a GnoKey to sign, and most also
 * take the StakePlan they act on. Amounts are Long ugnot. transferFee takes transfer's arguments
 * but returns a Long.
 */
package io.evnonix.app.stake

import io.evnonix.core.chain.GnoError
import io.evnonix.core.chain.GnoKey
import io.evnonix.core.chain.PoolInfo
import io.evnonix.core.chain.SprintInfo
import io.evnonix.core.chain.StakePlan
import java.io.IOException
import java.security.NoSuchAlgorithmException

/**
 * Gno chain operations for staking: read the balance, pools and sprint, and sign/broadcast the
 * on-chain actions.
 */
interface StakeChain {
    suspend fun balance(address: String): Long
    suspend fun pools(): List<PoolInfo>
    suspend fun sprint(address: String): SprintInfo?
    suspend fun transfer(key: GnoKey, to: String, ugnot: Long)
    @Throws(
        GnoError.Network::class,
        GnoError.NotEnoughCoins::class,
        IOException::class,
        NoSuchAlgorithmException::class,
    )
    suspend fun transferFee(key: GnoKey, to: String, ugnot: Long): Long
    suspend fun join(key: GnoKey, plan: StakePlan, stakeUgnot: Long)
    suspend fun checkIn(key: GnoKey, plan: StakePlan, words: List<String>)
    suspend fun quit(key: GnoKey, plan: StakePlan)
    suspend fun claim(key: GnoKey, plan: StakePlan)
}
