package app.platform;

import app.calendar.SortComparator;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Deep ordering of lists and maps by SortComparator type 9.
 */
public final class Q_2 {
    public static final SortComparator d = new SortComparator(9);

    private Q_2() {
    }

    /**
     * Shorter lists first, then element by element.
     */
    public static int e(List first, List second) {
        int order = Integer.compare(first.size(), second.size());
        for (int i = 0; order == 0 && i < first.size(); i++) {
            order = d.compare(first.get(i), second.get(i));
        }
        return order;
    }

    /**
     * Smaller maps first, then entry by entry in key order: key, then value.
     */
    public static int f(Map first, Map second) {
        int order = Integer.compare(first.size(), second.size());
        if (order != 0) {
            return order;
        }
        TreeMap sorted = new TreeMap(d);
        sorted.putAll(first);
        TreeMap otherSorted = new TreeMap(d);
        otherSorted.putAll(second);
        Iterator<Map.Entry> entries = sorted.entrySet().iterator();
        Iterator<Map.Entry> otherEntries = otherSorted.entrySet().iterator();
        while (order == 0 && entries.hasNext() && otherEntries.hasNext()) {
            Map.Entry entry = entries.next();
            Map.Entry otherEntry = otherEntries.next();
            order = d.compare(entry.getKey(), otherEntry.getKey());
            if (order == 0) {
                order = d.compare(entry.getValue(), otherEntry.getValue());
            }
        }
        return order;
    }
}
