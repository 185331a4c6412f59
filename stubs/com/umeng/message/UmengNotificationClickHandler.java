/*
 * Stand-in for the Umeng SDK's notification click handler; the default handling does nothing here.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    public UmengNotificationClickHandler() {
    }

    public void handleMessage(Context context, UMessage message) {
    }
}
