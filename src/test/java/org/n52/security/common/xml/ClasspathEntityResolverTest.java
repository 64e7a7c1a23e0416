/*
 * Tests an EntityResolver that supplies DTDs by system id or public id, both through a real SAX
 * parse and by direct calls. The note body uses the greeting entity, which is defined only when
 * the DTD is resolved, so the parsed text shows what the resolver supplied.
 */
package org.n52.security.common.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

class ClasspathEntityResolverTest {

    private static String parseNote(String doctype) throws Exception {
        final XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        // The false argument selects the mode that returns null for unresolved entities, as
        // checked at the end of this class.
        reader.setEntityResolver(new ClasspathEntityResolver(false));
        final StringBuilder text = new StringBuilder();
        reader.setContentHandler(new DefaultHandler() {
            @Override
            public void characters(char[] ch, int start, int length) {
                text.append(ch, start, length);
            }
        });
        // If the resolver supplies nothing, greeting stays undefined and no expected text can
        // appear.
        reader.parse(new InputSource(new StringReader("<!DOCTYPE note " + doctype + "><note>&greeting;</note>")));
        return text.toString();
    }

    @Test
    void saxParseFindsDtdBySystemIdAndByPublicId() throws Exception {
        assertEquals("hello from the classpath", parseNote("SYSTEM 'http://example.org/note.dtd'"));
        // The system id here is unmapped, so a match can come only from the public id.
        assertEquals("hello from the classpath", parseNote("PUBLIC '-//N52//DTD Note//EN' 'http://example.org/unmapped.dtd'"));
    }

    @Test
    void unresolvedEntityGivesEmptySourceWhenQuietAndNullOtherwise() throws Exception {
        final InputSource unmapped = new ClasspathEntityResolver().resolveEntity(null, "http://example.org/unmapped.dtd");
        // The default constructor answers both an unmapped id and a missing one with an empty
        // stream rather than null.
        assertEquals(-1, unmapped.getByteStream().read());
        final InputSource missing = new ClasspathEntityResolver().resolveEntity(null, "http://example.org/missing.dtd");
        assertEquals(-1, missing.getByteStream().read());
        // With the flag false, neither id resolves and null comes back, which under SAX lets the
        // parser handle the entity itself.
        assertNull(new ClasspathEntityResolver(false).resolveEntity("-//unmapped", "http://example.org/missing.dtd"));
    }
}
