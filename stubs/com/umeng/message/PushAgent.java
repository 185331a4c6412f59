/*
 * Stand-in for the Umeng push SDK's PushAgent: one instance per process that keeps the state the
 * app's calls change and answers each call's callback once, on its own SDK thread, as the SDK does.
 * A successful register gives a token made from the app key and the device. Setting failure to an
 * error code makes register, alias and enable/disable calls fail with it. deliverMessage,
 * deliverNotification and deliverClick hand a payload to the installed handlers.
 */
package com.umeng.message;

import android.content.Context;
import android.os.Build;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.api.UPushAliasCallback;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.api.UPushSettingCallback;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class PushAgent {
    private static PushAgent instance;

    private final Context context;
    private final ExecutorService sdkThread = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "umeng-push");
        thread.setDaemon(true);
        return thread;
    });
    public volatile boolean appStarted;
    public volatile int displayNotificationNumber = -1;
    public volatile UmengMessageHandler messageHandler;
    public volatile UmengNotificationClickHandler notificationClickHandler;
    public volatile String registrationId;
    public volatile int badgeNumber;
    public volatile boolean enabled = true;
    /** Aliases by type. */
    public final Map<String, Set<String>> aliases = new ConcurrentHashMap<>();
    /** When set, register, alias and enable/disable calls fail with this code. */
    public volatile String failure;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void onAppStart() {
        appStarted = true;
    }

    public void setDisplayNotificationNumber(int number) {
        displayNotificationNumber = number;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void setBadgeNum(int number) {
        badgeNumber = number;
    }

    public void register(UPushRegisterCallback callback) {
        sdkThread.execute(() -> {
            String code = failure;
            if (code != null) {
                callback.onFailure(code, "register failed");
                return;
            }
            String device = Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.FINGERPRINT;
            String seed = UMConfigure.appKey + "@" + device;
            registrationId = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
            callback.onSuccess(registrationId);
        });
    }

    public void setAlias(String alias, String type, UPushAliasCallback callback) {
        sdkThread.execute(() -> {
            if (failure != null) {
                callback.onMessage(false, "set alias failed: " + failure);
                return;
            }
            aliases.computeIfAbsent(type, key -> ConcurrentHashMap.newKeySet()).add(alias);
            callback.onMessage(true, "ok");
        });
    }

    public void deleteAlias(String alias, String type, UPushAliasCallback callback) {
        sdkThread.execute(() -> {
            Set<String> ofType = aliases.get(type);
            if (failure != null || ofType == null || !ofType.remove(alias)) {
                callback.onMessage(false, "delete alias failed: " + (failure != null ? failure : "no such alias"));
                return;
            }
            callback.onMessage(true, "ok");
        });
    }

    public void enable(UPushSettingCallback callback) {
        setEnabled(true, callback);
    }

    public void disable(UPushSettingCallback callback) {
        setEnabled(false, callback);
    }

    private void setEnabled(boolean value, UPushSettingCallback callback) {
        sdkThread.execute(() -> {
            String code = failure;
            if (code != null) {
                callback.onFailure(code, (value ? "enable" : "disable") + " failed");
                return;
            }
            enabled = value;
            callback.onSuccess();
        });
    }

    /** Delivers a custom (pass-through) message to the message handler. */
    public void deliverMessage(String json) throws JSONException {
        deliver(json, message -> {
            if (messageHandler != null) {
                messageHandler.dealWithCustomMessage(context, message);
            }
        });
    }

    /** Delivers a notification message to the message handler. */
    public void deliverNotification(String json) throws JSONException {
        deliver(json, message -> {
            if (messageHandler != null) {
                messageHandler.dealWithNotificationMessage(context, message);
            }
        });
    }

    /** Delivers a tap on (or, with "dismiss": true, a dismissal of) a notification. */
    public void deliverClick(String json) throws JSONException {
        deliver(json, message -> {
            if (notificationClickHandler != null) {
                notificationClickHandler.handleMessage(context, message);
            }
        });
    }

    /** Hands the payload to a handler on the SDK thread, as the SDK does. */
    private void deliver(String json, Consumer<UMessage> handler) throws JSONException {
        UMessage message = new UMessage(new JSONObject(json));
        sdkThread.execute(() -> handler.accept(message));
    }

    /** Waits until every callback queued so far has run. */
    public void awaitIdle() throws InterruptedException {
        java.util.concurrent.Future<?> marker = sdkThread.submit(() -> { });
        try {
            marker.get(10, TimeUnit.SECONDS);
        } catch (java.util.concurrent.ExecutionException | java.util.concurrent.TimeoutException e) {
            throw new IllegalStateException(e);
        }
    }
}
