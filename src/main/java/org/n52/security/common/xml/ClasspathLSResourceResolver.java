package org.n52.security.common.xml;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;
import org.xml.sax.InputSource;

/**
 * {@link org.w3c.dom.ls.LSResourceResolver} implementation based on <code>ClasspathEntityResolver</code>
 */
public class ClasspathLSResourceResolver extends ClasspathEntityResolver implements LSResourceResolver {

    /**
     * Own logger so trace output names this class rather than the parent.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ClasspathLSResourceResolver.class);

    /**
     * constructor
     */
    public ClasspathLSResourceResolver() {
        super();
    }

    /**
     * constructor
     * @param quite
     */
    public ClasspathLSResourceResolver(boolean quite) {
        super(quite);
    }

    /**
     * constructor
     * @param quite
     * @param loader
     */
    public ClasspathLSResourceResolver(boolean quite,
                                       ClassLoader loader) {
        super(quite,
              loader);
    }

    /**
     * Same lookup as resolveEntity, with the namespace URI as a third key, so an import that names
     * only a namespace can still be mapped.
     */
    @Override
    public LSInput resolveResource(String type,
                                   String namespaceURI,
                                   String publicId,
                                   String systemId,
                                   String baseURI) {
        /*
         * Resolve entity on the following rules: 1. search in mapping with system-id -> use mapped resource file 2.
         * search in mapping with public-id -> use mapped resource file 3. search in mapping with namespace -> use
         * mapped resource file 4. if the resource file is found load it via the classloader 5. nothing found and
         * quite is true -> return an empty input 6. nothing found and quite is false -> return null
         */
        if (LOG.isTraceEnabled()) {
            LOG.trace("ClasspathLSResourceResolver.resolveResource(" + type + "," + namespaceURI + "," + publicId + "," + systemId + "," + baseURI + ")");
        }

        String resourcefile = null;
        if (resourcefile == null && systemId != null) {
            resourcefile = getMappedResourceFileName(systemId);
        }
        if (resourcefile == null && publicId != null) {
            resourcefile = getMappedResourceFileName(publicId);
        }
        if (resourcefile == null && namespaceURI != null) {
            resourcefile = getMappedResourceFileName(namespaceURI);
        }
        if (resourcefile != null) {
            final InputSource resolvedsource = createInputSource(resourcefile);
            if (resolvedsource != null) {
                // The base URI is preferred. The system id serves as the base only when the parser
                // supplies no base URI.
                return toLSInput(resolvedsource, baseURI != null ? baseURI : systemId);
            }
        }

        /*
         * fall back option, if nothing found return null, or an empty input if configured.
         */
        return isQuite() ? toLSInput(new InputSource(), null) : null;
    }

    /**
     *  convert the given {@link org.xml.sax.InputSource} to a {@link org.w3c.dom.ls.LSInput}
     *
     * @param inputSource <b>cannot be null</b>
     * @param baseUri <b>can be null</b>
     * @return converted inputsource
     */
    private LSInput toLSInput(InputSource inputSource,
                                       String baseUri) {
        // A fresh adapter wraps each resolved source.
        return new LSInputSourceAdapter(inputSource, baseUri);
    }
}
