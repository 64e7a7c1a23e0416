/*
 * Tests the digest helpers: computing a digest of text by algorithm name, formatting it as
 * lowercase hex, checking that bytes or hex text have the length of an algorithm's digest, and
 * comparing hex digests without regard to case.
 */
package org.n52.security.common.crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DigestUtilTest {

    /**
     * Expected lowercase hex digest of abc under SHA-256: 64 hex characters for 32 bytes.
     */
    private static final String ABC_SHA256 = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";

    @Test
    void computesFormatsAndChecksADigest() {
        final byte[] digest = DigestUtil.calculateDigestOf("abc", "SHA-256");
        assertEquals(ABC_SHA256, DigestUtil.digestToString(digest));
        assertTrue(DigestUtil.isDigestOf(digest, "SHA-256"));
        // The upper-case expected text still matches, so the comparison ignores case.
        assertTrue(DigestUtil.calculateAndTestForEquality(ABC_SHA256.toUpperCase(), "abc", "SHA-256"));
        assertFalse(DigestUtil.calculateAndTestForEquality(ABC_SHA256, "abd", "SHA-256"));
    }

    @Test
    void checksHexFormatAndComparesIgnoringCase() {
        assertTrue(DigestUtil.isDigestOf(ABC_SHA256, "SHA-256"));
        // This form takes a byte count: 32 bytes need 64 hex characters, which this upper-case
        // text has.
        assertTrue(DigestUtil.isDigestOf(ABC_SHA256.toUpperCase().toCharArray(), 32));
        // Dropping two characters leaves 62, which is too short. The next line keeps 64 characters
        // but starts them with non-hex ones, so length alone does not pass.
        assertFalse(DigestUtil.isDigestOf(ABC_SHA256.substring(2), "SHA-256"));
        assertFalse(DigestUtil.isDigestOf("zz" + ABC_SHA256.substring(2), "SHA-256"));

        assertTrue(DigestUtil.areEqualDigests("aB".toCharArray(), "Ab".toCharArray()));
        assertFalse(DigestUtil.areEqualDigests("ab".toCharArray(), "abc".toCharArray()));
        // A null side gives false rather than an exception.
        assertFalse(DigestUtil.areEqualDigests("ab".toCharArray(), null));
    }

    @Test
    void rejectsUnknownAlgorithm() {
        // An unknown name throws IllegalArgumentException when computing a digest, but only yields
        // false when the name is merely checked.
        assertThrows(IllegalArgumentException.class, () -> DigestUtil.calculateDigestOf("abc", "NO-SUCH"));
        assertFalse(DigestUtil.isDigestAlgorithm("NO-SUCH"));
        assertFalse(DigestUtil.isDigestAlgorithm(null));
        assertTrue(DigestUtil.isDigestAlgorithm("SHA-256"));
    }
}
