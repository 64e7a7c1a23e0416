/*
 * Static helpers that copy iterables, iterators and varargs into lists, sets and arrays, wrap
 * sources in lazy filtering or transforming views, invert maps, and search with a Filter. The
 * list, set and array helpers all funnel into the two addAll loops, and each varargs overload goes
 * through Arrays.asList first. The filter and transform methods only build FilterIterable or
 * FilterIterator objects, so the Filter runs when the result is iterated, not when the method is
 * called. Iterator overloads consume the iterator they are given.
 */
package org.n52.security.common.collections;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CollectionUtil {
	
	/**
	 * Returns the same collection it was given, so calls can be chained; duplicates follow the
	 * target's own rules, e.g. adding a, a to a HashSet leaves one element.
	 */
	public static <CollectionType extends Collection<ItemType>,ItemType> CollectionType addAll(CollectionType col, Iterable<? extends ItemType> items) {
		for (ItemType item : items) {
			col.add(item);
		}
		return col;
	}

	public static <CollectionType extends Collection<ItemType>,ItemType> CollectionType addAll(CollectionType col, Iterator<? extends ItemType> items) {
		while (items.hasNext()) {
			col.add(items.next());
		}
		return col;
	}

	public static <CollectionType extends Collection<ItemType>,ItemType> CollectionType addAll(CollectionType col, ItemType... items) {
		return addAll(col, Arrays.asList(items));
	}

	public static <X> X[] asArray(Class<X> arrayType, Iterable<X> items) {
		return asArray(arrayType, items.iterator());
	}

	@SuppressWarnings("unchecked")
	public static <X> X[] asArray(Class<X> arrayType, Iterator<? extends X> items) {
		// The list fixes the element count before the array is made, since an iterator has no
		// size; Array.newInstance creates an array of the runtime class arrayType so the cast
		// holds, e.g. String.class gives a real String[] rather than Object[].
		List<X> list = asList(items);
		return list.toArray((X[])Array.newInstance(arrayType, list.size()));
	}
	
	public static <X> List<X> asList(Iterable<? extends X> items) {
		return addAll(new ArrayList<X>(), items);
	}
	
	public static <X> List<X> asList(Iterator<? extends X> items) {
		return addAll(new ArrayList<X>(), items);
	}
	
	public static <X> List<X> asList(X... items) {
		return asList(Arrays.asList(items));
	}
		
	public static <X> Set<X> asSet(Iterable<? extends X> items) {
		return addAll(new HashSet<X>(), items);
	}

	public static <X> Set<X> asSet(Iterator<? extends X> items) {
		return addAll(new HashSet<X>(),items);
	}

	public static <X> Set<X> asSet(X... items) {
		return asSet(Arrays.asList(items));
	}
	/**
	 * LinkedHashSet drops duplicates but keeps first-seen order, so asOrderedSet(b, a, b) iterates
	 * b then a.
	 */
	public static <X> Set<X> asOrderedSet(Iterable<? extends X> items) {
		return addAll(new LinkedHashSet<X>(), items);
	}

	public static <X> Set<X> asOrderedSet(Iterator<? extends X> items) {
		return addAll(new LinkedHashSet<X>(),items);
	}

	public static <X> Set<X> asOrderedSet(X... items) {
		return asOrderedSet(Arrays.asList(items));
	}
	
	/**
	 * Every call to iterator() returns the same wrapped iterator, so the result can be walked
	 * once; a second for-each loop sees no elements.
	 */
	public static <X> Iterable<X> asIterable(final Iterator<X> items) {
		return new Iterable<X>() {
			public Iterator<X> iterator() {
				return items;
			}
			
		};
	}

	public static <X> Iterable<X> filter(Iterable<X> items, Filter<X, X> filter) {
		return new FilterIterable<X, X>(items, filter);
	}

	public static <X> Iterator<X> filter(Iterator<X> items, Filter<X, X> filter) {
		return new FilterIterator<X, X>(items, filter);
	}

	public static <NewType, OldType> Iterable<NewType> transform(Iterable<OldType> itemsToTransform, Filter<NewType, OldType> transformer) {
		return new FilterIterable<NewType, OldType>(itemsToTransform, transformer);
	}

	public static <NewType, OldType> Iterator<NewType> transform(Iterator<OldType> itemsToTransform, Filter<NewType, OldType> transformer) {
		return new FilterIterator<NewType, OldType>(itemsToTransform, transformer);
	}

	public static <Key,Value> Map<Value,Key> mirror(final Map<Key, Value> in) {
		return mirror(new HashMap<Value, Key>(), in);
	}

	/**
	 * Values become keys; when two keys share a value, the entry reached last in the source map's
	 * iteration order wins.
	 */
	public static <Key,Value> Map<Value, Key> mirror(Map<Value,Key> target, final Map<Key, Value> in) {
		for (Map.Entry<Key, Value> entry : in.entrySet()) {
			target.put(entry.getValue(), entry.getKey());
		}
		return target;
	}

	public static <X> boolean contains(Iterable<X> items, Filter<?, X> filter) {
		return contains(items.iterator(), filter);
	}
	
	public static <X> boolean contains(Iterator<X> items, Filter<?, X> filter) {
		while (items.hasNext()) {
			X item = items.next();
			if (filter.accept(item)) {
				return true;
			}
		}
		return false;
	}

	public static <X> X findFirst(Iterable<X> items, Filter<X, X> filter) {
		return findFirstAndTransform(items, filter);
	}

	public static <X> X findFirst(Iterator<X> items, Filter<X, X> filter) {
		return findFirstAndTransform(items, filter);
	}

	public static <NewType, OldType> NewType findFirstAndTransform(Iterable<OldType> items, Filter<NewType, OldType> filter) {
		return findFirstAndTransform(items.iterator(), filter);
	}
	/**
	 * Returns null both when nothing is accepted and when transform itself returns null for the
	 * first accepted item; items after the first match are not read.
	 */
	public static <NewType, OldType> NewType findFirstAndTransform(Iterator<OldType> items, Filter<NewType, OldType> filter) {
		while (items.hasNext()) {
			OldType item = items.next();
			if (filter.accept(item)) {
				return filter.transform(item);
			}
		}
		return null;
	}

	public static <X> int findIndex(Iterable<X> items, Filter<?, X> filter) {
		return findIndex(items.iterator(), filter);
	}
	
	/**
	 * Counts every item read, accepted or not, so the result is the position in the source; e.g.
	 * rejecting x and y and accepting z returns 2, and no match returns -1.
	 */
	public static <X> int findIndex(Iterator<X> items, Filter<?, X> filter) {
		int i = 0;
		while (items.hasNext()) {
			if (filter.accept(items.next())) {
				return i;
			}
			i++;
		}
		return -1;
	}
}
