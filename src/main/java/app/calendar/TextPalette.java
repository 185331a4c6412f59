/*
 * Immutable value of four ints (primary, date, secondary and number), with equals, hashCode and
 * toString working field by field.
 */
package app.calendar;

public final class TextPalette {
    public final int primary;
    public final int date;
    public final int secondary;
    public final int number;

    /**
     * Parameter order matches field order. All are ints, so swapped arguments still compile and
     * only show up at runtime.
     */
    public TextPalette(int primary, int date, int secondary, int number) {
        this.primary = primary;
        this.date = date;
        this.secondary = secondary;
        this.number = number;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof TextPalette) {
                TextPalette textPalette = (TextPalette) obj;
                if (primary == textPalette.primary && date == textPalette.date && secondary == textPalette.secondary && number == textPalette.number) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Folds primary, date and secondary through nested hashStep calls, then adds number's
        // hash, using exactly the fields that equals checks.
        return Integer.hashCode(number) + common.DataClassSupport.hashStep(secondary, common.DataClassSupport.hashStep(date, Integer.hashCode(primary) * 31, 31), 31);
    }

    public final String toString() {
        return "TextPalette(primary=" + primary + ", date=" + date + ", secondary=" + secondary + ", number=" + number + ")";
    }
}
