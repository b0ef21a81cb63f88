/*
 * Wraps a GnoClient for one realm package path. Reads evaluate a realm expression and parse the
 * returned JSON text into PoolInfo or SprintInfo. Writes build a GnoCall or GnoTransfer, which
 * client.send signs with the given key and answers with a receipt. Parsing goes through the text
 * and number helpers, so a missing field or a non-integer value throws instead of defaulting.
 * transfer and transferFee share transferOf, so both validate inputs the same way before any
 * network call.
 */
package io.evnonix.core.chain

import java.io.IOException
import java.security.NoSuchAlgorithmException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * A wallet calling the Bivr learning realm on Gno through [GnoClient]. Reads evaluate realm
 * functions; writes are signed calls, and [transfer] moves GNOT.
 */
class BivrRealm(private val client: GnoClient, val pkgPath: String) {

  /** The realm's pools. */
  suspend fun pools(): List<PoolInfo> =
    Json.parseToJsonElement(client.evalString(pkgPath, "Pools()"))
      .jsonArray.map { pool(it.jsonObject) }

  /** The account's sprint on this realm, or null when the realm returns none. */
  suspend fun sprint(address: String): SprintInfo? {
    // Only letters and digits pass, so the address sits inside the quoted literal of the evaluated
    // expression without any quote or other punctuation.
    require(address.all { it.isLetterOrDigit() }) { "not an address" }
    val json = Json.parseToJsonElement(client.evalString(pkgPath, """Sprint("$address")"""))
    // A JSON null means the realm has no sprint for the account; any other non-object throws from
    // jsonObject.
    return if (json is JsonNull) null else sprint(json.jsonObject)
  }

  /** The account's GNOT balance in ugnot. */
  suspend fun balanceUgnot(address: String): Long = client.balanceUgnot(address)

  /**
   * Commit [stakeUgnot] and enroll in [plan]: the ugnot is sent with the call and the plan id is
   * the argument.
   */
  suspend fun join(key: GnoKey, plan: StakePlan, stakeUgnot: Long): GnoReceipt =
    client.send(key, GnoCall(pkgPath, "Join", listOf(plan.id), stakeUgnot))

  /** Record today's effort: the words (see [toCheckInWord]) are joined by "," into one argument. */
  suspend fun checkIn(key: GnoKey, words: List<String>): GnoReceipt =
    client.send(key, GnoCall(pkgPath, "CheckIn", listOf(words.joinToString(","))))

  /** Leave the sprint. */
  suspend fun quit(key: GnoKey): GnoReceipt = client.send(key, GnoCall(pkgPath, "Quit"))

  /** Claim the sprint's payout. */
  suspend fun claim(key: GnoKey): GnoReceipt = client.send(key, GnoCall(pkgPath, "Claim"))

  /** Send [ugnot] to the address [to]. */
  suspend fun transfer(key: GnoKey, to: String, ugnot: Long): GnoReceipt =
    client.send(key, transferOf(to, ugnot))

  /** The fee [transfer] would pay, without sending. */
  @Throws(GnoError.Network::class, GnoError.NotEnoughCoins::class, IOException::class, NoSuchAlgorithmException::class)
  suspend fun transferFee(key: GnoKey, to: String, ugnot: Long): Long =
    client.estimateFee(key, transferOf(to, ugnot))

  private fun transferOf(to: String, ugnot: Long): GnoTransfer {
    // These checks throw IllegalArgumentException before anything reaches the client, for example
    // for an amount of 0.
    require(isGnoAddress(to)) { "not an address" }
    require(ugnot > 0) { "nothing to send" }
    return GnoTransfer(to, ugnot)
  }

  /** Calls the realm's Sync for [plan]. */
  suspend fun sync(key: GnoKey, plan: StakePlan): GnoReceipt =
    client.send(key, GnoCall(pkgPath, "Sync", listOf(plan.id)))

  /**
   * The times are seconds from the length, cooldown and window fields; basis-point and count
   * fields are narrowed to Int.
   */
  private fun pool(j: JsonObject) = PoolInfo(
    plan = StakePlan.of(j.text("id")),
    lengthSec = j.number("length"),
    cooldownSec = j.number("cooldown"),
    windowSec = j.number("window"),
    minStake = j.number("minStake"),
    maxStake = j.number("maxStake"),
    penaltyBps = j.number("penaltyBps").toInt(),
    floorBps = j.number("floorBps").toInt(),
    quitFeeBps = j.number("quitFeeBps").toInt(),
    bonusFeeBps = j.number("bonusFeeBps").toInt(),
    staked = j.number("staked"),
    lost = j.number("lost"),
    active = j.number("active").toInt(),
    finished = j.number("finished").toInt(),
  )

  /**
   * status must match a SprintStatus name exactly or valueOf throws. claimed is true only for the
   * text "true" in any letter case. log, done and record are optional and give empty collections
   * or null when absent or of another JSON type.
   */
  private fun sprint(j: JsonObject) = SprintInfo(
    plan = StakePlan.of(j.text("plan")),
    status = SprintStatus.valueOf(j.text("status")),
    claimed = j.text("claimed").toBoolean(),
    stake = j.number("stake"),
    left = j.number("left"),
    bonus = j.number("bonus"),
    claimable = j.number("claimable"),
    payout = j.number("payout"),
    startedAt = j.number("startedAt"),
    endsAt = j.number("endsAt"),
    opensAt = j.number("opensAt"),
    missAt = j.number("missAt"),
    checkIns = j.number("checkIns").toInt(),
    misses = j.number("misses").toInt(),
    log = (j["log"] as? JsonArray).orEmpty().map {
      val o = it.jsonObject
      // Each entry must have at and words fields; words is split on a comma followed by a space.
      CheckInEntry(o.number("at"), o.text("words").split(", "))
    },
    done = (j["done"] as? JsonArray).orEmpty().map { it.jsonPrimitive.content.toInt() }.toSet(),
    record = (j["record"] as? JsonObject)?.let { record(it) },
  )

  private fun record(j: JsonObject) = LearnerRecord(
    sprints = j.number("sprints").toInt(),
    finished = j.number("finished").toInt(),
    checkIns = j.number("checkIns").toInt(),
    words = j.number("words").toInt(),
    streak = j.number("streak").toInt(),
    best = j.number("best").toInt(),
  )

  /**
   * getValue throws when the field is missing, and content gives the primitive's text whether it
   * was quoted or not.
   */
  private fun JsonObject.text(name: String): String =
    getValue(name).jsonPrimitive.content

  /**
   * A number sent as a JSON string, such as "1000000", still parses; decimals or non-numbers throw
   * NumberFormatException.
   */
  private fun JsonObject.number(name: String): Long = text(name).toLong()
}
