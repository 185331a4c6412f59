/*
 * Relays the push SDK's report on the enablePush switch to the waiting method call on the
 * activity's UI thread. The SDK may report from any thread, so success and failure both go through
 * takeResult. takeResult hands out the stored result once and clears it, so the first report
 * answers and later ones are dropped.
 */
package app.calendar;

import com.umeng.message.api.UPushSettingCallback;

import common.SuspendResultHolder;

/**
 * Answers enablePush when the push SDK reports the switch; only the first report answers.
 */
public final class EnablePushCallback implements UPushSettingCallback {
    public final UmengPushChannel channel;
    private SuspendResultHolder result;

    public EnablePushCallback(UmengPushChannel channel, SuspendResultHolder result) {
        this.channel = channel;
        this.result = result;
    }

    /**
     * Synchronized so two concurrent reports cannot both read the result before it is set to null.
     */
    private synchronized SuspendResultHolder takeResult() {
        SuspendResultHolder pending = result;
        result = null;
        return pending;
    }

    @Override
    public void onSuccess() {
        SuspendResultHolder pending = takeResult();
        if (pending != null) {
            channel.activity.runOnUiThread(new ResultRunnable(pending, 3));
        }
    }

    @Override
    public void onFailure(String errCode, String errDesc) {
        SuspendResultHolder pending = takeResult();
        if (pending != null) {
            channel.activity.runOnUiThread(new PushFailureRunnable(pending, errCode, errDesc, 1));
        }
    }
}
