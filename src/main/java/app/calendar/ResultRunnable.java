/*
 * Completes a pending result successfully when run. Kind 0 replies with Boolean.TRUE, and every
 * other kind (1, 2 or beyond) replies with null.
 */
package app.calendar;

import com.ralrabex.schedule.MainActivity;

public final class ResultRunnable implements Runnable {
    public final int kind;
    public final common.SuspendResultHolder result;

    public ResultRunnable(common.SuspendResultHolder suspendResultHolder, int kind) {
        this.kind = kind;
        this.result = suspendResultHolder;
    }

    @Override
    public final void run() {
        // Cases 1, 2 and default send the same null reply, so a new kind value needs no new case
        // unless it must reply differently.
        switch (kind) {
            case 0:
                result.success(Boolean.TRUE);
                return;
            case 1:
                int initial = MainActivity.initialValue;
                result.success(null);
                return;
            case 2:
                result.success(null);
                return;
            default:
                result.success(null);
                return;
        }
    }
}
