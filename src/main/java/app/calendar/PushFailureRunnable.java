/*
 * Reports a failed push operation to a pending result when run, joining the two strings as
 * "deviceInfo:detail" for the error message. Kind 0 uses the register error code and any other
 * kind uses the setting error code.
 */
package app.calendar;

public final class PushFailureRunnable implements Runnable {
    public final int kind;
    public final common.SuspendResultHolder result;
    public final String deviceInfo;
    public final String detail;

    public PushFailureRunnable(common.SuspendResultHolder suspendResultHolder, String deviceInfo, String detail, int kind) {
        this.kind = kind;
        this.result = suspendResultHolder;
        this.deviceInfo = deviceInfo;
        this.detail = detail;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                String registerInfo = deviceInfo;
                String registerDetail = detail;
                // For example, deviceInfo "a" and detail "b" give the message "a:b"; a null part
                // prints as "null".
                result.error("UMENG_PUSH_REGISTER_FAILED", registerInfo + ":" + registerDetail, null);
                return;
            default:
                String settingInfo = deviceInfo;
                String settingDetail = detail;
                result.error("UMENG_PUSH_SETTING_FAILED", settingInfo + ":" + settingDetail, null);
                return;
        }
    }
}
