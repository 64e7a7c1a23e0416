/*
 * Presents a SAX InputSource through the DOM Level 3 LSInput interface, so code that expects an
 * LSInput can read it. The character stream, byte stream, system id, public id and encoding are
 * passed through to the wrapped input source in both directions, so a setter here changes that
 * shared object. The base URI, string data and certified-text flag live only in this adapter. The
 * string data starts as null and the flag starts as false.
 */
package org.n52.security.common.xml;

import java.io.InputStream;
import java.io.Reader;

import org.w3c.dom.ls.LSInput;
import org.xml.sax.InputSource;

/**
 * {@link LSInput} view of an {@link InputSource}: streams, ids and encoding are those of the
 * input source, the base URI is given apart.
 */
public class LSInputSourceAdapter implements LSInput {

    /**
     * Shared with the caller: reads and writes of the delegated properties go straight to this
     * object, not to a copy.
     */
    private final InputSource m_inputSource;

    private String m_baseURI;

    private String m_stringData;

    private boolean m_certifiedText;

    public LSInputSourceAdapter(InputSource inputSource, String baseURI) {
        m_inputSource = inputSource;
        m_baseURI = baseURI;
    }

    public Reader getCharacterStream() {
        return m_inputSource.getCharacterStream();
    }

    public void setCharacterStream(Reader characterStream) {
        m_inputSource.setCharacterStream(characterStream);
    }

    public InputStream getByteStream() {
        return m_inputSource.getByteStream();
    }

    public void setByteStream(InputStream byteStream) {
        m_inputSource.setByteStream(byteStream);
    }

    /**
     * Kept apart from the input source, which has no string property, and stays null until it is
     * set.
     */
    public String getStringData() {
        return m_stringData;
    }

    public void setStringData(String stringData) {
        m_stringData = stringData;
    }

    public String getSystemId() {
        return m_inputSource.getSystemId();
    }

    public void setSystemId(String systemId) {
        m_inputSource.setSystemId(systemId);
    }

    public String getPublicId() {
        return m_inputSource.getPublicId();
    }

    public void setPublicId(String publicId) {
        m_inputSource.setPublicId(publicId);
    }

    public String getBaseURI() {
        return m_baseURI;
    }

    public void setBaseURI(String baseURI) {
        m_baseURI = baseURI;
    }

    public String getEncoding() {
        return m_inputSource.getEncoding();
    }

    public void setEncoding(String encoding) {
        m_inputSource.setEncoding(encoding);
    }

    public boolean getCertifiedText() {
        return m_certifiedText;
    }

    public void setCertifiedText(boolean certifiedText) {
        m_certifiedText = certifiedText;
    }

}
