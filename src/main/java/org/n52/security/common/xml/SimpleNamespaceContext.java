/*
 * Resolves XML namespace prefixes from one mutable map of prefix to namespace URI. Entries are
 * added one at a time or copied in from a map or another context, and a later entry for a prefix
 * replaces the earlier one. A lookup by prefix reads the map directly. A lookup by URI filters the
 * map's entries lazily, so the result follows HashMap order and reflects the map as it is while
 * being iterated.
 */
package org.n52.security.common.xml;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

import org.n52.security.common.collections.CollectionUtil;
import org.n52.security.common.collections.Filter;

/**
 * {@link NamespaceContext} backed by a map of prefix to namespace URI.
 */
public class SimpleNamespaceContext implements NamespaceContext {

    private final Map<String, String> m_prefixToNamespaceMap = new HashMap<>();

    /**
     * Overwrites any namespace already bound to the prefix.
     */
    public void add(String prefix, String namespace) {
        m_prefixToNamespaceMap.put(prefix, namespace);
    }

    public void addAll(SimpleNamespaceContext ctx) {
        addAll(ctx.m_prefixToNamespaceMap);
    }

    public void addAll(Map<String, String> prefixNamespaceMap) {
        m_prefixToNamespaceMap.putAll(prefixNamespaceMap);
    }

    /**
     * @return the namespace of the prefix, or {@link XMLConstants#NULL_NS_URI} for an unknown one
     */
    @Override
    public String getNamespaceURI(String prefix) {
        final String namespace = m_prefixToNamespaceMap.get(prefix);
        return (namespace == null) ? XMLConstants.NULL_NS_URI : namespace;
    }

    @Override
    public String getPrefix(String namespaceURI) {
        // When several prefixes are bound to one URI, the one returned depends on HashMap
        // iteration order, not on insertion order.
        final Iterator<String> prefixes = getPrefixes(namespaceURI);
        return prefixes.hasNext() ? prefixes.next() : null;
    }

    @Override
    public Iterator<String> getPrefixes(final String namespaceURI) {
        return CollectionUtil.transform(m_prefixToNamespaceMap.entrySet().iterator(),
                new Filter<String, Map.Entry<String, String>>() {

                    public boolean accept(Map.Entry<String, String> entry) {
                        // Only entries whose namespace equals the given URI pass, and transform
                        // then yields their prefixes.
                        return entry.getValue().equals(namespaceURI);
                    }

                    public String transform(Map.Entry<String, String> entry) {
                        return entry.getKey();
                    }
                });
    }

}
