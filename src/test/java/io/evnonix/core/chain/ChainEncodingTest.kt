package io.evnonix.core.chain

import org.bouncycastle.asn1.x9.X9ECParameters
import org.bouncycastle.crypto.ec.CustomNamedCurves
import org.bouncycastle.crypto.params.ECDomainParameters
import org.bouncycastle.crypto.params.ECPublicKeyParameters
import org.bouncycastle.crypto.signers.ECDSASigner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.math.BigInteger
import java.security.MessageDigest

class ChainEncodingTest {

    @Test fun bech32AddressRoundTripsAndAChangedCharacterFailsTheChecksum() {
        val key = GnoKey(ByteArray(32) { (it + 1).toByte() })
        val address = key.address
        assertTrue(address, isGnoAddress(address))
        assertEquals(40, address.length)
        val flipped = address.substring(0, 10) + (if (address[10] == 'q') 'p' else 'q') + address.substring(11)
        assertFalse(isGnoAddress(flipped))
        assertFalse(isGnoAddress(address.replace(address[5], 'b'))) // 'b' is outside the alphabet
        assertFalse(isGnoAddress("cosmos1" + address.drop(2)))
    }

    @Test fun signatureIsLowSAndVerifiesUnderThePublicKey() {
        val key = GnoKey.generate()
        val message = "{\"chain_id\":\"dev\"}".toByteArray()
        val sig = key.sign(message)
        assertEquals(64, sig.size)
        val curve: X9ECParameters = CustomNamedCurves.getByName("secp256k1")
        val domain = ECDomainParameters(curve.curve, curve.g, curve.n, curve.h)
        val r = BigInteger(1, sig.copyOfRange(0, 32))
        val s = BigInteger(1, sig.copyOfRange(32, 64))
        assertTrue(s <= curve.n.shiftRight(1))
        val verifier = ECDSASigner().apply {
            init(false, ECPublicKeyParameters(curve.curve.decodePoint(key.publicKey), domain))
        }
        val digest = MessageDigest.getInstance("SHA-256").digest(message)
        assertTrue(verifier.verifySignature(digest, r, s))
        assertFalse(verifier.verifySignature(MessageDigest.getInstance("SHA-256").digest("x".toByteArray()), r, s))
    }

    @Test(expected = IllegalArgumentException::class)
    fun aSecretAboveTheCurveOrderIsRefused() {
        GnoKey(ByteArray(32) { 0xFF.toByte() })
    }
}
