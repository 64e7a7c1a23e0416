/*
 * Tests building, parsing and editing URL query strings and paths. It covers form-style encoding,
 * repeated keys, appending or replacing a query, joining path segments, and removing a scheme's
 * default port.
 */
package org.n52.security.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class URLUtilsTest {

    private static final Map<String, Iterable<String>> QUERY = Map.of("k", List.of("v"));

    @Test
    void buildsAndParsesQueryStrings() {
        // Insertion order is kept so that the expected query string has a fixed order.
        final Map<String, Iterable<String>> params = new LinkedHashMap<>();
        params.put("a b", List.of("1", "x&ä"));
        params.put("flag", List.of());
        // Spaces become plus signs, and & and ä are percent-encoded as UTF-8 bytes. Each value
        // repeats its key, and a key with no values is written bare.
        assertEquals("a+b=1&a+b=x%26%C3%A4&flag", URLUtils.buildQueryStringForUrl(params));
        assertEquals("x&ä", URLUtils.decodeFromURL(URLUtils.encodeForURL("x&ä")));

        // The empty pair between && is skipped, only the first = splits a pair, and a key without
        // = gets one empty value, so three keys remain.
        final Map<String, Iterable<String>> parsed = URLUtils.parseQueryStringFromUrl("http://h/p?a=1&&b=x%3Dy=z&a=2&flag");
        assertEquals(List.of("1", "2"), parsed.get("a"));
        assertEquals(List.of("x=y=z"), parsed.get("b"));
        assertEquals(List.of(""), parsed.get("flag"));
        assertEquals(3, parsed.size());
        assertTrue(URLUtils.parseQueryStringFromUrl("http://h/p").isEmpty());
    }

    @Test
    void appendsReplacesAndRemovesQueries() {
        assertEquals("http://h/p?k=v", URLUtils.appendQueryToUrl("http://h/p", QUERY));
        assertEquals("http://h/p?a=1&k=v", URLUtils.appendQueryToUrl("http://h/p?a=1", QUERY));
        // A trailing ? with nothing after it gets no extra &.
        assertEquals("http://h/p?k=v", URLUtils.appendQueryToUrl("http://h/p?", QUERY));
        // An empty query leaves the URL untouched, with no ? added.
        assertEquals("http://h/p", URLUtils.appendQueryToUrl("http://h/p", ""));
        assertEquals("http://h/p?k=v", URLUtils.replaceQueryInUrl("http://h/p?a=1", QUERY));
        assertEquals("a=1", URLUtils.getQueryStringFromUrl("http://h/p?a=1"));
        assertEquals("http://h/p", URLUtils.removeQueryStringFromUrl("http://h/p?a=1"));
    }

    @Test
    void buildsSubUrlsAndRemovesDefaultPorts() {
        // Repeated and trailing slashes collapse, null and empty segments are skipped, and the
        // base URL's query moves to the end.
        assertEquals("http://h/base/x/y?a=1", URLUtils.buildSubUrl("http://h/base//?a=1", "x", null, "", "/y"));
        assertEquals("", URLUtils.removeEndingSlashes(null));
        // Port 80 is dropped for http, while 8443 is not the https default and stays.
        assertEquals("http://h/p?a=1", URLUtils.removeDefaultPort("http://h:80/p?a=1"));
        assertEquals("https://h:8443/p", URLUtils.removeDefaultPort("https://h:8443/p"));
        assertEquals("http://h/p", URLUtils.removeDefaultPort("http://h/p"));
        // Text that is not a URL is rejected.
        assertThrows(IllegalArgumentException.class, () -> URLUtils.removeDefaultPort("no url"));
    }
}
