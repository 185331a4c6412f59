/*
 * Stand-in for the Umeng SDK's message handler; the SDK calls it on its own thread. The default
 * handling does nothing here (the real one shows the notification).
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    public UmengMessageHandler() {
    }

    public void dealWithCustomMessage(Context context, UMessage message) {
    }

    public void dealWithNotificationMessage(Context context, UMessage message) {
    }
}
