/*
 * Exercises ClasspathLSResourceResolver in two ways: inside a JAXP SchemaFactory, where order.xsd
 * must compile and the schema must reject one document, and through direct calls that check base
 * URIs and the result for an unmapped namespace.
 */
package org.n52.security.common.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.ls.LSInput;
import org.xml.sax.SAXException;

class ClasspathLSResourceResolverTest {

    private static final String TYPES_NS = "urn:n52:test:types";

    @Test
    void schemaImportOfANamespaceIsResolvedFromTheClasspath() throws Exception {
        final SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
        // The resolver must be set before newSchema, because the factory consults it while
        // compiling order.xsd.
        factory.setResourceResolver(new ClasspathLSResourceResolver(false));
        final Schema schema = factory.newSchema(getClass().getResource("/xml/order.xsd"));
        // The value 3 validates, while 0 must raise SAXException, which shows that the compiled
        // schema really constrains content.
        schema.newValidator().validate(new StreamSource(new StringReader("<order>3</order>")));
        assertThrows(SAXException.class,
                () -> schema.newValidator().validate(new StreamSource(new StringReader("<order>0</order>"))));
    }

    @Test
    void resolvesMappedResourcesWithBaseUriAndUnmappedOnesByQuietness() {
        final ClasspathLSResourceResolver resolver = new ClasspathLSResourceResolver(false);
        // With a null base URI, the system id becomes the base URI; when a base URI is given, it
        // is kept instead, as the next call shows.
        final LSInput bySystemId = resolver.resolveResource(XMLConstants.W3C_XML_SCHEMA_NS_URI, TYPES_NS, null, "types.xsd", null);
        assertNotNull(bySystemId.getByteStream());
        assertEquals("types.xsd", bySystemId.getBaseURI());
        assertEquals("base.xsd", resolver.resolveResource(null, TYPES_NS, null, "types.xsd", "base.xsd").getBaseURI());

        // Built with false, the resolver returns null for an unmapped namespace, while the
        // no-argument constructor returns an input whose byte stream is null.
        assertNull(resolver.resolveResource(XMLConstants.W3C_XML_SCHEMA_NS_URI, "urn:unmapped", null, null, null));
        final LSInput quiet = new ClasspathLSResourceResolver().resolveResource(null, "urn:unmapped", null, null, null);
        assertNull(quiet.getByteStream());
    }
}
