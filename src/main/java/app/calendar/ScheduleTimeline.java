/*
 * Bundles two int settings, a second-shift flag and a date-keyed map of ScheduleDay entries;
 * getDay is the lookup path and fills gaps with blank days. Equality and hashing cover all four
 * fields.
 */
package app.calendar;

import java.time.LocalDate;
import java.util.LinkedHashMap;

public final class ScheduleTimeline {
    public final int weekEndDay;
    public final int restWeekdaysMask;
    public final boolean showSecondShift;
    /**
     * Raw map from LocalDate to ScheduleDay. getDay casts its values, so anything else stored here
     * fails there.
     */
    public final LinkedHashMap days;

    public ScheduleTimeline(int weekEndDay, int restWeekdaysMask, boolean showSecondShift, LinkedHashMap days) {
        this.weekEndDay = weekEndDay;
        this.restWeekdaysMask = restWeekdaysMask;
        this.showSecondShift = showSecondShift;
        this.days = days;
    }

    // Days without an entry get an empty ScheduleDay
    public final ScheduleDay getDay(LocalDate date) {
        ScheduleDay day = (ScheduleDay) days.get(date);
        // The blank day is built per call and never stored, so days is left unchanged and two
        // calls for the same missing date return equal but distinct objects.
        return day == null ? new ScheduleDay(date) : day;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof ScheduleTimeline) {
                ScheduleTimeline other = (ScheduleTimeline) o;
                if (weekEndDay == other.weekEndDay && restWeekdaysMask == other.restWeekdaysMask
                        && showSecondShift == other.showSecondShift && days.equals(other.days)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = Integer.hashCode(weekEndDay) * 31;
        result = (Integer.hashCode(restWeekdaysMask) + result) * 31;
        result = (Boolean.hashCode(showSecondShift) + result) * 31;
        return days.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "ScheduleTimeline(weekEndDay=" + weekEndDay + ", restWeekdaysMask=" + restWeekdaysMask
                + ", showSecondShift=" + showSecondShift + ", days=" + days + ")";
    }
}
