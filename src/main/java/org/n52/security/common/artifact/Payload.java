package org.n52.security.common.artifact;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * The content of a transferable, kept as bytes.
 */
public class Payload {

    private final byte[] m_bytes;

    public Payload(byte[] bytes) {
        // The array is stored as given, not copied, so later changes to it show in every stream.
        m_bytes = bytes;
    }

    /**
     * @return a new stream over the bytes on each call
     */
    public InputStream getAsStream() {
        return new ByteArrayInputStream(m_bytes);
    }

}
