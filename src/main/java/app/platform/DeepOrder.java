/*
 * Orders lists and maps structurally, with one shared SortComparator of type 9 for their elements,
 * keys and values. Size decides first. Only collections of equal size are compared item by item,
 * stopping at the first difference.
 */
package app.platform;

import app.calendar.SortComparator;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Deep ordering of lists and maps by SortComparator type 9.
 */
public final class DeepOrder {
    public static final SortComparator COMPARATOR = new SortComparator(9);

    private DeepOrder() {
    }

    /**
     * Shorter lists first, then element by element.
     */
    public static int compareLists(List first, List second) {
        int order = Integer.compare(first.size(), second.size());
        // The loop runs only while order is 0, so [1,2] against [1,3] stops at index 1 with that
        // element's result. Equal sizes keep second.get(i) in range.
        for (int i = 0; order == 0 && i < first.size(); i++) {
            order = COMPARATOR.compare(first.get(i), second.get(i));
        }
        return order;
    }

    /**
     * Smaller maps first, then entry by entry in key order: key, then value.
     */
    public static int compareMaps(Map first, Map second) {
        int order = Integer.compare(first.size(), second.size());
        if (order != 0) {
            return order;
        }
        // Both maps are copied into TreeMaps under the same comparator, so entries are walked in
        // one key order whatever each map's own order. Keys the comparator ranks equal collapse
        // into one entry, and the loop then ends when the shorter map runs out.
        TreeMap sorted = new TreeMap(COMPARATOR);
        sorted.putAll(first);
        TreeMap otherSorted = new TreeMap(COMPARATOR);
        otherSorted.putAll(second);
        Iterator<Map.Entry> entries = sorted.entrySet().iterator();
        Iterator<Map.Entry> otherEntries = otherSorted.entrySet().iterator();
        while (order == 0 && entries.hasNext() && otherEntries.hasNext()) {
            Map.Entry entry = entries.next();
            Map.Entry otherEntry = otherEntries.next();
            order = COMPARATOR.compare(entry.getKey(), otherEntry.getKey());
            if (order == 0) {
                // Values are compared only when the keys match, so {a:1} against {b:0} is decided
                // by comparing a with b.
                order = COMPARATOR.compare(entry.getValue(), otherEntry.getValue());
            }
        }
        return order;
    }
}
