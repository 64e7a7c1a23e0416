/*
 * Tests symmetric and asymmetric encryption round trips, key wrapping, a hex-encoded form and
 * error handling. Encrypted results are text and decrypt back to the input only with the matching
 * key. Errors from the cipher layer surface as IllegalArgumentException.
 */
package org.n52.security.common.crypto;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.Key;
import java.security.KeyPair;

import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class EncryptionUtilTest {

    private static final String TEXT = "secret text";

    /**
     * Sixteen ASCII bytes make a 128-bit AES key, so the hex test below sees the same cipher text
     * on every run.
     */
    private static final Key FIXED_KEY = new SecretKeySpec("0123456789abcdef".getBytes(US_ASCII), "AES");

    @Test
    void symmetricRoundTrip() {
        final Key key = EncryptionUtil.createSymmetricKey();
        // createSymmetricKey with no arguments makes a key that getKeyType reports as secret.
        assertEquals(EncryptionUtil.KEY_TYPE_SECRET, EncryptionUtil.getKeyType(key));
        final String encrypted = EncryptionUtil.encryptSymmetric(TEXT, key);
        assertNotEquals(TEXT, encrypted);
        assertEquals(TEXT, EncryptionUtil.decryptSymmetric(encrypted, key));
    }

    @Test
    void asymmetricRoundTrip() {
        // 1024 is the size in bits of the generated key pair.
        final KeyPair keys = EncryptionUtil.createAsymmetricKeys(1024);
        assertEquals(EncryptionUtil.KEY_TYPE_PUBLIC, EncryptionUtil.getKeyType(keys.getPublic()));
        assertEquals(EncryptionUtil.KEY_TYPE_PRIVATE, EncryptionUtil.getKeyType(keys.getPrivate()));
        // Encrypts with the public key; decryption uses the private key of the same pair.
        final String encrypted = EncryptionUtil.encryptAsymmetric(TEXT, keys.getPublic());
        assertEquals(TEXT, EncryptionUtil.decryptAsymmetric(encrypted, keys.getPrivate()));
    }

    @Test
    void wrapsAndUnwrapsKeys() {
        final Key secret = EncryptionUtil.createSymmetricKey();
        final Key wrapping = EncryptionUtil.createSymmetricKey();
        final String wrapped = EncryptionUtil.wrapSymmetric(secret, wrapping);
        // As with Cipher.unwrap in JCE, unwrapping is told the key's algorithm and type, and the
        // key that comes back equals the original.
        assertEquals(secret, EncryptionUtil.unwrapSymmetric(wrapped, "AES", EncryptionUtil.KEY_TYPE_SECRET, wrapping));

        final KeyPair keys = EncryptionUtil.createAsymmetricKeys(1024);
        final String wrappedByPublic = EncryptionUtil.wrapAsymmetric(secret, keys.getPublic());
        assertEquals(secret, EncryptionUtil.unwrapAsymmetric(wrappedByPublic, "AES", EncryptionUtil.KEY_TYPE_SECRET, keys.getPrivate()));
    }

    @Test
    void hexRoundTripWithFixedInput() {
        // this cipher text starts with a zero byte, which a hex round trip must keep
        final String hex = EncryptionUtil.encryptAsHex("input 598", FIXED_KEY, "AES");
        // 32 hex characters are 16 bytes: under plain "AES", which JCE runs as ECB with PKCS5
        // padding, the 9-byte input pads to one block.
        assertEquals(32, hex.length());
        assertTrue(hex.startsWith("00"));
        assertEquals("input 598", EncryptionUtil.decryptFromHex(hex, FIXED_KEY, "AES"));
        // A minus sign is not a hex digit, so the text is rejected even though the rest of it is
        // valid.
        assertThrows(IllegalArgumentException.class, () -> EncryptionUtil.decryptFromHex("-" + hex, FIXED_KEY, "AES"));
    }

    @Test
    void rejectsUnknownTransformationWrongKeyAndUnknownKeyType() {
        assertThrows(IllegalArgumentException.class, () -> EncryptionUtil.encrypt(TEXT, FIXED_KEY, "NoSuchCipher"));
        assertThrows(IllegalArgumentException.class, () -> EncryptionUtil.createSymmetricKey(128, "NoSuchCipher"));
        final String encrypted = EncryptionUtil.encryptSymmetric(TEXT, FIXED_KEY);
        final Key otherKey = new SecretKeySpec("fedcba9876543210".getBytes(US_ASCII), "AES");
        // A different key cannot recover the text, and the failure is reported as
        // IllegalArgumentException like the other cases here.
        assertThrows(IllegalArgumentException.class, () -> EncryptionUtil.decryptSymmetric(encrypted, otherKey));
        // A key that is neither a public, private nor secret key type has no key type to report.
        assertThrows(IllegalArgumentException.class, () -> EncryptionUtil.getKeyType(new Key() {
            public String getAlgorithm() {
                return "none";
            }

            public String getFormat() {
                return null;
            }

            public byte[] getEncoded() {
                return null;
            }
        }));
    }
}
