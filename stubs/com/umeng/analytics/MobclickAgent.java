/*
 * Stand-in for the Umeng SDK's MobclickAgent: it keeps the page mode, the signed-in user and the
 * events recorded, with their properties.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MobclickAgent {
    public enum PageMode {
        AUTO
    }

    /** One recorded event. */
    public static final class Event {
        public final String name;
        public final Map<String, Object> properties;

        Event(String name, Map<String, Object> properties) {
            this.name = name;
            this.properties = properties;
        }
    }

    public static volatile PageMode pageMode;
    public static volatile String userId;
    public static final List<Event> events = new CopyOnWriteArrayList<>();

    private MobclickAgent() {
    }

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public static void onProfileSignIn(String id) {
        userId = id;
    }

    public static void onProfileSignOff() {
        userId = null;
    }

    public static void onEventObject(Context context, String name, Map<String, Object> properties) {
        events.add(new Event(name, properties));
    }
}
