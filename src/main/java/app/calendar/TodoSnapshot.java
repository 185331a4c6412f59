/*
 * Immutable pairing of a date label with a raw list of items, equal when the label and the lists
 * match.
 */
package app.calendar;

import java.util.ArrayList;
import java.util.Objects;

public final class TodoSnapshot {
    public final String dateLabel;
    public final ArrayList items;

    public TodoSnapshot(String dateLabel, ArrayList items) {
        this.dateLabel = dateLabel;
        this.items = items;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof TodoSnapshot) {
                TodoSnapshot other = (TodoSnapshot) o;
                // ArrayList.equals compares element by element in order, so the same items in
                // another order make the snapshots unequal.
                if (Objects.equals(dateLabel, other.dateLabel) && items.equals(other.items)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // dateLabel must be non-null here.
        int result = dateLabel.hashCode() * 31;
        return items.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "TodoSnapshot(dateLabel=" + dateLabel + ", items=" + items + ")";
    }
}
