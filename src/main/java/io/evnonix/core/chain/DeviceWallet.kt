/*
 * Keeps one secp256k1 key on the phone. The key is sealed with AES-GCM under an Android Keystore
 * key and stored in private SharedPreferences along with its IV and address. key() decrypts the
 * stored key lazily and caches it. create() returns the existing key, or, when none is stored,
 * generates one, seals it, stores it and publishes its address. Both methods synchronize on the instance, so concurrent
 * callers see one key and one cache.
 */
package io.evnonix.core.chain

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import dagger.hilt.android.qualifiers.ApplicationContext
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * A wallet that lives on this phone.
 *
 * The key is stored only encrypted by a key kept in Android Keystore.
 */
@Singleton
class DeviceWallet @Inject constructor(@ApplicationContext context: Context) : Wallet {

    private val prefs: SharedPreferences = context.getSharedPreferences("bivr_wallet", Context.MODE_PRIVATE)
    /**
     * Starts from the stored address, so observers see the wallet's address without anything being
     * decrypted.
     */
    private val current = MutableStateFlow(prefs.getString(AddressKey, null))
    override val address: StateFlow<String?> = current.asStateFlow()

    /**
     * Once this is set, key() returns it without touching the Keystore. A failed decryption leaves
     * it null, so the next call tries again.
     */
    private var cached: GnoKey? = null

    @Synchronized
    override fun key(): GnoKey? {
        cached?.let { return it }
        // If the IV or the ciphertext is missing, there is no wallet, and nothing is cached.
        val iv = prefs.getString(IvKey, null) ?: return null
        val data = prefs.getString(DataKey, null) ?: return null
        // A wallet that cannot be opened is treated as no wallet.
        val key = runCatching {
            val cipher = Cipher.getInstance(Transformation)
            // The 128-bit tag is the GCM tag length. The IV is the one saved by create().
            cipher.init(
                Cipher.DECRYPT_MODE, sealingKey(),
                GCMParameterSpec(128, decode(iv)),
            )
            GnoKey(cipher.doFinal(decode(data)))
        }.getOrNull()
        cached = key
        return key
    }

    @Synchronized
    override fun create(): GnoKey {
        // An existing wallet that opens is returned as it is. A stored wallet that does not open
        // is never written over; new values are stored only when no wallet is stored.
        key()?.let { return it }
        check(!prefs.contains(DataKey)) { "Stored wallet could not be opened" }
        val fresh = GnoKey.generate()
        val cipher = Cipher.getInstance(Transformation)
        // No IV is given, so the cipher picks a fresh one. It is read back through cipher.iv and
        // stored next to the ciphertext.
        cipher.init(Cipher.ENCRYPT_MODE, sealingKey())
        val sealed = cipher.doFinal(fresh.secretBytes())
        // commit() writes synchronously, so the stored data is in place before the cache and the
        // address flow change.
        prefs.edit()
            .putString(IvKey, encode(cipher.iv))
            .putString(DataKey, encode(sealed))
            .putString(AddressKey, fresh.address)
            .commit()
        cached = fresh
        current.value = fresh.address
        return fresh
    }

    /** The Keystore key that seals the wallet, created on first use. */
    private fun sealingKey(): SecretKey {
        // AndroidKeyStore must be loaded with a null parameter before its keys can be looked up.
        val store = KeyStore.getInstance(Provider).apply { load(null) }
        (store.getKey(Alias, null) as? SecretKey)?.let { return it }
        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, Provider)
        // GCM with no padding matches Transformation. The key never leaves the Keystore.
        generator.init(
            KeyGenParameterSpec.Builder(Alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .build(),
        )
        return generator.generateKey()
    }

    /**
     * NO_WRAP is used both ways, so each stored value is one line and decodes the same way it was
     * encoded.
     */
    private fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)

    private fun decode(text: String): ByteArray = Base64.decode(text, Base64.NO_WRAP)

    private companion object {
        const val Alias = "bivr_wallet_v1"
        const val Provider = "AndroidKeyStore"
        const val Transformation = "AES/GCM/NoPadding"
        const val IvKey = "iv"
        const val DataKey = "key"
        const val AddressKey = "address"
    }
}
