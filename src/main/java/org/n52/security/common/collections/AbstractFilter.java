package org.n52.security.common.collections;

/**
 * Filter whose input and output types match; subclasses supply accept and may override transform.
 */
public abstract class AbstractFilter<Type> implements Filter<Type, Type> {
	/**
	 * Default behavior is to transform all instances like they are. Override
	 * this behavior if this filter should actually transform one instance to
	 * another one.
	 * 
	 * @return the same instance that was passed to the filter
	 */
	public Type transform(Type instance) {
		return instance;
	}
}
