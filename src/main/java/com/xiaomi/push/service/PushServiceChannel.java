package com.xiaomi.push.service;

import android.app.Activity;

import app.bridge.UmengChannelHandler;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

/**
 * Holder of the permission-status channel "com.ralrabex.schedule/permissions"; b is its activity.
 */
public final class PushServiceChannel {
    public final Activity b;
    public final MethodChannel channel;

    public PushServiceChannel(Activity activity, FlutterEngine flutterEngine) {
        this.b = activity;
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.ralrabex.schedule/permissions");
        channel.setMethodCallHandler(new UmengChannelHandler(5, this));
    }
}
