package org.n52.security.common.collections;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Tests the iterable helpers: lazy filtering and transforming views, first-match searches, and
 * conversions between arrays, lists, sets, iterators and maps. A Filter both accepts an element
 * and transforms it. Each of the two abstract bases fills in one half: EVEN only decides, and
 * AS_TEXT only maps.
 */
class CollectionUtilTest {

    /**
     * Only accept is written here; as the results below show, this base passes elements through
     * untransformed.
     */
    private static final Filter<Integer, Integer> EVEN = new AbstractFilter<Integer>() {
        public boolean accept(Integer instance) {
            return instance % 2 == 0;
        }
    };

    /**
     * Only transform is written here; as the results below show, this base accepts every element,
     * so both 1 and 2 are mapped.
     */
    private static final Filter<String, Integer> AS_TEXT = new AbstractTransformerFilter<String, Integer>() {
        public String transform(Integer instance) {
            return "#" + instance;
        }
    };

    @Test
    void filtersAndTransformsLazily() {
        final List<Integer> tested = new ArrayList<>();
        // Records every element offered to accept, to show when and how often the view reads its
        // source.
        final Filter<String, Integer> evenAsText = new Filter<String, Integer>() {
            public boolean accept(Integer instance) {
                tested.add(instance);
                return EVEN.accept(instance);
            }

            public String transform(Integer instance) {
                return AS_TEXT.transform(instance);
            }
        };
        final Iterable<String> result = CollectionUtil.transform(List.of(1, 2, 3, 4), evenAsText);
        // Nothing has been tested at creation, which shows the view is lazy.
        assertTrue(tested.isEmpty());
        assertEquals(List.of("#2", "#4"), CollectionUtil.asList(result));
        // Each element is tested exactly once, odd ones included, in source order.
        assertEquals(List.of(1, 2, 3, 4), tested);

        assertEquals(List.of(2, 4), CollectionUtil.asList(CollectionUtil.filter(List.of(1, 2, 3, 4).iterator(), EVEN)));
        assertEquals(List.of("#1", "#2"), CollectionUtil.asList(CollectionUtil.transform(List.of(1, 2), AS_TEXT)));
        final Iterator<Integer> iterator = CollectionUtil.filter(List.of(2), EVEN).iterator();
        // Views reject remove, and the failed call does not advance the iterator, so next still
        // gives 2.
        assertThrows(UnsupportedOperationException.class, iterator::remove);
        assertEquals(2, iterator.next());
        assertFalse(iterator.hasNext());
    }

    @Test
    void searchFindsFirstMatchOrReportsNone() {
        final List<Integer> items = List.of(1, 3, 4, 6);
        assertTrue(CollectionUtil.contains(items, EVEN));
        // findFirst returns 4, the first even element, and findIndex gives its position, 2,
        // counted from zero.
        assertEquals(4, CollectionUtil.findFirst(items, EVEN));
        // AS_TEXT accepts everything, so the first element, 1, is the one transformed.
        assertEquals("#1", CollectionUtil.findFirstAndTransform(items, AS_TEXT));
        assertEquals(2, CollectionUtil.findIndex(items, EVEN));

        final List<Integer> odd = List.of(1, 3);
        assertFalse(CollectionUtil.contains(odd, EVEN));
        assertNull(CollectionUtil.findFirst(odd.iterator(), EVEN));
        // When nothing matches, the index is -1 and the found element is null.
        assertEquals(-1, CollectionUtil.findIndex(odd, EVEN));
    }

    @Test
    void collectsAndMirrors() {
        assertArrayEquals(new String[] {"b", "a"}, CollectionUtil.asArray(String.class, List.of("b", "a")));
        assertEquals(List.of("b", "a", "b"), CollectionUtil.asList("b", "a", "b"));
        assertEquals(Set.of("a", "b"), CollectionUtil.asSet("b", "a", "b"));
        // The ordered set drops the repeated b but keeps first-seen order.
        assertEquals(List.of("b", "a"), new ArrayList<>(CollectionUtil.asOrderedSet("b", "a", "b")));
        assertEquals(List.of("x", "y"), CollectionUtil.addAll(new ArrayList<>(List.of("x")), "y"));
        final Iterator<String> iterator = List.of("x").iterator();
        // The iterable hands back the very iterator it was given instead of a copy.
        assertSame(iterator, CollectionUtil.asIterable(iterator).iterator());
        // mirror swaps keys and values.
        assertEquals(Map.of("one", 1, "two", 2), CollectionUtil.mirror(Map.of(1, "one", 2, "two")));
    }
}
