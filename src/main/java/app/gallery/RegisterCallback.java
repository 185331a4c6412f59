/*
 * Relays the push SDK's registration outcome to the waiting registerPush call on the activity's UI
 * thread. There is no constructor, so channel and result must be assigned before the SDK reports.
 * takeResult hands the result out once, so only the first report does anything.
 */
package app.gallery;

import app.calendar.PushFailureRunnable;
import app.calendar.ResultRunnable;
import app.calendar.UmengPushChannel;

import com.umeng.message.api.UPushRegisterCallback;

import common.SuspendResultHolder;

/**
 * Answers registerPush when the push SDK reports its registration; only the first report answers.
 */
public final class RegisterCallback implements UPushRegisterCallback {
    public UmengPushChannel channel;
    public SuspendResultHolder result;

    /**
     * Synchronized so a success and a failure arriving together cannot both take the same result.
     */
    private synchronized SuspendResultHolder takeResult() {
        SuspendResultHolder pending = result;
        result = null;
        return pending;
    }

    @Override
    public void onSuccess(String deviceToken) {
        SuspendResultHolder pending = takeResult();
        if (pending == null) {
            return;
        }
        // On the first success only, the token goes out as an onPushToken event and
        // registerPushSdks runs, both before the call is answered on the UI thread.
        channel.sendEvent("onPushToken", deviceToken);
        channel.registerPushSdks();
        channel.activity.runOnUiThread(new ResultRunnable(pending, 2));
    }

    @Override
    public void onFailure(String errCode, String errDesc) {
        SuspendResultHolder pending = takeResult();
        if (pending != null) {
            channel.activity.runOnUiThread(new PushFailureRunnable(pending, errCode, errDesc, 0));
        }
    }
}
