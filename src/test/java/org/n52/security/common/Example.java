/*
 * A runnable walk-through that prints one result for each of four utilities. It shows a SHA-256
 * digest as text, a symmetric encrypt and decrypt round trip with a freshly made key, a URL built
 * with a query string, and an XPath query over a small namespaced document.
 */
package org.n52.security.common;

import java.security.Key;
import java.util.List;
import java.util.Map;

import org.n52.security.common.crypto.DigestUtil;
import org.n52.security.common.crypto.EncryptionUtil;
import org.n52.security.common.util.URLUtils;
import org.n52.security.common.xml.XMLPath;
import org.n52.security.common.xml.XMLPathCtx;

/**
 * The README's example: a digest, an encryption round trip, a query string and an XPath query.
 */
public class Example {

    public static void main(String[] args) {
        System.out.println("SHA-256 of abc: " + DigestUtil.digestToString(DigestUtil.calculateDigestOf("abc", "SHA-256")));

        final Key key = EncryptionUtil.createSymmetricKey();
        final String encrypted = EncryptionUtil.encryptSymmetric("hello", key);
        // The decrypted text prints as hello again, while the encrypted form varies because the
        // key is created anew on each run.
        System.out.println("encrypted: " + encrypted + " decrypted: " + EncryptionUtil.decryptSymmetric(encrypted, key));

        final Map<String, Iterable<String>> query = Map.of("service", List.of("WMS"));
        // The built URL keeps port 80; only the printed copy has it removed, and parsing uses the
        // URL with the port still in it.
        final String url = URLUtils.appendQueryToUrl(URLUtils.buildSubUrl("http://localhost:80/geo/", "wms"), query);
        System.out.println("url: " + URLUtils.removeDefaultPort(url) + " parsed: " + URLUtils.parseQueryStringFromUrl(url));

        // The prefix b is bound to the document's namespace so that the registered name titles can
        // select its b:title elements.
        final XMLPath path = XMLPathCtx.createNew().addNamespace("b", "urn:example:books")
                .register("titles", "//b:title")
                .findIn("<b:books xmlns:b='urn:example:books'><b:title>One</b:title><b:title>Two</b:title></b:books>");
        // A query accepts either a registered name, as with titles, or raw XPath text, as in the
        // second call; this line prints 2 and Two.
        System.out.println("titles: " + path.getNodes("titles").size() + ", second: " + path.getString("string(//b:title[2])"));
    }
}
