/*
 * Tests XMLPathCtx, which holds namespace prefixes and named XPath expressions and hands out
 * XMLPath objects for a chosen source. Queries must behave the same on XML text, an InputSource, a
 * Document, an Element and a NodeList, and bad expressions or bad XML must raise XMLPathException.
 */
package org.n52.security.common.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

class XMLPathCtxTest {

    private static final String NS = "urn:n52:test:order";

    private static final String XML = "<o:order xmlns:o='" + NS + "'><o:item>a</o:item><o:item>b</o:item></o:order>";

    private static XMLPathCtx newCtx() {
        // The prefix must be added before register, because the expression uses o: and
        // registration rejects unbound prefixes, as the last test shows.
        return XMLPathCtx.createNew().addNamespace("o", NS).register("items", "//o:item");
    }

    private static List<String> texts(List<Node> nodes) {
        return nodes.stream().map(Node::getTextContent).toList();
    }

    private static Document parse() throws Exception {
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, the parsed o: elements would carry no namespace and the
        // o:item paths would not match them.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(XML)));
    }

    @Test
    void queriesEachSourceWithRegisteredAndPlainXPath() throws Exception {
        final XMLPathCtx ctx = newCtx();
        final Document doc = parse();
        for (final XMLPath path : List.of(ctx.findIn(XML), ctx.findIn(new InputSource(new StringReader(XML))),
                ctx.findIn(doc), ctx.findIn((Node) doc.getDocumentElement()))) {
            assertEquals(List.of("a", "b"), texts(path.getNodes("items")));
            assertEquals("a", path.getNode("items").getTextContent());
            assertEquals("b", path.getString("string(/o:order/o:item[2])"));
            // A path with no match gives null from getNode and an empty string from getString, not
            // an exception.
            assertNull(path.getNode("//o:none"));
            assertEquals("", path.getString("//o:none"));
        }

        // For a NodeList, the expression is applied to each item node, so self::o:item returns
        // both; getString yields "b" because only the second item satisfies the predicate.
        final XMLPath eachItem = ctx.findIn(doc.getElementsByTagNameNS(NS, "item"));
        assertEquals(List.of("a", "b"), texts(eachItem.getNodes("self::o:item")));
        assertEquals("b", eachItem.getString("self::o:item[. = 'b']"));
    }

    @Test
    void rejectsBadExpressionsAndBadXml() {
        final XMLPathCtx ctx = newCtx();
        assertThrows(XMLPathException.class, () -> ctx.register("broken", "//o:item["));
        assertThrows(XMLPathException.class, () -> ctx.register("unknown", "//x:item"));
        assertThrows(XMLPathException.class, () -> ctx.findIn("<o:order"));
    }
}
