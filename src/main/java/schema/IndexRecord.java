package schema;

/**
 * An index of a table's schema, ordered by its name (SortComparator type 8).
 */
public final class IndexRecord {
    public final String name;

    public IndexRecord(String name) {
        this.name = name;
    }
}
