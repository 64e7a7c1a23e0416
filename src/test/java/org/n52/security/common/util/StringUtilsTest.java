/*
 * Tests base64 conversion of text, reading a stream into a string with a named charset, and
 * picking the charset parameter out of a Content-Type value.
 */
package org.n52.security.common.util;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.jupiter.api.Test;

class StringUtilsTest {

    @Test
    void base64BothWaysAndPlainTextPassesThrough() {
        assertEquals("aGVsbG8gd29ybGQ=", StringUtils.encodeBase64("hello world"));
        assertEquals("hello world", StringUtils.decodeBase64("aGVsbG8gd29ybGQ="));
        // Text that is not valid base64 is returned unchanged instead of raising an error.
        assertEquals("not base64!", StringUtils.decodeBase64("not base64!"));
    }

    @Test
    void readsStreamToStringOrFailsOnIoError() {
        // The non-ASCII letters survive only because the same charset is used to encode and to
        // decode.
        assertEquals("grüße", StringUtils.streamToString(new ByteArrayInputStream("grüße".getBytes(UTF_8)), "UTF-8"));
        final InputStream broken = new InputStream() {
            public int read() throws IOException {
                throw new IOException("broken");
            }
        };
        // The IOException from the stream is rethrown unchecked as IllegalStateException.
        assertThrows(IllegalStateException.class, () -> StringUtils.streamToString(broken, "UTF-8"));
    }

    @Test
    void findsCharsetOfContentType() {
        // The parameter name matches regardless of case, and the charset need not be the first
        // parameter.
        assertEquals("UTF-8", StringUtils.getCharsetFromContentType("text/xml; Charset=UTF-8"));
        assertEquals("ISO-8859-1", StringUtils.getCharsetFromContentType("text/plain; format=flowed; charset=ISO-8859-1"));
        // A value without a charset parameter gives null, while a null value throws instead.
        assertNull(StringUtils.getCharsetFromContentType("text/xml"));
        assertThrows(IllegalArgumentException.class, () -> StringUtils.getCharsetFromContentType(null));
    }
}
