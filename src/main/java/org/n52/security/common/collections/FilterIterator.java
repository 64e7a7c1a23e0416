/*
 * Yields filter.transform of each source element the filter accepts, reading one element ahead.
 * The constructor and every next call run findNext, which stores the upcoming value, so accept and
 * transform run before the caller asks for that value; once the source is exhausted, next returns
 * null.
 */
package org.n52.security.common.collections;

import java.util.Iterator;

public class FilterIterator<NewType, OldType> implements Iterator<NewType> {
	private Iterator<OldType> m_decoratedIterator;
	private Filter<NewType, OldType> m_filter;
	private NewType m_next;
	private boolean m_hasNext;

	public FilterIterator(Iterator<OldType> decoratedIterator, Filter<NewType, OldType> filter) {
		m_decoratedIterator = decoratedIterator;
		m_filter = filter;
		findNext();
	}

	public boolean hasNext() {
		return m_hasNext;
	}
	
	private void findNext() {
		boolean hasNext = false;
		NewType next = null;
		while (!hasNext && m_decoratedIterator.hasNext()) {
			OldType instance = m_decoratedIterator.next();
			if (m_filter.accept(instance)) {
				next = m_filter.transform(instance);
				hasNext = true;
			}
		}
		m_next = next;
		m_hasNext = hasNext;
	} 

	public NewType next() {
		NewType next = m_next;
		findNext();
		return next;
	}

	public void remove() {
		throw new UnsupportedOperationException("<remove> is not implemented on decorated iterators");
	}
}
