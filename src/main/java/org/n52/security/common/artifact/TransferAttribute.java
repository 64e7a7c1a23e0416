package org.n52.security.common.artifact;

/**
 * A named value that travels with a transferable, such as a header.
 */
public class TransferAttribute {

    private final String m_name;

    private final Object m_value;

    /**
     * Name and value are stored without checks, so either may be null.
     */
    public TransferAttribute(String name, Object value) {
        m_name = name;
        m_value = value;
    }

    public String getName() {
        return m_name;
    }

    public Object getValue() {
        return m_value;
    }

}
