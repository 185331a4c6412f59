package app.calendar;

import java.util.Objects;

public final class TodoItem {
    public final String title;
    public final String time;
    public final int priority;

    /**
     * Priority comes first in the parameter list although it is the last field, so argument order
     * differs from field order.
     */
    public TodoItem(int priority, String title, String time) {
        this.title = title;
        this.time = time;
        this.priority = priority;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TodoItem)) {
            return false;
        }
        TodoItem other = (TodoItem) o;
        if (!Objects.equals(title, other.title)) {
            return false;
        }
        if (!Objects.equals(time, other.time)) {
            return false;
        }
        return priority == other.priority;
    }

    @Override
    public final int hashCode() {
        // Folds (title*31 + time)*31 + priority; both strings must be non-null to hash.
        int result = (title.hashCode() * 31 + time.hashCode()) * 31;
        return Integer.hashCode(priority) + result;
    }

    @Override
    public final String toString() {
        return "TodoItem(title=" + title + ", time=" + time + ", priority=" + priority + ")";
    }
}
