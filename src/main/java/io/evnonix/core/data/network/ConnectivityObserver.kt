/*
 * Reports whether the device has internet as a cold Boolean flow built on ConnectivityManager
 * callbacks. Each collector registers its own network callback and first receives a value taken
 * from the active network's capabilities. After that it receives true from onAvailable and, from
 * onLost, false once no network that matches the request remains. The callback is unregistered
 * when collection ends, and repeated values are dropped.
 */
package io.evnonix.core.data.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

@Singleton
class ConnectivityObserver @Inject constructor(
    @ApplicationContext private val context: Context
) {
    val isOnline: Flow<Boolean> = callbackFlow {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // Without a ConnectivityManager the flow emits false once and stays open until the
        // collector cancels, with nothing to unregister.
        if (cm == null) {
            trySend(false)
            awaitClose { }
            return@callbackFlow
        }
        val networks = mutableSetOf<Network>()
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                trySend(synchronized(networks) { networks.add(network); networks.isNotEmpty() })
            }
            override fun onLost(network: Network) {
                trySend(synchronized(networks) { networks.remove(network); networks.isNotEmpty() })
            }
        }
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            .build()
        // The callback is registered before the current state is read, so a change between the two
        // steps still arrives through the callback.
        cm.registerNetworkCallback(request, callback)
        // This initial reading checks only the internet capability of the active network; with no
        // active network the capabilities are null and the result is false.
        val currentlyOnline =
            cm.getNetworkCapabilities(cm.activeNetwork)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        trySend(currentlyOnline)
        awaitClose { cm.unregisterNetworkCallback(callback) }
    }.distinctUntilChanged()
}
