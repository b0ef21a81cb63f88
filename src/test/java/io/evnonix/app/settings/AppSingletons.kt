package io.evnonix.app.settings

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import dagger.hilt.internal.GeneratedComponentManager
import java.lang.reflect.ParameterizedType
import org.robolectric.Shadows.shadowOf

/**
 * Test helper: the singleton of type [T] held by the running BivrApplication's Hilt component, read
 * from the component's provider field. Test sources get no kapt here, so an @EntryPoint declared in
 * a test would not be implemented by the application's component.
 */
internal inline fun <reified T : Any> singleton(): T {
    val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    val component = (app as GeneratedComponentManager<*>).generatedComponent()
    val field = component.javaClass.declaredFields.first { f ->
        (f.genericType as? ParameterizedType)?.actualTypeArguments?.singleOrNull() == T::class.java
    }
    field.isAccessible = true
    val provider = field.get(component)
    val get = provider.javaClass.methods.first { it.name == "get" && it.parameterCount == 0 }
    get.isAccessible = true
    return get.invoke(provider) as T
}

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
