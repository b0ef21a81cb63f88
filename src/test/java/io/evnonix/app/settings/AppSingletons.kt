package io.evnonix.app.settings

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import dagger.hilt.internal.GeneratedComponentManager
import io.evnonix.testing.graph
import org.robolectric.Shadows.shadowOf

/** The running BivrApplication's Hilt singleton of type [T] (see io.evnonix.testing.graph). */
internal inline fun <reified T : Any> singleton(): T =
    (ApplicationProvider.getApplicationContext<android.app.Application>() as GeneratedComponentManager<*>).graph()

/** Runs the main looper until [done] holds (view-model coroutines resume there), or fails after [timeoutMs]. */
internal fun awaitUntil(what: String, timeoutMs: Long = 5_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Lets pending view-model work finish when there is no change to wait for. */
internal fun settle() {
    repeat(30) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
