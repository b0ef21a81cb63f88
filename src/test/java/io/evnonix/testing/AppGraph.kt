package io.evnonix.testing

import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import java.lang.reflect.ParameterizedType

/**
 * Test helper: the singleton of type [T] that the running application's Hilt graph holds, read from
 * its component's provider field. Test sources get no Hilt code generation here, so an @EntryPoint
 * declared in a test would not be part of the application's component.
 */
inline fun <reified T : Any> GeneratedComponentManager<*>.graph(): T = graph(T::class.java)

fun <T : Any> GeneratedComponentManager<*>.graph(type: Class<T>): T {
    val component = generatedComponent() as GeneratedComponent
    val field = component.javaClass.declaredFields.first { f ->
        (f.genericType as? ParameterizedType)?.let {
            it.actualTypeArguments.singleOrNull() == type && "Provider" in (it.rawType as Class<*>).simpleName
        } == true
    }
    field.isAccessible = true
    return type.cast((field.get(component) as javax.inject.Provider<*>).get())
}
