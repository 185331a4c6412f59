package app.calendar;

import java.time.DayOfWeek;

/**
 * ISO weekday number (1 Monday to 7 Sunday) by DayOfWeek ordinal.
 */
public final class DayOfWeekOrdinals {
    public static final int[] dayOfWeekMap;

    static {
        DayOfWeek[] days = DayOfWeek.values();
        dayOfWeekMap = new int[days.length];
        for (DayOfWeek day : days) {
            dayOfWeekMap[day.ordinal()] = day.getValue();
        }
    }

    private DayOfWeekOrdinals() {
    }
}
