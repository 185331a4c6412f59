/*
 * Holds eleven int settings as an immutable value object. Equality, hashing and text form all use
 * every field, so two instances built from the same eleven numbers compare equal.
 */
package app.calendar;

public final class CalendarWidgetPalette {
    public final int backgroundRes;
    public final int todayBackgroundRes;
    public final int todayText;
    public final int primary;
    public final int secondary;
    public final int header;
    public final int mutedPrimary;
    public final int mutedSecondary;
    public final int accent;
    public final int workday;
    public final int watermark;

    /**
     * Arguments are stored in declaration order with no checks, so any int is accepted, including
     * 0 or negative. All eleven share one type, so swapped arguments still compile; keep call
     * sites in this exact order.
     */
    public CalendarWidgetPalette(int backgroundRes, int todayBackgroundRes, int todayText, int primary, int secondary, int header, int mutedPrimary, int mutedSecondary, int accent, int workday, int watermark) {
        this.backgroundRes = backgroundRes;
        this.todayBackgroundRes = todayBackgroundRes;
        this.todayText = todayText;
        this.primary = primary;
        this.secondary = secondary;
        this.header = header;
        this.mutedPrimary = mutedPrimary;
        this.mutedSecondary = mutedSecondary;
        this.accent = accent;
        this.workday = workday;
        this.watermark = watermark;
    }

    /**
     * Returns true for the same instance and false for null or another type. Otherwise it returns
     * true only if all eleven fields match, so a copy with one field changed compares unequal.
     */
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof CalendarWidgetPalette) {
                CalendarWidgetPalette calendarWidgetPalette = (CalendarWidgetPalette) obj;
                if (backgroundRes == calendarWidgetPalette.backgroundRes && todayBackgroundRes == calendarWidgetPalette.todayBackgroundRes && todayText == calendarWidgetPalette.todayText && primary == calendarWidgetPalette.primary && secondary == calendarWidgetPalette.secondary && header == calendarWidgetPalette.header && mutedPrimary == calendarWidgetPalette.mutedPrimary && mutedSecondary == calendarWidgetPalette.mutedSecondary && accent == calendarWidgetPalette.accent && workday == calendarWidgetPalette.workday && watermark == calendarWidgetPalette.watermark) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    /**
     * Starts from backgroundRes's hash times 31, folds todayBackgroundRes through workday with
     * nested hashStep calls, and adds watermark's hash last. It reads the same eleven fields that
     * equals compares.
     */
    public final int hashCode() {
        return Integer.hashCode(watermark) + common.DataClassSupport.hashStep(workday, common.DataClassSupport.hashStep(accent, common.DataClassSupport.hashStep(mutedSecondary, common.DataClassSupport.hashStep(mutedPrimary, common.DataClassSupport.hashStep(header, common.DataClassSupport.hashStep(secondary, common.DataClassSupport.hashStep(primary, common.DataClassSupport.hashStep(todayText, common.DataClassSupport.hashStep(todayBackgroundRes, Integer.hashCode(backgroundRes) * 31, 31), 31), 31), 31), 31), 31), 31), 31), 31);
    }

    public final String toString() {
        // Output looks like CalendarWidgetPalette(backgroundRes=1, todayBackgroundRes=2, ...,
        // watermark=11), with fields in declaration order as plain decimal ints.
        StringBuilder sb = new StringBuilder("CalendarWidgetPalette(backgroundRes=");
        sb.append(backgroundRes);
        sb.append(", todayBackgroundRes=");
        sb.append(todayBackgroundRes);
        sb.append(", todayText=");
        sb.append(todayText);
        sb.append(", primary=");
        sb.append(primary);
        sb.append(", secondary=");
        sb.append(secondary);
        sb.append(", header=");
        sb.append(header);
        sb.append(", mutedPrimary=");
        sb.append(mutedPrimary);
        sb.append(", mutedSecondary=");
        sb.append(mutedSecondary);
        sb.append(", accent=");
        sb.append(accent);
        sb.append(", workday=");
        sb.append(workday);
        sb.append(", watermark=");
        sb.append(watermark);
        sb.append(")");
        return sb.toString();
    }
}
