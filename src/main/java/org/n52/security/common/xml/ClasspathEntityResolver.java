package org.n52.security.common.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * SAX EntityResolver implementation resolve entity definitions via entity-mapping.properties which contains the mapping
 * system-id -> classpath-resource. You can configure your own mapping rules in multiple resources with the same
 * name "META-INF/xml/entity-mapping.properties". The resolver load and combine this files to one mapping entry store.
 */
public class ClasspathEntityResolver implements EntityResolver {

    private static final Logger LOG = LoggerFactory.getLogger(ClasspathEntityResolver.class);

    private static final byte[] EMPTY_BYTES = new byte[0];

    private static final String MAPPING_FILE_LOCATION = "META-INF/xml/entity-mapping.properties";

    /**
     * Keys may be system ids, public ids or (for the LS subclass) namespace URIs, all in one map.
     */
    private Map<String, String> m_systemToClasspathMapping = new HashMap<>();

    /**
     * Held weakly so the resolver does not keep the loader alive. Once the loader is collected,
     * createInputSource returns null and the fallback applies.
     */
    private WeakReference<ClassLoader> m_classLoader;

    /**
     * When true, an unresolved entity yields an empty source instead of null. The no-argument
     * constructor sets it true.
     */
    private boolean m_quite;

    public ClasspathEntityResolver() {
        this(true);
    }

    public ClasspathEntityResolver(boolean quite) {
        this(quite, null);
    }

    public ClasspathEntityResolver(boolean quite, ClassLoader loader) {
        m_quite = quite;
        loadMapping(loader);
    }

    protected void loadMapping(ClassLoader classloader) {
        ClassLoader resourceLoader = classloader;
        // A null loader means the loader of this class, or of the runtime subclass.
        if (classloader == null) {
            resourceLoader = getClass().getClassLoader();
        }

        try {
            final Enumeration<URL> files = resourceLoader.getResources(MAPPING_FILE_LOCATION);
            while (files.hasMoreElements()) {
                final URL resource = files.nextElement();
                final Properties mappings = new Properties();
                final InputStream in = resource.openStream();
                try {
                    mappings.load(in);
                    for (final String key : mappings.stringPropertyNames()) {
                        // When several mapping files define the same key, the one enumerated last
                        // wins.
                        m_systemToClasspathMapping.put(key, mappings.getProperty(key));
                    }
                }
                catch (final IOException ex) {
                    if (LOG.isWarnEnabled()) {
                        LOG.warn("could not load <" + resource + ">. "
                                + "Loading of entities specified within this mapping file will fail. Error reason:", ex);
                    }
                }
                finally {
                    try {
                        in.close();
                    }
                    catch (final IOException ex) {

                    }
                }
            }
        }
        catch (final IOException e) {
            if (LOG.isWarnEnabled()) {
                LOG.warn("could not load <entity-mapping.properties> from classpath, loading of entities will fail. Error reason:", e);
            }
        }

        // Set even when loading failed, so resources are always looked up through the same loader
        // the mappings came from.
        m_classLoader = new WeakReference<>(resourceLoader);
    }

    /**
     * @return true, if an empty InputSource is returned instead of null when an entity cannot be resolved
     */
    public boolean isQuite() {
        return m_quite;
    }

    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        /*
         * Resolve entity on the following rules: 1. search in mapping with system-id -> use mapped resource file 2.
         * search in mapping with public-id -> use mapped resource file 3. if the resource file is found load it via
         * the classloader 4. nothing found and quite is true -> return an empty input source 5. nothing found and
         * quite is false -> return null
         */
        if (LOG.isTraceEnabled()) {
            LOG.trace("ClasspathEntityResolver.resolveEntity(" + publicId + "," + systemId + ")");
        }

        String resourcefile = null;
        // The system id takes precedence. The public id is consulted only when the system id has
        // no mapping.
        if (resourcefile == null && systemId != null) {
            resourcefile = getMappedResourceFileName(systemId);
        }
        if (resourcefile == null && publicId != null) {
            resourcefile = getMappedResourceFileName(publicId);
        }
        if (resourcefile != null) {
            final InputSource resolvedsource = createInputSource(resourcefile);
            // A mapping whose resource is absent from the classpath falls through to the fallback
            // below.
            if (resolvedsource != null) {
                return resolvedsource;
            }
        }

        /*
         * fall back option, if nothing found return null, or an empty input source if configured.
         */
        return isQuite() ? emptyInputSource() : null;

    }

    protected InputSource createInputSource(String resourcefile) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Try to resolve entity from resource file <" + resourcefile + ">");
        }
        final ClassLoader loader = m_classLoader.get();
        InputSource result = null;
        if (loader != null && resourcefile != null) {
            // The mapped value is a classpath resource path, resolved by the loader.
            final InputStream resourcestream = loader.getResourceAsStream(resourcefile);
            if (resourcestream != null) {
                result = new InputSource(resourcestream);
            }
            else {
                if (LOG.isWarnEnabled()) {
                    LOG.warn("entity mapping with value <" + resourcefile + "> seems broken," + " because the resourcestream"
                            + " does not exist in the classpath." + " Entity won't be resolved.");
                }
            }
        }
        return result;
    }

    protected InputSource emptyInputSource() {
        // A new stream is made on each call because a stream can be consumed only once.
        return new InputSource(new ByteArrayInputStream(EMPTY_BYTES));
    }

    protected String getMappedResourceFileName(String identifier) {
        return m_systemToClasspathMapping.get(identifier);
    }

}
