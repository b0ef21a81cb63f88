package io.evnonix.testing

import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL

/**
 * `python3 stubs/gnochain.py --port 26657` (the node BuildConfig.GNO_RPC_URL names by default),
 * started once per JVM and stopped when it exits; one already listening there is used as it is.
 */
object GnoChainStandIn {
    const val Port = 26657

    @Synchronized fun start() {
        if (listening()) return
        val process = ProcessBuilder("python3", "stubs/gnochain.py", "--port", "$Port").redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val output = process.inputStream.bufferedReader()
        val seen = mutableListOf<String>()
        while (seen.lastOrNull()?.contains("listening") != true) seen += output.readLine() ?: break
        // Its output ended without that line: it quit, fine only if another one took the port meanwhile.
        check(seen.lastOrNull()?.contains("listening") == true || listening()) {
            "gnochain stand-in did not start:\n" + seen.joinToString("\n")
        }
        Thread { output.readLines() }.apply { isDaemon = true }.start() // keeps its pipe from filling
    }

    /** Gives [address] [ugnot] more coins. */
    fun faucet(address: String, ugnot: Long) = post("/_faucet", """{"address":"$address","amount":$ugnot}""")

    /** Moves the node's clock on by [seconds]; returns its time, in unix seconds. */
    fun advance(seconds: Long): Long =
        Regex("\"now\": *(\\d+)").find(post("/_clock", """{"advance":$seconds}"""))!!.groupValues[1].toLong()

    /** The app's check-in reads the wall clock: runs [block] with the node's clock set back to it. */
    fun <T> onWallClock(block: () -> T): T {
        val ahead = advance(0) - System.currentTimeMillis() / 1000
        advance(-ahead)
        try { return block() } finally { advance(ahead) }
    }

    private fun listening(): Boolean =
        runCatching { Socket().use { it.connect(InetSocketAddress("127.0.0.1", Port), 500) } }.isSuccess

    private fun post(path: String, body: String): String {
        val connection = URL("http://127.0.0.1:$Port$path").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(body.toByteArray()) }
        check(connection.responseCode == 200) { "$path: HTTP ${connection.responseCode}" }
        return connection.inputStream.use { String(it.readBytes()) }
    }
}
