package app.calendar;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

// Falls back to a second ordering when the base comparator ties
public final class ChainedComparator implements Comparator {
    /**
     * 0 selects the countdown tie-breaker; every other value selects the RawTodo due-time one.
     */
    public final int type;
    /**
     * Cast to SortComparator in both branches, so any other Comparator here throws
     * ClassCastException at the first compare.
     */
    public final Comparator base;

    public ChainedComparator(Comparator comparator, int type) {
        this.type = type;
        base = comparator;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (type) {
            case 0:
                {
                    int compare = ((SortComparator) base).compare(first, second);
                    if (compare == 0) {
                        // Then by distance in days, either direction
                        int leftDays = ((CountdownItem) first).leftDays;
                        Integer distance = leftDays < 0 ? -leftDays : leftDays;
                        int otherLeftDays = ((CountdownItem) second).leftDays;
                        // Example: leftDays -3 and 5 tie in base, then 3 is compared with 5, so
                        // the item three days past sorts first.
                        compare = ComparisonsKt.compareValues(distance, otherLeftDays < 0 ? -otherLeftDays : otherLeftDays);
                    }
                    return compare;
                }
            default:
                {
                    int compare = ((SortComparator) base).compare(first, second);
                    if (compare == 0) {
                        // Then by due time, empty times last
                        String dueTime = ((RawTodo) first).dueTime;
                        String firstTime = dueTime.length() == 0 ? "99:99" : dueTime;
                        String otherDueTime = ((RawTodo) second).dueTime;
                        compare = ComparisonsKt.compareValues(firstTime, otherDueTime.length() != 0 ? otherDueTime : "99:99");
                    }
                    return compare;
                }
        }
    }
}
