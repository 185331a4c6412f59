package com.xiaomi.push.service;

import app.calendar.PushFailureRunnable;
import app.calendar.ResultRunnable;
import app.calendar.UmengPushChannel;

import com.umeng.message.api.UPushSettingCallback;

import common.SuspendResultHolder;

/**
 * Answers enablePush when the push SDK reports the switch; only the first report answers.
 */
public final class S_2 implements UPushSettingCallback {
    public final UmengPushChannel a;
    private SuspendResultHolder b;

    public S_2(UmengPushChannel channel, SuspendResultHolder result) {
        this.a = channel;
        this.b = result;
    }

    private synchronized SuspendResultHolder takeResult() {
        SuspendResultHolder pending = b;
        b = null;
        return pending;
    }

    @Override
    public void onSuccess() {
        SuspendResultHolder pending = takeResult();
        if (pending != null) {
            a.activity.runOnUiThread(new ResultRunnable(pending, 3));
        }
    }

    @Override
    public void onFailure(String errCode, String errDesc) {
        SuspendResultHolder pending = takeResult();
        if (pending != null) {
            a.activity.runOnUiThread(new PushFailureRunnable(pending, errCode, errDesc, 1));
        }
    }
}
