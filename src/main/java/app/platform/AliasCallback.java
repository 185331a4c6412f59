package app.platform;

import app.calendar.AliasResultRunnable;
import app.calendar.UmengPushChannel;

import com.umeng.message.api.UPushAliasCallback;

import common.SuspendResultHolder;

/**
 * Answers an alias call on the UI thread when the push SDK reports it; only the first report
 * answers.
 */
public final class AliasCallback implements UPushAliasCallback {
    public final UmengPushChannel channel;
    public final boolean remove;
    private SuspendResultHolder result;

    public AliasCallback(UmengPushChannel channel, SuspendResultHolder result, boolean remove) {
        this.channel = channel;
        this.result = result;
        this.remove = remove;
    }

    @Override
    public void onMessage(boolean success, String message) {
        SuspendResultHolder pending;
        synchronized (this) {
            pending = result;
            result = null;
        }
        if (pending != null) {
            channel.activity.runOnUiThread(new AliasResultRunnable(success, pending, message, remove ? 0 : 1));
        }
    }
}
