/*
 * Builds and takes apart URL strings: form-encodes keys and values, turns a map of repeated
 * parameters into a query string and back, swaps or appends queries, joins path parts, and drops a
 * port equal to the protocol's default. Parameter maps use key to Iterable of values so a key can
 * repeat or appear with no value. The query is always taken as everything after the first '?', and
 * buildSubUrl relies on that split to take the query off, extend the path and then put the same
 * query back. A charset of null means UTF-8 throughout, and an unknown charset raises
 * IllegalStateException.
 */
package org.n52.security.common.util;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Utilities for URL's
 */
public final class URLUtils {

    private URLUtils() {
    }

    public static String encodeForURL(String value) {
        return encodeForURL(value, null);
    }

    public static String encodeForURL(String value, String charset) {
        // URLEncoder applies form encoding, so a space becomes '+' and '&' becomes "%26", keeping
        // encoded values from breaking the query apart.
        charset = (charset == null) ? "UTF-8" : charset;
        try {
            return URLEncoder.encode(value, charset);
        }
        catch (final UnsupportedEncodingException ex) {
            throw new IllegalStateException("<" + charset + "> encoding unknown!", ex);
        }
    }

    public static String decodeFromURL(String value) {
        return decodeFromURL(value, null);
    }

    public static String decodeFromURL(String value, String charset) {
        charset = (charset == null) ? "UTF-8" : charset;
        try {
            return URLDecoder.decode(value, charset);
        }
        catch (final UnsupportedEncodingException ex) {
            throw new IllegalStateException("<" + charset + "> encoding unknown!", ex);
        }
    }

    public static String replaceQueryInUrl(String url, Map<String, Iterable<String>> params) {
        final String query = buildQueryStringForUrl(params);
        url = removeQueryStringFromUrl(url);
        return url + "?" + query;
    }

    public static String appendQueryToUrl(String url, Map<String, Iterable<String>> params) {
        return appendQueryToUrl(url, buildQueryStringForUrl(params));
    }

    public static String appendQueryToUrl(String url, String query) {
        if (query == null || query.isEmpty()) {
            return url;
        }
        else {
            if (url.contains("?")) {
                if (url.charAt(url.length() - 1) == '?') {
                    return url + query;
                }
                else {
                    return url + '&' + query;
                }
            }
            else {
                return url + '?' + query;
            }
        }
    }

    public static String buildQueryStringForUrl(Map<String, Iterable<String>> params) {
        return buildQueryStringForUrl(params, null);
    }

    public static String buildQueryStringForUrl(Map<String, Iterable<String>> params, String charset) {
        final StringBuilder queryString = new StringBuilder();
        for (final String key : params.keySet()) {
            final Iterable<String> values = params.get(key);
            final Iterator<String> valueIterator = values.iterator();
            // A key with no values is written bare, while each value writes its own "key=value",
            // so {a=[], b=[1,2]} yields "a&b=1&b=2" in the map's key order.
            if (!valueIterator.hasNext()) {
                queryString.append(encodeForURL(key, charset));
                queryString.append("&");
            }
            else {
                while (valueIterator.hasNext()) {
                    final String value = valueIterator.next();
                    queryString.append(encodeForURL(key, charset));
                    queryString.append("=");
                    queryString.append(encodeForURL(value, charset));
                    queryString.append("&");
                }
            }
        }
        // Each entry ends with '&', so the last one is removed; an empty map gives "".
        if (queryString.length() > 0) {
            queryString.deleteCharAt(queryString.length() - 1);
        }
        return queryString.toString();
    }

    public static Map<String, Iterable<String>> parseQueryStringFromUrl(String url) {
        return parseQueryStringFromUrl(url, null);
    }

    public static Map<String, Iterable<String>> parseQueryStringFromUrl(String url, String charset) {
        final Map<String, Iterable<String>> params = new HashMap<>();
        final String query = getQueryStringFromUrl(url);
        if (query.isEmpty()) {
            return params;
        }
        // Splitting on runs of '&' means "a=1&&b=2" gives two pairs, not an empty one between
        // them.
        final String []kvps = query.split("&+");
        for (final String kvp : kvps) {
            final int indexOfEqual = kvp.indexOf('=');
            String key;
            String val;
            // Only the first '=' divides key from value, so "a=b=c" gives key "a" and value "b=c",
            // while a pair without '=' gets the value "".
            if (indexOfEqual < 0) {
                key = kvp;
                val = "";
            }
            else {
                key = kvp.substring(0, indexOfEqual);
                val = kvp.substring(indexOfEqual + 1);
            }
            // Decoding happens after the split, so an encoded "%26" or "%3D" inside a value cannot
            // split it.
            key = decodeFromURL(key, charset);
            val = decodeFromURL(val, charset);
            // Values of a repeated key are collected in order, e.g. "?x=1&x=2" gives x=[1,2]; the
            // cast holds because this method only puts ArrayLists into the map.
            final List<String> parameterValues = (List<String>) (params.containsKey(key) ? params.get(key) : new ArrayList<String>());
            parameterValues.add(val);
            params.put(key, parameterValues);
        }
        return params;
    }

    public static String getQueryStringFromUrl(String url) {
        final int i = url.indexOf('?');
        if (i < 0) {
            return "";
        }
        else {
            return url.substring(i + 1);
        }
    }

    public static String removeQueryStringFromUrl(String url) {
        final int i = url.indexOf('?');
        if (i < 0) {
            return url;
        }
        else {
            return url.substring(0, i);
        }
    }

    public static String removeEndingSlashes(String url) {
        if (url == null || url.isEmpty()) {
            return "";
        }
        else {
            final StringBuilder s = new StringBuilder(url);
            while (s.length() > 0 && s.charAt(s.length() - 1) == '/') {
                s.deleteCharAt(s.length() - 1);
            }
            return s.toString();
        }
    }

    public static String buildSubUrl(String url, String... subpath) {
        final String query = getQueryStringFromUrl(url);
        url = removeQueryStringFromUrl(url);
        url = removeEndingSlashes(url);
        final StringBuilder path = new StringBuilder(url);
        for (final String part : subpath) {
            if (part == null || part.isEmpty()) {
                continue;
            }
            if (!part.startsWith("/")) {
                path.append("/");
            }
            path.append(part);
        }
        url = path.toString();
        url = appendQueryToUrl(url, query);
        return url;
    }

    public static URL removeDefaultPort(URL url) {
        // -1 means the URL names no port, so there is nothing to remove.
        if (url.getPort() == -1) {
            return url;
        }
        else {
            if (url.getDefaultPort() == url.getPort()) {
                try {
                    return new URL(url.getProtocol(), url.getHost(), url.getFile());
                }
                catch (final MalformedURLException ex) {
                    throw new IllegalStateException(
                            "unexpected exception during removing  default port part from url <" + url + ">", ex);
                }
            }
            else {
                return url;
            }
        }
    }

    public static String removeDefaultPort(String inurl) {
        try {
            // A string that cannot be parsed as a URL is reported as IllegalArgumentException.
            return removeDefaultPort(new URL(inurl)).toExternalForm();
        }
        catch (final MalformedURLException e) {
            throw new IllegalArgumentException("illegal url <" + inurl + ">", e);
        }
    }
}
