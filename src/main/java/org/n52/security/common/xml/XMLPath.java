/*
 * Runs XPath queries against an XML source and returns a string, a first node or all matching
 * nodes. The source is held as an ordered list of nodes: one node, the members of a NodeList, or a
 * document parsed from an input source or from XML text. Each query first asks the shared
 * XMLPathCtx to turn the given text into a compiled expression. It then evaluates that expression
 * on every held node in order. Parse and evaluation failures surface as the unchecked
 * XMLPathException.
 */
package org.n52.security.common.xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XPath queries on a source. A query takes a name given to {@link XMLPathCtx#register(String, String)}
 * or XPath text.
 */
public abstract class XMLPath {

    /**
     * @return the first non-empty string value, or "" when there is none
     */
    public abstract String getString(String xpath);

    /**
     * @return the first matching node, or null
     */
    public abstract Node getNode(String xpath);

    /**
     * @return all matching nodes, in order
     */
    public abstract List<Node> getNodes(String xpath);

    /**
     * Queries a document, a node or the nodes of a list, in order. XML text and input sources are
     * parsed once, namespace-aware.
     */
    public static class SourceXMLPath extends XMLPath {

        /**
         * Supplies the compiled expression for each registered name or XPath text through lookUp.
         */
        private final XMLPathCtx m_ctx;

        /**
         * The context nodes, in the order queries visit them; the list is fixed once the
         * constructor returns.
         */
        private final List<Node> m_nodes;

        private SourceXMLPath(XMLPathCtx ctx, List<Node> nodes) {
            m_ctx = ctx;
            m_nodes = nodes;
        }

        public SourceXMLPath(XMLPathCtx ctx, Node node) {
            this(ctx, Collections.singletonList(node));
        }

        public SourceXMLPath(XMLPathCtx ctx, NodeList nodeList) {
            // The NodeList items are copied into a new list at construction, so later changes to a
            // live NodeList are not seen.
            this(ctx, addAll(new ArrayList<Node>(), nodeList));
        }

        public SourceXMLPath(XMLPathCtx ctx, InputSource source) {
            this(ctx, parse(source));
        }

        /**
         * The string is XML text to parse, not a path or URI; for example, "<a/>" becomes a source
         * holding one document.
         */
        public SourceXMLPath(XMLPathCtx ctx, String source) {
            this(ctx, new InputSource(new StringReader(source)));
        }

        private static Node parse(InputSource source) {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Without namespace awareness, prefixed steps such as b:title would not match elements
            // of that namespace.
            factory.setNamespaceAware(true);
            try {
                return factory.newDocumentBuilder().parse(source);
            }
            catch (ParserConfigurationException | SAXException | IOException e) {
                throw new XMLPathException(e);
            }
        }

        @Override
        public String getString(String xpath) {
            final XPathExpression expression = m_ctx.lookUp(xpath);
            for (final Node node : m_nodes) {
                // A STRING evaluation yields "" when the expression selects nothing, so an empty
                // result moves the search on to the next node.
                final String value = (String) evaluate(expression, node, XPathConstants.STRING);
                if (!value.isEmpty()) {
                    return value;
                }
            }
            // Reached when no node gives a non-empty value, including when the source holds no
            // nodes.
            return "";
        }

        @Override
        public Node getNode(String xpath) {
            // Evaluates over all nodes before taking the first one, so this costs as much as a
            // full getNodes call.
            final List<Node> nodes = getNodes(xpath);
            return nodes.isEmpty() ? null : nodes.get(0);
        }

        @Override
        public List<Node> getNodes(String xpath) {
            final XPathExpression expression = m_ctx.lookUp(xpath);
            final List<Node> result = new ArrayList<>();
            for (final Node node : m_nodes) {
                // Results from each context node are appended after those of earlier nodes; a node
                // matched from two context nodes appears twice.
                addAll(result, (NodeList) evaluate(expression, node, XPathConstants.NODESET));
            }
            return result;
        }

        private static List<Node> addAll(List<Node> target, NodeList nodes) {
            for (int i = 0; i < nodes.getLength(); i++) {
                target.add(nodes.item(i));
            }
            return target;
        }

        /**
         * The caller's cast depends on returnType: STRING gives a String and NODESET gives a
         * NodeList.
         */
        private static Object evaluate(XPathExpression expression, Node node, QName returnType) {
            try {
                return expression.evaluate(node, returnType);
            }
            catch (XPathExpressionException e) {
                throw new XMLPathException(e);
            }
        }
    }

}
