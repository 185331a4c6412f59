/*
 * Names the threads it creates after kind: kind 0 gives "calendar-share-save" and any other value
 * gives "calendar-projection". The runnable is passed through unchanged and no other thread
 * property is set.
 */
package app.calendar;

import com.ralrabex.schedule.MainActivity;

import java.util.concurrent.ThreadFactory;

public final class CalendarThreadFactory implements ThreadFactory {
    public final int kind;

    public CalendarThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (kind) {
            case 0:
                return new Thread(runnable, "calendar-share-save");
            default:
                int initial = MainActivity.initialValue;
                return new Thread(runnable, "calendar-projection");
        }
    }
}
