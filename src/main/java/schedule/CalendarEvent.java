/*
 * Holds one event as final fields that the constructor sets once and never checks, so a null id or
 * title, or an end before the start, is kept as given.
 */
package schedule;

/**
 * One event that the calendar projection mirrors, keyed by id.
 */
public final class CalendarEvent {
    public final String id;
    public final String title;
    public final long startMillis;
    public final long endMillis;
    public final boolean hasAlarm;
    public final int reminderMinutes;

    public CalendarEvent(String id, String title, long startMillis, long endMillis, boolean hasAlarm, int reminderMinutes) {
        this.id = id;
        this.title = title;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.hasAlarm = hasAlarm;
        this.reminderMinutes = reminderMinutes;
    }
}
