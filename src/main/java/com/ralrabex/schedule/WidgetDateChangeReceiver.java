package com.ralrabex.schedule;

import util.NetLogger;

import kotlin.Pair;



import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * 待办事项和日历数据直通车小组件监听用户系统内日期切换事件。
 */
public final class WidgetDateChangeReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        String action = intent.getAction();
        // Any other action, including a null one, ends processing here.
        if (!CollectionsKt.contains(
                CollectionsKt.listOf(
                        new String[] {
                                "android.intent.action.DATE_CHANGED",
                                "android.intent.action.TIME_SET",
                                "android.intent.action.TIMEZONE_CHANGED"
                        }),
                action)) {
            return;
        }
        // 检查隐私协议
        SharedPreferences flutterPrefs = context.getSharedPreferences("FlutterSharedPreferences", 0);
        Intrinsics.checkNotNullExpressionValue(flutterPrefs, "getSharedPreferences(...)");
        // The consent value may be stored as a Long, an Integer or numeric text. A missing key, an
        // unparsable string, any other type, or a version below 10 ends processing.
        Object rawConsent = flutterPrefs.getAll().get("flutter.privacyConsentVersion");
        if (rawConsent == null) return;
        Long consentVersion;
        if (rawConsent instanceof Long) {
            consentVersion = (Long) rawConsent;
        } else if (rawConsent instanceof Integer) {
            consentVersion = Long.valueOf(((Integer) rawConsent).longValue());
        } else if (rawConsent instanceof String) {
            consentVersion = StringsKt.toLongOrNull((String) rawConsent);
        } else {
            consentVersion = null;
        }
        if (consentVersion == null || consentVersion < 10) return;
        // 触发所有类型日历 Widget 刷新
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Only these providers are refreshed.
        List<Class<? extends AppWidgetProvider>> providers = CollectionsKt.listOf(
                TodayShiftWidget.class,
                ThreeDayShiftWidget.class,
                MonthCalendarWidget.class,
                BiweeklyCalendarWidget.class,
                CountdownWidget.class,
                TodoWidget.class);
        java.util.ArrayList<Pair> list = new java.util.ArrayList<>();
        Iterator<? extends Class<? extends AppWidgetProvider>> providerIterator = providers.iterator();
        while (providerIterator.hasNext()) {
            Class<? extends AppWidgetProvider> next = providerIterator.next();
            ComponentName component = new ComponentName(context, next);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(component);
            Intrinsics.checkNotNull(appWidgetIds);
            // Providers with no placed instances are skipped, so no broadcast is sent to them.
            Pair entry = appWidgetIds.length == 0 ? null : new Pair(component, appWidgetIds);
            if (entry != null) {
                list.add(entry);
            }
        }
        if (list.isEmpty()) return;
        Iterator<Pair> entries = list.iterator();
        while (entries.hasNext()) {
            Pair entry = entries.next();
            ComponentName component = (ComponentName) entry.getFirst();
            int[] ids = (int[]) entry.getSecond();
            // The explicit component sends the broadcast only to that provider, along with its own
            // id list.
            Intent updateIntent = new Intent("android.appwidget.action.APPWIDGET_UPDATE")
                    .setComponent(component)
                    .putExtra("appWidgetIds", ids);
            context.sendBroadcast(updateIntent);
        }
    }
}
