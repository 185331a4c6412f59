package app.calendar;

import java.time.LocalDate;
import java.util.Objects;

public final class RawTodo {
    public final String title;
    /**
     * SortComparator case 1 orders by this date, latest first.
     */
    public final LocalDate dueDate;
    /**
     * An empty string stands for no time; SortComparator case 2 and ChainedComparator rank it
     * after times such as "23:59".
     */
    public final String dueTime;
    public final int priority;

    public RawTodo(String title, LocalDate dueDate, String dueTime, int priority) {
        this.title = title;
        this.dueDate = dueDate;
        this.dueTime = dueTime;
        this.priority = priority;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RawTodo)) {
            return false;
        }
        RawTodo other = (RawTodo) o;
        if (!Objects.equals(title, other.title)) {
            return false;
        }
        if (!Objects.equals(dueDate, other.dueDate)) {
            return false;
        }
        if (!Objects.equals(dueTime, other.dueTime)) {
            return false;
        }
        return priority == other.priority;
    }

    @Override
    public final int hashCode() {
        int result = title.hashCode() * 31;
        // Same 31-multiplier fold as the other records, over title, dueDate, dueTime then
        // priority; all three objects must be non-null here.
        result = ((dueDate.hashCode() + result) * 31 + dueTime.hashCode()) * 31;
        return Integer.hashCode(priority) + result;
    }

    @Override
    public final String toString() {
        return "RawTodo(title=" + title + ", dueDate=" + dueDate + ", dueTime=" + dueTime + ", priority=" + priority
                + ")";
    }
}
