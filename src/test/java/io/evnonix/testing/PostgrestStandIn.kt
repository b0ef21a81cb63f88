package io.evnonix.testing

import java.io.File
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.TimeUnit

/**
 * Test helper: the PostgREST stand-in (stubs/postgrest.py with stubs/content.json) on the port of
 * the default BuildConfig.SUPABASE_URL, started at most once per test JVM and stopped by a
 * shutdown hook. If something already listens there (a stand-in left running), it is used as is.
 */
object PostgrestStandIn {
    const val PORT = 54321
    const val URL = "http://127.0.0.1:$PORT"

    private var process: Process? = null

    /** Makes sure a stand-in answers on [PORT]; call it from @BeforeClass. */
    @Synchronized
    fun ensureStarted() {
        if (process?.isAlive == true || listening()) return
        val started = ProcessBuilder(
            "python3", "stubs/postgrest.py", "--port", "$PORT", "--data", "stubs/content.json",
        ).directory(File(".")).redirectErrorStream(true).start()
        process = started
        Runtime.getRuntime().addShutdownHook(Thread {
            started.destroy()
            if (!started.waitFor(5, TimeUnit.SECONDS)) started.destroyForcibly()
        })
        val out = started.inputStream.bufferedReader()
        val seen = StringBuilder()
        while (true) {
            val line = out.readLine() ?: break
            seen.appendLine(line)
            if ("listening" in line) {
                // Keep draining its output so the stand-in never blocks on a full pipe.
                Thread { out.useLines { lines -> lines.forEach { } } }.apply { isDaemon = true }.start()
                return
            }
        }
        // It quit: another process may have taken the port meanwhile, which is fine.
        process = null
        check(listening()) { "postgrest stand-in did not start:\n$seen" }
    }

    private fun listening(): Boolean = runCatching {
        Socket().use { it.connect(InetSocketAddress("127.0.0.1", PORT), 500) }
    }.isSuccess
}
