/*
 * Immutable countdown entry holding a title, date text, signed day count and tag, with value
 * equality over all four fields.
 */
package app.calendar;

import java.util.Objects;

public final class CountdownItem {
    public final String title;
    public final String dateText;
    /**
     * Days until the date, negative once it is past; SortComparator reads its sign and
     * ChainedComparator its absolute value.
     */
    public final int leftDays;
    public final String tag;

    public CountdownItem(String title, String dateText, int leftDays, String tag) {
        this.title = title;
        this.dateText = dateText;
        this.leftDays = leftDays;
        this.tag = tag;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CountdownItem)) {
            return false;
        }
        CountdownItem other = (CountdownItem) o;
        if (!Objects.equals(title, other.title)) {
            return false;
        }
        if (!Objects.equals(dateText, other.dateText)) {
            return false;
        }
        if (leftDays != other.leftDays) {
            return false;
        }
        if (!Objects.equals(tag, other.tag)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds fields as ((title*31 + dateText)*31 + leftDays)*31 + tag; the strings' hashCode is
        // called directly, so hashing needs them non-null, while equals accepts nulls.
        int result = (title.hashCode() * 31 + dateText.hashCode()) * 31;
        result = (Integer.hashCode(leftDays) + result) * 31;
        return tag.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "CountdownItem(title=" + title + ", dateText=" + dateText + ", leftDays=" + leftDays + ", tag=" + tag
                + ")";
    }
}
