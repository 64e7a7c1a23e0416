/*
 * Converts strings to and from Base64 through UTF-8 bytes, reads an input stream fully into a
 * string, and extracts the charset parameter from a content-type value. Every method is static and
 * the private constructor blocks instantiation. streamToString delegates to getStreamAsString and
 * turns its IOException into an IllegalStateException, as the Base64 methods do with an unknown
 * UTF-8 encoding.
 */
package org.n52.security.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;

/**
 * Utilities for strings, string-encodings.
 */
public final class StringUtils {

    /**
     * Matches a whole content-type value whose optional leading part ends in ';', followed by
     * "charset=" (any case) and a run of non-whitespace characters that becomes group 1, e.g.
     * "text/xml; charset=UTF-8" gives "UTF-8".
     */
    private static final Pattern CHARSET_PATTERN = Pattern.compile("(?:.*;)?\\s*charset=\\s*([.\\S]*)",
            Pattern.CASE_INSENSITIVE);

    private StringUtils() {
    }

    public static String decodeBase64(String pEncodedString) {
        try {
            byte[] encodedBytes = pEncodedString.getBytes("UTF-8");
            // Input that the codec does not accept as Base64 is handed back unchanged instead of
            // failing, so plain text passes through.
            if (!Base64.isArrayByteBase64(encodedBytes)) {
                return pEncodedString;
            }
            else {
                // The decoded bytes are read as UTF-8.
                return new String(Base64.decodeBase64(encodedBytes), "UTF-8");
            }
        }
        catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException("UTF-8 encoding unknown!", ex);
        }
    }

    public static String encodeBase64(String pString) {
        try {
            // Passing false asks for unchunked output, so the result holds no line breaks.
            return new String(Base64.encodeBase64(pString.getBytes("UTF-8"), false), "UTF-8");
        }
        catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException("UTF-8 encoding unknown!", ex);
        }
    }

    @Deprecated
    public static String getStreamAsString(InputStream is, String charset) throws IOException {
        try {
            final InputStreamReader reader = new InputStreamReader(is, charset);
            final StringBuilder target = new StringBuilder(1024);
            final char[] buffer = new char[512];
            int count;
            // Reads up to 512 chars per pass until the reader reports end of stream with -1.
            while ((count = reader.read(buffer)) > -1) {
                target.append(buffer, 0, count);
            }
            return target.toString();
        }
        finally {
            // The caller's stream is closed here whether reading succeeded or failed; a failure
            // while closing is ignored.
            try {
                is.close();
            }
            catch (IOException ex) {
                // we tried
            }
        }
    }

    public static String streamToString(InputStream is, String charset) {
        try {
            return getStreamAsString(is, charset);
        }
        catch (IOException ex) {
            // An unknown charset is an UnsupportedEncodingException, itself an IOException, so it
            // also ends up here.
            throw new IllegalStateException("io exception during stream read:", ex);
        }
    }

    public static String getCharsetFromContentType(String contentType) {
        if (contentType == null) {
            throw new IllegalArgumentException("Null not allowed");
        }

        final Matcher matcher = CHARSET_PATTERN.matcher(contentType);

        // matches() needs the whole value to fit, so input without a charset parameter yields null
        // rather than an exception.
        if (!matcher.matches()) {
            return null;
        }

        final int groupCount = matcher.groupCount();
        if (groupCount != 1) {
            throw new IllegalArgumentException(
                    "Found <" + groupCount + "> VALUE groups matching the 'charset=VALUE' pattern in <" + contentType
                            + ">.");
        }

        return matcher.group(1);
    }

}
