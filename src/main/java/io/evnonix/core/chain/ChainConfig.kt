/*
 * Holds the fixed chain settings: the faucet, the ugnot-per-GNOT scale, the realm path and
 * gno.land's web frontend. realmUrl() builds a frontend link from these settings.
 */
package io.evnonix.core.chain

/**
 * Where the chain is: the network, the realm and the web frontend every link in the app
 * derives from.
 */
object ChainConfig {

    /** The faucet a wallet can be filled from. */
    const val FaucetUrl: String = "https://faucet.gno.land"

    /** One GNOT is this many ugnot. */
    const val UgnotPerGnot: Long = 1_000_000

    const val isTestnet: Boolean = false

    /** The deployed `bivr` realm. */
    val realmPath: String = "gno.land/r/g1examplerealmowner000000000000000000/bivr/v2"

    /** gno.land's web frontend. */
    private val web = "https://gno.land".trimEnd('/')

    /**
     * The realm's page in [web]'s frontend, for its [address], or its own if there is none.
     */
    fun realmUrl(address: String? = null): String {
        // Drops the leading "gno.land/" from the realm path and joins the rest onto the frontend
        // base. With an address, ":u/" and the address are added to the end.
        val realm = "$web/${realmPath.removePrefix("gno.land/")}"
        return if (address == null) realm else "$realm:u/$address"
    }
}
