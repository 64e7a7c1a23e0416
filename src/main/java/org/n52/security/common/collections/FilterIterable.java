/*
 * Reusable view over another iterable: each iterator() call builds a fresh FilterIterator over a
 * fresh source iterator, so the same filter runs again on every pass.
 */
package org.n52.security.common.collections;

import java.util.Iterator;

public class FilterIterable<NewType, OldType> implements Iterable<NewType> {
	private Iterable<OldType> m_decoratedIterable;
	private Filter<NewType, OldType> m_filter;

	public FilterIterable(Iterable<OldType> decoratedIterable, Filter<NewType, OldType> filter) {
		m_decoratedIterable = decoratedIterable;
		m_filter = filter;
	}

	public Iterator<NewType> iterator() {
		return new FilterIterator<NewType,OldType>(m_decoratedIterable.iterator(), m_filter);
	}
}
