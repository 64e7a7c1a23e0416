package org.n52.security.common.util;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * A keyed object pool. Idle objects are kept for their key, at most the number given to the
 * constructor for each key. Safe for concurrent callers.
 *
 * @param <T> type of the pooled objects
 * @param <K> type of the key
 */
public abstract class AbstractObjectPool<T, K> {

    private final int m_maxIdlePerKey;

    private final Map<K, Deque<T>> m_idleObjects = new HashMap<>();

    public AbstractObjectPool(int maxIdlePerKey) {
        m_maxIdlePerKey = maxIdlePerKey;
    }

    /**
     * @return an idle object kept for the key, or a new one from {@link #create(Object)}
     */
    public T acquire(K key) {
        // Only the lookup is locked; create runs outside the lock, so a slow creation does not
        // hold up other callers.
        synchronized (m_idleObjects) {
            final Deque<T> idle = m_idleObjects.get(key);
            if (idle != null && !idle.isEmpty()) {
                return idle.pop();
            }
        }
        return create(key);
    }

    /**
     * Keeps the object for the key, unless the key already holds the maximum of idle objects.
     */
    public void release(T object, K key) {
        synchronized (m_idleObjects) {
            // The deque stays in the map once made, even after it is emptied again.
            final Deque<T> idle = m_idleObjects.computeIfAbsent(key, k -> new ArrayDeque<>());
            // An object over the limit is dropped; with a limit of zero or less nothing is ever
            // kept.
            if (idle.size() < m_maxIdlePerKey) {
                // Push and pop both work at the head, so the most recently released object is
                // handed out first.
                idle.push(object);
            }
        }
    }

    protected abstract T create(K key);

}
