/*
 * Speaks tm2 JSON-RPC 2.0 to one Gno node with HTTP POSTs: abci_query evaluates realm expressions
 * (vm/qeval), reads balances (bank/balances) and accounts (auth/accounts) and dry-runs
 * transactions (.app/simulate); broadcast_tx_commit sends them. A send reads the account's number
 * and sequence, dry-runs the message with a zero fee to learn its gas, and signs it with that gas
 * plus a margin and the fee the gas buys at a fixed price, so estimateFee returns exactly what send
 * would pay for the same message. Refusals carry the node's log; transport trouble is Network.
 */
package io.evnonix.core.chain

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.NoSuchAlgorithmException
import java.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put

/**
 * A Gno node at [rpcUrl] (e.g. "https://rpc.gno.land:443") on the chain [chainId], whose id goes
 * into every signature.
 */
class GnoClient(private val rpcUrl: String, private val chainId: String) {

    /** One send at a time, so two sends never sign with the same sequence. */
    private val sending = Mutex()

    /**
     * Evaluates [expr] in the package [pkgPath] and returns the content of the Go string it gives,
     * e.g. the JSON text a realm function returns.
     */
    @Throws(GnoError.Network::class, GnoError.Rejected::class)
    suspend fun evalString(pkgPath: String, expr: String): String {
        // The node answers a string as ("<Go-quoted text>" string).
        val result = String(query("vm/qeval", "$pkgPath.$expr".toByteArray(Charsets.UTF_8)).data, Charsets.UTF_8).trim()
        if (!result.startsWith("(\"") || !result.endsWith(StringTail)) {
            throw GnoError.Rejected("not a string: ${result.take(80)}")
        }
        return try {
            unquote(result.substring(2, result.length - StringTail.length))
        } catch (e: RuntimeException) {
            throw GnoError.Rejected("unreadable string from $expr")
        }
    }

    /** The account's ugnot; 0 for an address that never held coins. */
    @Throws(GnoError.Network::class, GnoError.Rejected::class)
    suspend fun balanceUgnot(address: String): Long {
        // Data is a JSON string of coins, such as "1000ugnot" or "5foo,1000ugnot", and "" for none.
        val data = query("bank/balances/$address").data
        if (data.isEmpty()) return 0
        val coins = (parse(String(data, Charsets.UTF_8)) as? JsonPrimitive)?.contentOrNull.orEmpty()
        return coins.split(',').firstNotNullOfOrNull { Coin.matchEntire(it.trim())?.groupValues?.get(1)?.toLongOrNull() } ?: 0
    }

    /** Signs [msg] with [key], broadcasts it and waits for its block. */
    @Throws(GnoError.Network::class, GnoError.NotEnoughCoins::class, GnoError.Rejected::class)
    suspend fun send(key: GnoKey, msg: GnoMsg): GnoReceipt = sending.withLock {
        withContext(Dispatchers.IO) {
            val account = account(key.address)
            val gas = gasWanted(key, msg, account)
            val tx = GnoTx.signed(key, msg, chainId, account.number, account.sequence, gas, feeFor(gas))
            val result = rpc("broadcast_tx_commit", buildJsonObject { put("tx", base64(tx)) })
            // check_tx refuses before a block (no fee taken); deliver_tx fails inside one.
            (result["check_tx"] as? JsonObject)?.let { throwIfRefused(it) }
            val deliver = result.obj("deliver_tx")
            throwIfRefused(deliver)
            GnoReceipt(hash = hex(result.text("hash").orEmpty()), height = result.long("height"), gasUsed = deliver.long("GasUsed"))
        }
    }

    /** The fee in ugnot that [send] would pay for [msg] now, from a dry run. */
    @Throws(
        GnoError.Network::class,
        GnoError.NotEnoughCoins::class,
        GnoError.Rejected::class,
        IOException::class,
        NoSuchAlgorithmException::class,
    )
    suspend fun estimateFee(key: GnoKey, msg: GnoMsg): Long = withContext(Dispatchers.IO) {
        feeFor(gasWanted(key, msg, account(key.address)))
    }

    private class Account(val number: Long, val sequence: Long)

    private suspend fun account(address: String): Account {
        val data = query("auth/accounts/$address").data
        val json = if (data.isEmpty()) JsonNull else parse(String(data, Charsets.UTF_8))
        // An unknown address answers null: it never held coins, so it cannot pay a fee.
        val fields = (json as? JsonObject)?.let { it["BaseAccount"] as? JsonObject ?: it } ?: throw GnoError.NotEnoughCoins()
        return Account(fields.long("account_number"), fields.long("sequence"))
    }

    /**
     * Dry-runs [msg] with a zero fee and [DryRunGas], and returns the gas it used plus
     * [GasMarginPercent], rounded up to a whole [GasStep]. A message that would fail throws here.
     */
    private suspend fun gasWanted(key: GnoKey, msg: GnoMsg, account: Account): Long {
        val tx = GnoTx.signed(key, msg, chainId, account.number, account.sequence, DryRunGas, 0)
        val run = Simulation.parse(query(".app/simulate", tx).value)
        run.errorType?.let { throw refusal(it, run.log) }
        return (run.gasUsed * GasMarginPercent / 100 / GasStep + 1) * GasStep
    }

    /** The fee for [gas]: one ugnot per [GasPerUgnot] gas, rounded up. */
    private fun feeFor(gas: Long): Long = (gas + GasPerUgnot - 1) / GasPerUgnot

    private class Answer(val data: ByteArray, val value: ByteArray)

    /** An abci_query; a set ResponseBase.Error throws. */
    private suspend fun query(path: String, data: ByteArray = ByteArray(0)): Answer {
        val params = buildJsonObject {
            put("path", path)
            put("data", base64(data))
        }
        val response = rpc("abci_query", params).obj("response")
        throwIfRefused(response)
        return Answer(response.obj("ResponseBase").bytes("Data"), response.bytes("Value"))
    }

    /** Throws the refusal in [result]'s ResponseBase, if it has one. */
    private fun throwIfRefused(result: JsonObject) {
        val base = result.obj("ResponseBase")
        val error = base["Error"]
        if (error == null || error is JsonNull) return
        // tm2 writes the error as {"@type": "/std.InsufficientFundsError", ...}.
        val type = (error as? JsonObject)?.text("@type") ?: (error as? JsonPrimitive)?.contentOrNull
        throw refusal(type.orEmpty(), base.text("Log").orEmpty())
    }

    /** Too few coins for the [type]s in [FundsErrors]; otherwise rejected with the node's log. */
    private fun refusal(type: String, log: String): GnoError =
        if (type in FundsErrors) GnoError.NotEnoughCoins()
        else GnoError.Rejected(log.trim().ifEmpty { type.ifEmpty { "refused" } })

    /** A JSON-RPC 2.0 call; anything but a result is a Network error. */
    private suspend fun rpc(method: String, params: JsonObject): JsonObject = withContext(Dispatchers.IO) {
        val request = buildJsonObject {
            put("jsonrpc", "2.0")
            put("id", 1)
            put("method", method)
            put("params", params)
        }
        val text = try {
            post(request.toString().toByteArray(Charsets.UTF_8))
        } catch (e: IOException) {
            throw GnoError.Network(e)
        }
        val reply = parse(text) as? JsonObject ?: throw malformed("JSON-RPC object")
        reply["error"]?.takeUnless { it is JsonNull }?.let { throw GnoError.Network(IOException("$method: $it")) }
        reply["result"] as? JsonObject ?: throw malformed("result")
    }

    private fun post(body: ByteArray): String {
        val connection = URL(rpcUrl).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = ConnectTimeoutMs
            connection.readTimeout = ReadTimeoutMs
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body) }
            val status = connection.responseCode
            if (status !in 200..299) throw IOException("HTTP $status from $rpcUrl")
            return connection.inputStream.use { String(it.readBytes(), Charsets.UTF_8) }
        } finally {
            connection.disconnect()
        }
    }

    private fun parse(text: String): JsonElement =
        try {
            Json.parseToJsonElement(text)
        } catch (e: IllegalArgumentException) {
            throw GnoError.Network(IOException("not JSON: ${text.take(80)}", e))
        }

    private fun JsonObject.obj(name: String): JsonObject = this[name] as? JsonObject ?: throw malformed(name)

    private fun JsonObject.text(name: String): String? = (this[name] as? JsonPrimitive)?.contentOrNull

    /** tm2 writes 64-bit numbers as strings, e.g. "height":"12"; plain numbers also pass. */
    private fun JsonObject.long(name: String): Long = text(name)?.toLongOrNull() ?: throw malformed(name)

    /** A base64 field; absent or null is empty. */
    private fun JsonObject.bytes(name: String): ByteArray =
        try {
            text(name)?.let { Base64.getDecoder().decode(it) } ?: ByteArray(0)
        } catch (e: IllegalArgumentException) {
            throw malformed(name)
        }

    private fun malformed(name: String) = GnoError.Network(IOException("the node's answer has no valid $name"))

    private fun base64(bytes: ByteArray): String = Base64.getEncoder().encodeToString(bytes)

    /** The tx hash, base64 in the answer, as the usual upper-case hex; kept as it is if not base64. */
    private fun hex(hash: String): String =
        runCatching { Base64.getDecoder().decode(hash).joinToString("") { "%02X".format(it) } }.getOrDefault(hash)

    /**
     * Undoes Go's strconv.Quote: \n \t \r \a \b \f \v \\ \" \' escapes, \xNN and octal \NNN bytes,
     * \uNNNN and \UNNNNNNNN runes; everything else is kept as UTF-8.
     */
    private fun unquote(s: String): String {
        val out = ByteArrayOutputStream()
        var i = 0
        while (i < s.length) {
            val slash = s.indexOf('\\', i).let { if (it < 0) s.length else it }
            out.write(s.substring(i, slash).toByteArray(Charsets.UTF_8))
            if (slash == s.length) break
            val e = s[slash + 1]
            i = slash + 2
            when (e) {
                'n' -> out.write('\n'.code)
                't' -> out.write('\t'.code)
                'r' -> out.write('\r'.code)
                'a' -> out.write(7)
                'b' -> out.write(8)
                'f' -> out.write(12)
                'v' -> out.write(11)
                '\\', '"', '\'' -> out.write(e.code)
                'x' -> {
                    out.write(s.substring(i, i + 2).toInt(16))
                    i += 2
                }
                'u', 'U' -> {
                    val n = if (e == 'u') 4 else 8
                    out.write(String(Character.toChars(s.substring(i, i + n).toInt(16))).toByteArray(Charsets.UTF_8))
                    i += n
                }
                in '0'..'7' -> {
                    out.write(s.substring(slash + 1, slash + 4).toInt(8))
                    i = slash + 4
                }
                else -> throw IllegalArgumentException("bad escape \\$e")
            }
        }
        return String(out.toByteArray(), Charsets.UTF_8)
    }

    private companion object {
        /** The end of a qeval string result. */
        const val StringTail = "\" string)"

        /** Gas a dry run may use; a dry run does not check the fee, which is 0. */
        const val DryRunGas = 10_000_000L

        /** Gas wanted is the dry run's gas at this percentage, rounded up to a whole step. */
        const val GasMarginPercent = 120L
        const val GasStep = 10_000L

        /** The gas price: one ugnot buys this much gas. */
        const val GasPerUgnot = 1_000L

        const val ConnectTimeoutMs = 15_000

        /** broadcast_tx_commit answers only once the block is made. */
        const val ReadTimeoutMs = 60_000

        val Coin = Regex("(\\d+)ugnot")
        val FundsErrors = setOf("/std.InsufficientFundsError", "/std.InsufficientCoinsError")
    }
}
