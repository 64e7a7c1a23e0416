package org.n52.security.common.collections;

/**
 * Combines a predicate and a mapping. The shown utilities call transform only on instances that
 * accept returned true for.
 */
public interface Filter<NewType, OldType> {
	/**
	 * Check whether the current item should be in the results.
	 * @param instance the instance to test
	 * @return <code>true</code> if the instance should be part of the results. Returns <code>false</code> if the instance should <b>not</b> be part of the results.
	 */
	boolean accept(OldType instance);
	
	/**
	 * Transform one instance to another.
	 * @param instance the instance to transform
	 * @return the result of the transformation.
	 */
	NewType transform(OldType instance);
}
