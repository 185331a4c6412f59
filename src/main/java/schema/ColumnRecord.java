package schema;

/**
 * A column of a table's schema, ordered by its name (SortComparator type 7).
 */
public final class ColumnRecord {
    public final String name;

    public ColumnRecord(String name) {
        this.name = name;
    }
}
