package app.calendar;

import app.bridge.UmengChannelHandler;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralrabex.schedule.MainActivity;

import dispatch.SendEventRunnable;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.android.agoo.honor.HonorRegister;
import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

/**
 * Holds the activity and a method channel named "com.ralrabex.schedule/umeng". sendEvent posts its
 * work through that activity's UI thread.
 */
public final class UmengPushChannel {
    public final io.flutter.embedding.android.FlutterActivity activity;
    public final io.flutter.plugin.common.MethodChannel channel;

    public UmengPushChannel(MainActivity activity, io.flutter.embedding.engine.FlutterEngine flutterEngine) {
        this.activity = activity;
        channel = new io.flutter.plugin.common.MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.ralrabex.schedule/umeng");
        channel.setMethodCallHandler(new UmengChannelHandler(6, this));
    }

    // "enableLog" may arrive as a Boolean or as the text "true" / "false"
    public static boolean isLogEnabled(Map params) {
        Object enableLog = params.get("enableLog");
        if (enableLog instanceof Boolean) {
            return (Boolean) enableLog;
        }
        if (enableLog instanceof String) {
            String text = (String) enableLog;
            // The match is exact and case-sensitive, so text such as "TRUE" or "1" counts as
            // false.
            Boolean parsed = text.equals("true") ? Boolean.TRUE : text.equals("false") ? Boolean.FALSE : null;
            return Boolean.TRUE.equals(parsed);
        }
        // A missing key, a null value or any other type leaves logging off.
        return false;
    }

    /**
     * Keys pass through String.valueOf, so a null key becomes "null", and keys 1 and "1" collide
     * with the later entry winning. Arguments that are not a map give the shared empty map
     * instead of a new map.
     */
    public static Map toStringKeyedMap(app.platform.PlatformHandler call) {
        Object arguments = call.state;
        Map params;
        if (arguments instanceof Map) {
            params = (Map) arguments;
        } else {
            params = null;
        }
        if (params != null) {
            Set entrySet = params.entrySet();
            if (entrySet != null) {
                Iterable entries = entrySet;
                int capacity = kotlin.collections.MapsKt.mapCapacity(kotlin.collections.CollectionsKt.collectionSizeOrDefault(entries, 10));
                // The initial capacity is never below 16.
                Map result = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
                for (Map.Entry entry : (Iterable<Map.Entry>) entries) {
                    result.put(String.valueOf(entry.getKey()), entry.getValue());
                }
                return result;
            }
        }
        return kotlin.collections.MapsKt.emptyMap();
    }

    /**
     * Never returns null. A missing key and an empty value both give "".
     */
    public static String getBundleString(Bundle bundle, String key) {
        String value = bundle.getString(key);
        if (value != null) {
            if (TextUtils.isEmpty(value)) {
                value = null;
            }
            if (value != null) {
                return value;
            }
        }
        return "";
    }

    /**
     * A missing key or a null value gives "". So does blank text.
     */
    public static String getStringOrEmpty(String key, Map params) {
        Object value = params.get(key);
        if (value != null) {
            String text = value.toString();
            if (text != null) {
                if (kotlin.text.StringsKt.isBlank(text)) {
                    text = null;
                }
                if (text != null) {
                    return text;
                }
            }
        }
        return "";
    }

    public final void sendEvent(String event, Serializable payload) {
        // The event is posted to the activity's UI thread, so this may be called from any thread.
        SendEventRunnable runnable = new SendEventRunnable(this, event, payload, 6);
        activity.runOnUiThread(runnable);
    }

    public final void registerPushSdks() {
        Context context = this.activity;
        Bundle metaData;
        try {
            // If the lookup fails or there is no meta-data, Bundle.EMPTY is used. Every key below
            // then reads as "" and the key-gated registrations are skipped.
            metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (metaData == null) {
                metaData = Bundle.EMPTY;
            }
        } catch (Throwable e) {
            metaData = Bundle.EMPTY;
        }

        /// 小米
        try {
            // Each SDK has its own try block, so one failure is caught and the rest still
            // register. These values lose their "appid=" / "appkey=" prefix before the check, and
            // registration needs both to be non-empty.
            String xiaomiAppId = kotlin.text.StringsKt.removePrefix(getBundleString(metaData, "org.android.agoo.xiaomi.app_id"), "appid=");
            String xiaomiAppKey = kotlin.text.StringsKt.removePrefix(getBundleString(metaData, "org.android.agoo.xiaomi.app_key"), "appkey=");
            if (xiaomiAppId.length() > 0 && xiaomiAppKey.length() > 0) {
                MiPushRegistar.register(context.getApplicationContext(), xiaomiAppId, xiaomiAppKey);
            }
        } catch (Throwable e) {
            kotlin.ResultKt.createFailure(e);
        }

        /// 魅族
        try {
            String meizuAppId = kotlin.text.StringsKt.removePrefix(getBundleString(metaData, "org.android.agoo.meizu.app_id"), "appid=");
            String meizuAppKey = kotlin.text.StringsKt.removePrefix(getBundleString(metaData, "org.android.agoo.meizu.app_key"), "appkey=");
            if (meizuAppId.length() > 0 && meizuAppKey.length() > 0) {
                MeizuRegister.register(context.getApplicationContext(), meizuAppId, meizuAppKey);
            }
        } catch (Throwable e) {
            kotlin.ResultKt.createFailure(e);
        }

        /// OPPO
        try {
            // These values are used as read, with no prefix removed. Both must be non-empty.
            String oppoAppKey = getBundleString(metaData, "org.android.agoo.oppo.app_key");
            String oppoAppSecret = getBundleString(metaData, "org.android.agoo.oppo.app_secret");
            if (oppoAppKey.length() > 0 && oppoAppSecret.length() > 0) {
                OppoRegister.register(context.getApplicationContext(), oppoAppKey, oppoAppSecret);
            }
        } catch (Throwable e) {
            kotlin.ResultKt.createFailure(e);
        }

        /// VIVO
        try {
            // This SDK and the two after it register unconditionally and read no meta-data here.
            VivoRegister.register(context.getApplicationContext());
        } catch (Throwable e) {
            kotlin.ResultKt.createFailure(e);
        }

        /// 华为
        try {
            HuaWeiRegister.register(context.getApplicationContext());
        } catch (Throwable e) {
            kotlin.ResultKt.createFailure(e);
        }

        /// 荣耀
        try {
            HonorRegister.register(context.getApplicationContext());
        } catch (Throwable e) {
            kotlin.ResultKt.createFailure(e);
        }
    }
}
