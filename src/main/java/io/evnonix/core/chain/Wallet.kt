/*
 * The signing wallet contract: address is observed as a StateFlow of a nullable string, key gives
 * the current GnoKey or null, and create makes a new one. @Throws lists the checked keystore and
 * cipher exceptions of java.security and javax.crypto, so Java callers of create must handle them.
 */
package io.evnonix.core.chain

import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import kotlinx.coroutines.flow.StateFlow

interface Wallet {
    /**
     * As a StateFlow it always holds a current value, which a new collector gets first and then
     * each change.
     */
    val address: StateFlow<String?>
    /** null when there's nothing to sign with. */
    fun key(): GnoKey?
    /** Creates a new signing key. */
    @Throws(
        IOException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        UnrecoverableKeyException::class,
        CertificateException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class,
    )
    fun create(): GnoKey
}
