/*
 * Turns a 32-byte secret into a compressed secp256k1 public key and a bech32 "g" address. It makes
 * 64-byte ECDSA signatures with deterministic HMAC-SHA256 nonces. generate() draws random
 * candidates until one is a valid scalar.
 */
package io.evnonix.core.chain

import java.math.BigInteger
import java.security.MessageDigest
import java.security.SecureRandom
import org.bouncycastle.crypto.digests.RIPEMD160Digest
import org.bouncycastle.crypto.digests.SHA256Digest
import org.bouncycastle.crypto.ec.CustomNamedCurves
import org.bouncycastle.crypto.params.ECDomainParameters
import org.bouncycastle.crypto.params.ECPrivateKeyParameters
import org.bouncycastle.crypto.signers.ECDSASigner
import org.bouncycastle.crypto.signers.HMacDSAKCalculator
import org.bouncycastle.math.ec.FixedPointCombMultiplier

/**
 * A gno.land secp256k1 key. The account address is
 * `bech32("g", ripemd160(sha256(compressed_pubkey)))`.
 */
class GnoKey(private val secret: ByteArray) {

    private val d = BigInteger(1, secret)

    init {
        // The scalar must lie in 1..n-1. For example, 32 bytes of 0xFF exceed n and are rejected.
        require(secret.size == 32 && d.signum() > 0 && d < domain.n) { "not a secp256k1 private key" }
    }

    /** The compressed SEC1 public key: the bytes the address is derived from. */
    val publicKey: ByteArray =
        FixedPointCombMultiplier().multiply(domain.g, d).normalize().getEncoded(true)

    val address: String = Bech32.encode("g", ripemd160(sha256(publicKey)))

    /**
     * A copy is returned, so a caller cannot change this key's secret.
     */
    fun secretBytes(): ByteArray = secret.copyOf()

    /**
     * A raw, 64 byte, low-s signature over the SHA-256 of [message]: r and s, each as 32
     * big-endian bytes.
     */
    fun sign(message: ByteArray): ByteArray {
        val signer = ECDSASigner(HMacDSAKCalculator(SHA256Digest()))
        signer.init(true, ECPrivateKeyParameters(d, domain))
        // ECDSASigner signs the digest it is given, so the message is hashed here exactly once.
        val (r, s) = signer.generateSignature(sha256(message))
        // Both s and n-s verify. Taking the one at or below n/2 gives the single low-s form.
        val low = if (s > domain.n.shiftRight(1)) domain.n - s else s
        return fixed32(r) + fixed32(low)
    }

    companion object {
        private val domain: ECDomainParameters = CustomNamedCurves.getByName("secp256k1")
            .let { ECDomainParameters(it.curve, it.g, it.n, it.h) }

        /** Generate a fresh key with [random]. */
        fun generate(random: SecureRandom = SecureRandom()): GnoKey {
            // Loops until the candidate lies in 1..n-1. Since n is just under 2^256, a retry is
            // rare.
            while (true) {
                val candidate = ByteArray(32).also(random::nextBytes)
                val d = BigInteger(1, candidate)
                if (d.signum() > 0 && d < domain.n) return GnoKey(candidate)
            }
        }

        private fun sha256(data: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(data)

        private fun ripemd160(data: ByteArray): ByteArray {
            val digest = RIPEMD160Digest()
            digest.update(data, 0, data.size)
            return ByteArray(digest.digestSize).also { digest.doFinal(it, 0) }
        }

        private fun fixed32(value: BigInteger): ByteArray {
            // toByteArray() can add a leading zero sign byte, giving 33 bytes when the top bit is
            // set. Leading zeros are stripped, then the value is left-padded to 32 bytes, so a
            // 31-byte value gets one zero in front.
            val bytes = value.toByteArray().dropWhile { it == 0.toByte() }.toByteArray()
            return ByteArray(32 - bytes.size) + bytes
        }
    }
}
