package org.n52.security.common.collections;

/**
 * Transforming filter that accepts every instance unless a subclass narrows accept.
 */
public abstract class AbstractTransformerFilter<NewType, OldType> implements Filter<NewType, OldType> {
	/**
	 * Default behavior is to include all instances in the iteration. Override this
	 * behavior if this transformer should only transform some instances.
	 * 
	 * @return <code>true</code>
	 */
	public boolean accept(OldType instance) {
		return true;
	}
}
