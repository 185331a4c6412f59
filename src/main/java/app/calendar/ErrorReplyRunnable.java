/*
 * Reports a captured Throwable to a pending result when run, using the throwable's message as the
 * error text. Kind 0 sends "gallery_save_failed" and any other kind sends "projection_failed".
 */
package app.calendar;

import com.ralrabex.schedule.MainActivity;

public final class ErrorReplyRunnable implements Runnable {
    public final int kind;
    public final common.SuspendResultHolder result;
    public final Throwable error;

    public ErrorReplyRunnable(common.SuspendResultHolder suspendResultHolder, Throwable error, int kind) {
        this.kind = kind;
        this.result = suspendResultHolder;
        this.error = error;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // getMessage may return null, and that null is passed on as the message.
                result.error("gallery_save_failed", error.getMessage(), null);
                return;
            default:
                int initial = MainActivity.initialValue;
                result.error("projection_failed", error.getMessage(), null);
                return;
        }
    }
}
