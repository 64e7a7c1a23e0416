package org.n52.security.common.artifact;

import java.util.HashMap;
import java.util.Map;

/**
 * A payload with named attributes, ready to be transferred.
 */
public class Transferable {

    private final Map<String, TransferAttribute> m_attributes = new HashMap<>();

    private final Payload m_payload;

    /**
     * @param payload the content <b>cannot be null</b>
     * @param attributes keyed by their names; a later one replaces an earlier one of the same name
     */
    public Transferable(Payload payload, TransferAttribute... attributes) {
        m_payload = payload;
        // Attributes are put in argument order, which is why the last one of a name wins.
        for (final TransferAttribute attribute : attributes) {
            // A null entry in the array fails here with a NullPointerException.
            m_attributes.put(attribute.getName(), attribute);
        }
    }

    /**
     * @return the attribute of that name, or null
     */
    public TransferAttribute getAttribute(String name) {
        return m_attributes.get(name);
    }

    /**
     * @return the value of the attribute of that name, or null if there is no such attribute
     */
    public Object getAttributeValue(String name) {
        final TransferAttribute attribute = getAttribute(name);
        // An attribute whose own value is null also gives null, so null cannot tell a missing
        // attribute from an empty one.
        return (attribute == null) ? null : attribute.getValue();
    }

    public Payload getPayload() {
        return m_payload;
    }

}
