/*
 * Checks the chain helpers at the byte level: bech32 addresses derived from a GnoKey, secp256k1
 * signatures verified separately with Bouncy Castle, the JSON sign document and the signed
 * transaction bytes from GnoTx, and the protobuf-style decoding of a simulation result. Where the
 * output must repeat from run to run, keys use a fixed secret. GnoKey.generate is used where only
 * properties are checked.
 */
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
        // A fixed 32-byte secret makes the address the same on every run.
        val key = GnoKey(ByteArray(32) { (it + 1).toByte() })
        val address = key.address
        assertTrue(address, isGnoAddress(address))
        assertEquals(40, address.length)
        // Swaps one data character for another letter of the alphabet, and the bech32 checksum
        // must catch a single substitution.
        val flipped = address.substring(0, 10) + (if (address[10] == 'q') 'p' else 'q') + address.substring(11)
        assertFalse(isGnoAddress(flipped))
        assertFalse(isGnoAddress(address.replace(address[5], 'b'))) // 'b' is outside the alphabet
        // Drops the first two characters and puts a different prefix in front, so an address under
        // another human-readable part is refused.
        assertFalse(isGnoAddress("cosmos1" + address.drop(2)))
    }

    @Test fun signatureIsLowSAndVerifiesUnderThePublicKey() {
        val key = GnoKey.generate()
        val message = "{\"chain_id\":\"dev\"}".toByteArray()
        // sign returns r followed by s, 32 bytes each, which is how the copyOfRange calls below
        // read it.
        val sig = key.sign(message)
        assertEquals(64, sig.size)
        val curve: X9ECParameters = CustomNamedCurves.getByName("secp256k1")
        val domain = ECDomainParameters(curve.curve, curve.g, curve.n, curve.h)
        val r = BigInteger(1, sig.copyOfRange(0, 32))
        val s = BigInteger(1, sig.copyOfRange(32, 64))
        // This is the low-S form: s must not exceed half the curve order n.
        assertTrue(s <= curve.n.shiftRight(1))
        val verifier = ECDSASigner().apply {
            init(false, ECPublicKeyParameters(curve.curve.decodePoint(key.publicKey), domain))
        }
        // The verifier is given the SHA-256 digest of the message, so it passes only if sign
        // hashed the message with SHA-256.
        val digest = MessageDigest.getInstance("SHA-256").digest(message)
        assertTrue(verifier.verifySignature(digest, r, s))
        assertFalse(verifier.verifySignature(MessageDigest.getInstance("SHA-256").digest("x".toByteArray()), r, s))
    }

    @Test(expected = IllegalArgumentException::class)
    fun aSecretAboveTheCurveOrderIsRefused() {
        // Every byte set to 0xFF gives a value above the secp256k1 order n, so the constructor
        // must throw instead of accepting the key.
        GnoKey(ByteArray(32) { 0xFF.toByte() })
    }

    @Test fun aSignedTxCarriesTheMessageAndEndsWithTheSignatureOverItsSignDoc() {
        val key = GnoKey(ByteArray(32) { (it + 1).toByte() })
        val call = GnoCall("gno.land/r/demo/bivr", "CheckIn", listOf("a<b,c"))
        // The 3 shows up in the doc as "sequence":"3", and the 120 shows up in the transaction as
        // "120ugnot".
        val tx = GnoTx.signed(key, call, "dev", 7, 3, 120_000, 120)
        val doc = GnoTx.signDoc(key.address, call, "dev", 7, 3, 120_000, 120)
        // The last 64 bytes of the transaction must equal a fresh signature over the sign doc, so
        // sign must give the same bytes for the same key and message.
        assertTrue(tx.copyOfRange(tx.size - 64, tx.size).contentEquals(key.sign(doc.toByteArray())))
        // ISO-8859-1 maps each byte to exactly one char, so embedded strings and the raw public
        // key bytes can be searched as substrings.
        val raw = String(tx, Charsets.ISO_8859_1)
        listOf("/vm.m_call", key.address, "a<b,c", "120ugnot", String(key.publicKey, Charsets.ISO_8859_1)).forEach { assertTrue(it, it in raw) }
        listOf("\"args\":[\"a\\u003cb,c\"]", "\"send\":\"\"", "\"sequence\":\"3\"").forEach { assertTrue(doc, it in doc) }
        // A call built without arguments leaves the args key out of the doc entirely.
        assertFalse("\"args\"" in GnoTx.signDoc(key.address, GnoCall("p", "Quit"), "dev", 0, 0, 1, 0))
    }

    @Test fun simulationReadsGasUsedAndTheNestedErrorTypeAndLog() {
        // Base-128 varint with the low 7 bits first and the high bit marking that more bytes
        // follow. For example, 300 encodes as 0xAC 0x02.
        fun varint(v: Long): ByteArray = if (v < 0x80) byteArrayOf(v.toByte()) else byteArrayOf((v and 0x7F or 0x80).toByte()) + varint(v ushr 7)
        // A length-delimited field: the key is the field number shifted left by 3 and ORed with
        // wire type 2, followed by the length and the bytes.
        fun field(n: Int, bytes: ByteArray) = varint((n shl 3 or 2).toLong()) + varint(bytes.size.toLong()) + bytes
        fun number(n: Int, v: Long) = varint((n shl 3).toLong()) + varint(v shl 1) // zigzag of v >= 0
        // Field 2 holds 10,000,000 and field 3 holds 300,000. The expected gas of 300,000 shows
        // that parse reads field 3 as the gas used.
        val gas = number(2, 10_000_000) + number(3, 300_000)
        // The error type sits three levels deep under field 1, and the log is field 4 of the outer
        // error message. Both come before the gas fields.
        val failed = field(1, field(1, field(1, "/vm.VMError".toByteArray())) + field(4, "pool demo is behind".toByteArray())) + gas
        assertEquals(Simulation(300_000, "/vm.VMError", "pool demo is behind"), Simulation.parse(failed))
        // Without an error field, the type is null and the log is empty.
        assertEquals(Simulation(300_000, null, ""), Simulation.parse(gas))
    }
}
