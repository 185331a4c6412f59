/*
 * Immutable per-date schedule entry: lunar text, workday and holiday values, two parallel groups
 * of name, time, colour and minutes, and a remark flag. ScheduleTimeline maps dates to these and
 * builds a blank one through the one-argument constructor when a date is missing. Equality,
 * hashing and toString all cover the thirteen fields in declaration order.
 */
package app.calendar;

import java.time.LocalDate;
import java.util.Objects;

public final class ScheduleDay {
    public final LocalDate date;
    public final String lunar;
    public final int workday;
    public final int holiday;
    public final String firstName;
    public final String firstTime;
    public final String firstColor;
    public final String secondName;
    public final String secondTime;
    public final String secondColor;
    /**
     * firstMinutes and secondMinutes are the only fields hashCode checks for null; the date and
     * every String must be non-null before hashing.
     */
    public final Integer firstMinutes;
    public final Integer secondMinutes;
    public final boolean hasRemark;

    public ScheduleDay(LocalDate date) {
        // Empty day: blank strings, workday and holiday 0, null minutes and no remark.
        // ScheduleTimeline.getDay returns this for dates with no entry.
        this(date, "", 0, 0, "", "", "", "", "", "", null, null, false);
    }

    /**
     * Arguments follow field order, so callers pass the first group's name, time and colour, then
     * the second group's, and only after both groups the two minute values.
     */
    public ScheduleDay(LocalDate date, String lunar, int workday, int holiday, String firstName, String firstTime,
            String firstColor, String secondName, String secondTime, String secondColor, Integer firstMinutes,
            Integer secondMinutes, boolean hasRemark) {
        this.date = date;
        this.lunar = lunar;
        this.workday = workday;
        this.holiday = holiday;
        this.firstName = firstName;
        this.firstTime = firstTime;
        this.firstColor = firstColor;
        this.secondName = secondName;
        this.secondTime = secondTime;
        this.secondColor = secondColor;
        this.firstMinutes = firstMinutes;
        this.secondMinutes = secondMinutes;
        this.hasRemark = hasRemark;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ScheduleDay)) {
            return false;
        }
        ScheduleDay other = (ScheduleDay) o;
        // Fields are checked in declaration order and the first mismatch returns false;
        // Objects.equals lets null strings and minutes match null.
        if (!Objects.equals(date, other.date)) {
            return false;
        }
        if (!Objects.equals(lunar, other.lunar)) {
            return false;
        }
        if (workday != other.workday) {
            return false;
        }
        if (holiday != other.holiday) {
            return false;
        }
        if (!Objects.equals(firstName, other.firstName)) {
            return false;
        }
        if (!Objects.equals(firstTime, other.firstTime)) {
            return false;
        }
        if (!Objects.equals(firstColor, other.firstColor)) {
            return false;
        }
        if (!Objects.equals(secondName, other.secondName)) {
            return false;
        }
        if (!Objects.equals(secondTime, other.secondTime)) {
            return false;
        }
        if (!Objects.equals(secondColor, other.secondColor)) {
            return false;
        }
        if (!Objects.equals(firstMinutes, other.firstMinutes)) {
            return false;
        }
        if (!Objects.equals(secondMinutes, other.secondMinutes)) {
            return false;
        }
        return hasRemark == other.hasRemark;
    }

    @Override
    public final int hashCode() {
        // Each step adds the next field and multiplies by 31; a null minute value contributes 0,
        // so null and 0 minutes hash alike, but equals still tells them apart.
        int result = (date.hashCode() * 31 + lunar.hashCode()) * 31;
        result = (Integer.hashCode(workday) + result) * 31;
        result = (Integer.hashCode(holiday) + result) * 31;
        result = (result + firstName.hashCode()) * 31;
        result = (result + firstTime.hashCode()) * 31;
        result = (result + firstColor.hashCode()) * 31;
        result = (result + secondName.hashCode()) * 31;
        result = (result + secondTime.hashCode()) * 31;
        result = (result + secondColor.hashCode()) * 31;
        result = (result + (firstMinutes == null ? 0 : firstMinutes.hashCode())) * 31;
        result = (result + (secondMinutes != null ? secondMinutes.hashCode() : 0)) * 31;
        return Boolean.hashCode(hasRemark) + result;
    }

    @Override
    public final String toString() {
        // Lists every field by name in declaration order; null minutes print as "null".
        return "ScheduleDay(date=" + date + ", lunar=" + lunar + ", workday=" + workday + ", holiday=" + holiday
                + ", firstName=" + firstName + ", firstTime=" + firstTime + ", firstColor=" + firstColor
                + ", secondName=" + secondName + ", secondTime=" + secondTime + ", secondColor=" + secondColor
                + ", firstMinutes=" + firstMinutes + ", secondMinutes=" + secondMinutes + ", hasRemark=" + hasRemark
                + ")";
    }
}
