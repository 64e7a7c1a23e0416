/*
 * Compiles XPath expressions against a per-context namespace mapping and hands the context to
 * XMLPath objects that run queries over documents, nodes, node lists, input sources or strings.
 * XPath objects are costly to reuse unsafely, so compilation borrows one from a pool shared by all
 * contexts made with createNew, resets it on return and builds the pool's factory lazily from a
 * list of preferred class names. Namespaces should be added before register is called, since
 * register compiles at once. lookUp serves registered expressions by name and compiles any other
 * string on demand.
 */
package org.n52.security.common.xml;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.n52.security.common.util.AbstractObjectPool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Context class for XPath query configuration.
 */
public class XMLPathCtx {

    private static final Logger LOG = LoggerFactory.getLogger(XMLPathCtx.class);

    // semicolon separated xpath factory names values
    public static String PREFERED_XPATH_FACTORIES =
            "org.apache.xpath.jaxp.XPathFactoryImpl" +
            ";" + "com.sun.org.apache.xpath.internal.jaxp.XPathFactoryImpl";

    /**
     * Tries the semicolon-separated class names in order and returns the first one that loads and
     * instantiates; if none does, falls back to the standard JAXP lookup.
     */
    private static XPathFactory createXPathFactory() {
        final String facstr = (PREFERED_XPATH_FACTORIES == null) ? "" : PREFERED_XPATH_FACTORIES;
        final StringTokenizer facs = new StringTokenizer(facstr, ";");
        while (facs.hasMoreTokens()) {
            final String nextFac = facs.nextToken();
            try {
                final Class facClass = Class.forName(nextFac);
                final XPathFactory fac = (XPathFactory) facClass.newInstance();
                if (LOG.isInfoEnabled()) {
                    LOG.info("use class <" + fac.getClass().getName() + "> as xpath factory.");
                }
                return fac;
            }
            catch (final ClassNotFoundException e) {
                if (LOG.isWarnEnabled()) {
                    LOG.warn("class <" + nextFac + "> does not exist, try next.", e);
                }
            }
            catch (final InstantiationException e) {
                if (LOG.isWarnEnabled()) {
                    LOG.warn("instance of class <" + nextFac + "> not createable.", e);
                }
            }
            catch (final IllegalAccessException e) {
                if (LOG.isWarnEnabled()) {
                    LOG.warn("no access to class <" + nextFac + ">.", e);
                }
            }
        }
        if (LOG.isInfoEnabled()) {
            LOG.info("fall back to normal jaxp mechanism.");
        }
        // Reached when the list is empty or null or every listed class failed to load or
        // instantiate.
        final XPathFactory fac = XPathFactory.newInstance();
        if (LOG.isInfoEnabled()) {
            LOG.info("use class <" + fac.getClass().getName() + "> as xpath factory.");
        }
        return fac;
    }

    private static class XPathPool extends AbstractObjectPool<XPath, Void> {

        private final XPathFactory m_xPathFactory;

        public XPathPool(XPathFactory xPathFactory) {
            // The value 5 goes to the pool base class; how it is used there is not shown here.
            super(5);
            m_xPathFactory = xPathFactory;
        }

        public XPath acquire() {
            return acquire(null);
        }

        public void release(XPath xPath) {
            // Resetting puts the XPath back to its factory-fresh state, so the namespace context
            // set by preCompile does not carry over to the next borrower.
            xPath.reset();
            release(xPath, null);
        }

        @Override
        public XPath create(Void key) {
            return m_xPathFactory.newXPath();
        }

    }

    /**
     * Created on the first createNew call and shared by every context made that way, so
     * PREFERED_XPATH_FACTORIES must be set before then to have an effect.
     */
    private static volatile XPathPool xPathPool;

    private static XPathPool getGlobalXPathPool() {
        if (xPathPool == null) {
            xPathPool = new XPathPool(
                createXPathFactory());
        }
        return xPathPool;
    }

    private XPathPool m_xPathPool;

    /**
     * Maps a registered name to its compiled expression; registering a name again replaces the
     * earlier entry.
     */
    private Map<String, XPathExpression> m_nameToPreCompiledExpressionMap = new HashMap<>();

    /**
     * Prefix bindings applied to every expression compiled by this context.
     */
    private SimpleNamespaceContext m_namespaceContext = new SimpleNamespaceContext();

    protected XMLPathCtx(XPathPool xPathPool) {
        super();
        m_xPathPool = xPathPool;
    }

    private XPathPool getXPathPool() {
        return m_xPathPool;
    }

    public XMLPathCtx addNamespace(String prefix, String namespace) {
        m_namespaceContext.add(prefix, namespace);
        return this;
    }

    public XMLPathCtx addNamespaces(SimpleNamespaceContext ctx) {
        m_namespaceContext.addAll(ctx);
        return this;
    }

    public XMLPathCtx addNamespaces(Map<String, String> prefixNamespaceMap) {
        m_namespaceContext.addAll(prefixNamespaceMap);
        return this;
    }

    /**
     * Each call gets its own expression map and namespaces but the shared global pool.
     */
    public static XMLPathCtx createNew() {
        return new XMLPathCtx(getGlobalXPathPool());
    }

    /**
     * The findIn methods pass this context with the source to a new XMLPath, which uses lookUp to
     * resolve expressions.
     */
    public XMLPath findIn(Document doc) {
        return new XMLPath.SourceXMLPath(this, doc);
    }

    public XMLPath findIn(Node node) {
        return new XMLPath.SourceXMLPath(this, node);
    }

    public XMLPath findIn(NodeList nodeList) {
        return new XMLPath.SourceXMLPath(this, nodeList);
    }

    public XMLPath findIn(InputSource source) {
        return new XMLPath.SourceXMLPath(this, source);
    }

    public XMLPath findIn(String source) {
        return new XMLPath.SourceXMLPath(this, source);
    }

    protected XPathExpression lookUp(String xpath) {
        final XPathExpression expression = m_nameToPreCompiledExpressionMap.get(xpath);
        // A registered name wins; any other string is compiled as XPath on each call and not
        // cached, e.g. after register("t", "/a/b") lookUp("t") returns the compiled "/a/b" while
        // lookUp("/a/c") compiles anew.
        return (expression == null) ? preCompile(xpath) : expression;
    }

    private XPathExpression preCompile(String xpath) {
        final XPath path = getXPathPool().acquire();
        try {
            // The context must be set before compile, since prefixes in the expression are
            // resolved against it.
            path.setNamespaceContext(m_namespaceContext);
            return path.compile(xpath);
        }
        catch (final XPathExpressionException e) {
            // XMLPathException is raised without a throws clause, so callers of register and
            // lookUp get an unchecked error for invalid XPath.
            throw new XMLPathException(e);
        }
        finally {
            // Returning the XPath in finally keeps the pool from losing it when compilation fails.
            getXPathPool().release(path);
        }
    }

    public XMLPathCtx register(String xpath) {
        return register(xpath, xpath);
    }

    /**
     * Compiles immediately, so a bad expression fails at registration rather than at query time.
     */
    public XMLPathCtx register(String name, String xpath) {
        m_nameToPreCompiledExpressionMap.put(name, preCompile(xpath));
        return this;
    }

}
