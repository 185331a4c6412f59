package app.calendar;

import app.platform.DeepOrder;

import kotlin.comparisons.ComparisonsKt;

import androidx.recyclerview.widget.RecyclerView;

import recycler.PrefetchTask;

import schema.ColumnRecord;
import schema.IndexRecord;

import java.io.File;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

// One comparator class for several orderings, selected by type
public final class SortComparator implements Comparator {
    /**
     * 0 to 9 pick the cases below; any other value falls to the default file ordering.
     */
    public final int type;

    public SortComparator(int type) {
        this.type = type;
    }

    @Override
    public final int compare(Object first, Object second) {
        // The type chosen at construction fixes the argument class: CountdownItem, RawTodo,
        // PrefetchTask, File, Map.Entry with Integer keys, ColumnRecord, IndexRecord, or any value for 9. A mismatched argument
        // throws ClassCastException.
        switch (this.type) {
            case 0:
                {
                    // Countdowns that are not yet past come first
                    Integer past = 1;
                    Integer upcoming = 0;
                    // leftDays 0 counts as upcoming. Example: 0 versus -1 maps to 0 versus 1,
                    // giving -1, so today's countdown precedes yesterday's; any two upcoming ones
                    // tie at 0.
                    return ComparisonsKt.compareValues(((CountdownItem) first).leftDays >= 0 ? upcoming : past,
                            ((CountdownItem) second).leftDays >= 0 ? upcoming : past);
                }
            case 1:
                // Later due date first
                return ComparisonsKt.compareValues(((RawTodo) second).dueDate, ((RawTodo) first).dueDate);
            case 2:
                {
                    // Todos without a due time sort last
                    String dueTime = ((RawTodo) first).dueTime;
                    String firstTime = dueTime.length() == 0 ? "99:99" : dueTime;
                    String otherDueTime = ((RawTodo) second).dueTime;
                    return ComparisonsKt.compareValues(firstTime, otherDueTime.length() != 0 ? otherDueTime : "99:99");
                }
            case 3:
                {
                    PrefetchTask task = (PrefetchTask) first;
                    PrefetchTask otherTask = (PrefetchTask) second;
                    RecyclerView view = task.view;
                    int result = 0;
                    // Tasks with a null view go after those with one. Otherwise an immediate task
                    // comes first, then larger viewVelocity, then smaller distanceToItem.
                    if ((view == null ? 1 : 0) != (otherTask.view == null ? 1 : 0)) {
                        // Reached only when exactly one view is null: a null first view returns 1,
                        // otherwise control falls to the -1 at the end.
                        if (view == null) {
                            return 1;
                        }
                    } else {
                        boolean flag = task.immediate;
                        if (flag == otherTask.immediate) {
                            // Velocity and distance are compared by subtraction, which holds only while their
                            // difference fits in an int.
                            int byVelocity = otherTask.viewVelocity - task.viewVelocity;
                            if (byVelocity != 0) {
                                return byVelocity;
                            }
                            int byDistance = task.distanceToItem - otherTask.distanceToItem;
                            if (byDistance != 0) {
                                result = byDistance;
                            }
                            return result;
                        }
                        // immediate differs here: a non-immediate first task returns 1, an
                        // immediate one falls through to -1.
                        if (!flag) {
                            return 1;
                        }
                    }
                    return -1;
                }
            case 4:
                {
                    // Newest file first, nulls last
                    File file = (File) first;
                    File otherFile = (File) second;
                    // Same reference, including both null, gives 0; a null first gives 1 and a
                    // null second gives -1.
                    if (file != otherFile) {
                        if (file != null) {
                            if (otherFile != null) {
                                long difference = file.lastModified() - otherFile.lastModified();
                                if (difference == 0L) {
                                    return 0;
                                }
                                // Example: lastModified 1000 against 2000 gives -1000, so the
                                // older first file returns 1 and moves after the newer one.
                                if (difference < 0L) {
                                    return 1;
                                }
                            }
                            return -1;
                        }
                        return 1;
                    }
                    return 0;
                }
            case 5:
                // Ascending by Integer key; cases 5 and 6 are identical. A non-Integer key throws
                // ClassCastException.
                return ComparisonsKt.compareValues((Integer) ((Map.Entry) first).getKey(), (Integer) ((Map.Entry) second).getKey());
            case 6:
                return ComparisonsKt.compareValues((Integer) ((Map.Entry) first).getKey(), (Integer) ((Map.Entry) second).getKey());
            case 7:
                // Ascending by name through compareValues; cases 7 and 8 differ only in record
                // type.
                return ComparisonsKt.compareValues(((ColumnRecord) first).name, ((ColumnRecord) second).name);
            case 8:
                return ComparisonsKt.compareValues(((IndexRecord) first).name, ((IndexRecord) second).name);
            case 9:
                {
                    // Deep comparison of nulls, lists, sets, maps, byte arrays and comparables
                    int result = 0;
                    if (first != null || second != null) {
                        // -1 is the answer when first is null and second is not; it is overwritten
                        // for sets and carried out through result = order below.
                        int order = -1;
                        if (first != null) {
                            if (second == null) {
                                return 1;
                            }
                            if (first instanceof List) {
                                // second must be a List too; this branch checks only first's type.
                                return DeepOrder.compareLists((List) first, (List) second);
                            }
                            if (!(first instanceof Set)) {
                                if (first instanceof Map) {
                                    return DeepOrder.compareMaps((Map) first, (Map) second);
                                }
                                if (first instanceof byte[]) {
                                    byte[] bytes = (byte[]) first;
                                    byte[] otherBytes = (byte[]) second;
                                    // Arrays are compared by length through Integer.compare
                                    // first, then by the first differing byte. Bytes are signed,
                                    // so (byte) 0x80 (-128) ranks below 0.
                                    int bySize = Integer.compare(bytes.length, otherBytes.length);
                                    if (bySize != 0) {
                                        return bySize;
                                    }
                                    for (int index = 0; index < bytes.length; index++) {
                                        byte value = bytes[index];
                                        byte otherValue = otherBytes[index];
                                        int byValue;
                                        if (value < otherValue) {
                                            byValue = -1;
                                        } else if (otherValue < value) {
                                            byValue = 1;
                                        } else {
                                            byValue = 0;
                                        }
                                        if (byValue != 0) {
                                            return byValue;
                                        }
                                    }
                                    return result;
                                }
                                // Any other non-null value must be Comparable to second, otherwise
                                // the cast throws ClassCastException.
                                return ((Comparable) first).compareTo((Comparable) second);
                            }
                            Set set = (Set) first;
                            Set otherSet = (Set) second;
                            // Smaller sets rank first; only equal sizes go on to compare elements.
                            order = Integer.compare(set.size(), otherSet.size());
                            if (order == 0) {
                                SortComparator comparator;
                                // Sorting both sets with DeepOrder.COMPARATOR makes the result
                                // independent of iteration order. Equal-size sets whose elements
                                // all tie pairwise give 0.
                                TreeSet sorted = new TreeSet<>(comparator = DeepOrder.COMPARATOR);
                                // TreeSet keeps one element per group that DeepOrder.COMPARATOR
                                // ranks equal, so the sorted copies can be shorter than the sets;
                                // the loop returns 0 once either copy runs out.
                                sorted.addAll(set);
                                TreeSet otherSorted = new TreeSet<>(comparator);
                                otherSorted.addAll(otherSet);
                                Iterator iterator = sorted.iterator();
                                Iterator otherIterator = otherSorted.iterator();
                                do {
                                    if (!iterator.hasNext() || !otherIterator.hasNext()) {
                                        return result;
                                    }
                                    order = comparator.compare(iterator.next(), otherIterator.next());
                                } while (order == 0);
                            }
                        }
                        // Holds -1 for a null first, the size comparison for unequal sets, or the
                        // first non-zero element comparison.
                        result = order;
                    }
                    return result;
                }
            default:
                {
                    // Newest file first
                    File file = (File) first;
                    File otherFile = (File) second;
                    long difference = file.lastModified() - otherFile.lastModified();
                    // Unlike case 4 this takes no null files and maps the long difference to its
                    // sign: 5000 against 3000 gives 2000, so -1 and the newer file first.
                    return difference > 0L ? -1 : difference == 0L ? 0 : 1;
                }
        }
    }
}
