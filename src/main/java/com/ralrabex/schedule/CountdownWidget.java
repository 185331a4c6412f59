/*
 * Renders a countdown widget showing one event and the days left until it, or since it. onUpdate
 * parses the JSON timeline stored under cd_timeline_data into items, each reduced to one chosen
 * occurrence, sorts them and shows the first. When that data is absent or fails to parse, it uses
 * separately stored cd0_* values and cd_count instead. A style from 0 to 4 then picks the
 * background, the decoration views to show and the text colors, with getTagStyle giving per-tag
 * colors for style 2. onReceive forwards update broadcasts to onUpdate.
 */
package com.ralrabex.schedule;

import util.NetLogger;

import kotlin.collections.CollectionsKt;

import app.calendar.ChainedComparator;
import app.calendar.CountdownItem;
import app.calendar.MoodPalette;
import app.calendar.SortComparator;
import app.calendar.TextPalette;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;
import android.view.View;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CountdownWidget extends AppWidgetProvider {
    /**
     * Maps each of four known tags to its own palette; every other tag, including DEFAULT, gets
     * the last one. A null tag throws NullPointerException from the String switch, but both
     * callers pass a tag that defaults to DEFAULT.
     */
    public static MoodPalette getTagStyle(String tag) {
        switch (tag) {
            case "EXAMINATION":
                return new MoodPalette(2131165366, -13160353, -10067840, -10005049);
            case "FESTIVAL":
                return new MoodPalette(2131165367, -14070233, -10717352, -13010121);
            case "ANNIVERSARY":
                return new MoodPalette(2131165363, -9949910, -7513001, -3584958);
            case "BIRTHDAY":
                return new MoodPalette(2131165364, -10536169, -7904450, -4626666);
            default:
                break;
        }
        return new MoodPalette(2131165365, -14595504, -11373446, -14123381);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // An update broadcast carrying a non-empty appWidgetIds extra renders those ids here; a
        // missing or empty extra does nothing in this method.
        super.onReceive(context, intent);
        if ("android.appwidget.action.APPWIDGET_UPDATE".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] intArrayExtra = intent.getIntArrayExtra("appWidgetIds");
            if (intArrayExtra != null && intArrayExtra.length != 0) {
                onUpdate(context, appWidgetManager, intArrayExtra);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // Settings are read again for every widget id, so all countdown widgets show the same
            // event and style.
            SharedPreferences preferences = NetLogger.getPreferences(context);
            String string = preferences.getString("theme_color", "#E97A2E");
            if (string == null) {
                string = "#E97A2E";
            }
            int themeColor = NetLogger.parseColor(string, "#E97A2E");
            // The stored style is clamped to 0–4, so 7 becomes 4 and −1 becomes 0. The branches
            // below treat 4 as the plain card style.
            int style = kotlin.ranges.RangesKt.coerceIn(preferences.getInt("countdown_widget_style", 0), 0, 4);
            String packageName = context.getPackageName();
            RemoteViews remoteViews = new RemoteViews(packageName, R.layout.widget_countdown);
            LocalDate today = LocalDate.now();
            String timelineData = preferences.getString("cd_timeline_data", "");
            if (timelineData == null) {
                timelineData = "";
            }
            List<CountdownItem> items = null;
            if (timelineData.length() != 0) {
                try {
                    // The expected shape is an object whose items array holds objects with title,
                    // tag and an occurrences array; each occurrence has a target in ISO yyyy-MM-dd
                    // form and a display date. An item is skipped when it is not an object, has an
                    // empty title, has no occurrences array, or has no occurrence with a parseable
                    // target.
                    JSONArray itemArray = new JSONObject(timelineData).optJSONArray("items");
                    if (itemArray != null) {
                        ArrayList<CountdownItem> parsed = new ArrayList<>();
                        int itemCount = itemArray.length();
                        for (int i = 0; i < itemCount; i++) {
                            JSONObject item = itemArray.optJSONObject(i);
                            if (item == null) {
                                continue;
                            }
                            String title = item.optString("title");
                            if (title.length() == 0) {
                                continue;
                            }
                            JSONArray occurrences = item.optJSONArray("occurrences");
                            if (occurrences == null) {
                                continue;
                            }
                            // the first occurrence on or after today, else the last past one
                            JSONObject chosen = null;
                            JSONObject lastPast = null;
                            int occurrenceCount = occurrences.length();
                            // The result depends on array order. The scan stops at the first
                            // occurrence, in order, that is not before today, and the past
                            // fallback is whichever past occurrence comes last in the array, not
                            // the latest date.
                            for (int j = 0; j < occurrenceCount; j++) {
                                JSONObject occurrence = occurrences.optJSONObject(j);
                                if (occurrence == null) {
                                    continue;
                                }
                                String target = occurrence.optString("target");
                                LocalDate targetDate = null;
                                try {
                                    // A target that LocalDate.parse rejects, including an empty
                                    // one, leaves targetDate null, so that occurrence is ignored.
                                    targetDate = LocalDate.parse(target);
                                } catch (Throwable ignored) {
                                }
                                if (targetDate != null) {
                                    if (!targetDate.isBefore(today)) {
                                        chosen = occurrence;
                                        break;
                                    }
                                    lastPast = occurrence;
                                }
                            }
                            if (chosen == null) {
                                chosen = lastPast;
                            }
                            if (chosen == null) {
                                continue;
                            }
                            // The target is parsed again from the chosen occurrence, because the
                            // earlier loop kept only the JSON object, not its date.
                            String target = chosen.optString("target");
                            LocalDate targetDate = null;
                            try {
                                targetDate = LocalDate.parse(target);
                            } catch (Throwable ignored) {
                            }
                            if (targetDate == null) {
                                continue;
                            }
                            String dateText = chosen.optString("date");
                            // Positive means upcoming, 0 means today and negative means past: with
                            // today on the 10th, a target on the 13th gives 3 and one on the 8th
                            // gives −2.
                            int leftDays = (int) ChronoUnit.DAYS.between(today, targetDate);
                            String tag = item.optString("tag", "DEFAULT");
                            parsed.add(new CountdownItem(title, dateText, leftDays, tag));
                        }
                        // sortedWith returns a new sorted list. When the items array exists, items
                        // ends up non-null even if every entry was skipped, which makes size 0 and
                        // shows the empty state instead of the stored fallback.
                        items = CollectionsKt.sortedWith(parsed, new ChainedComparator(new SortComparator(0), 0));
                    }
                } catch (Throwable e) {
                    // unreadable timeline data falls back to the stored first item
                    items = null;
                }
            }
            CountdownItem firstItem = null;
            if (items != null && !items.isEmpty()) {
                firstItem = items.get(0);
            }
            // Only when the timeline did not yield a list do the count and the first-item fields
            // below come from the separately stored cd_count and cd0_* keys.
            int size = items != null ? items.size() : preferences.getInt("cd_count", 0);
            String title;
            if (firstItem != null) {
                title = firstItem.title;
            } else {
                String storedTitle = preferences.getString("cd0_title", "");
                title = storedTitle == null ? "" : storedTitle;
            }
            String dateText;
            if (firstItem != null) {
                dateText = firstItem.dateText;
            } else {
                String storedDate = preferences.getString("cd0_date", "");
                dateText = storedDate == null ? "" : storedDate;
            }
            int leftDays;
            if (firstItem != null) {
                leftDays = firstItem.leftDays;
            } else {
                leftDays = preferences.getInt("cd0_left", 0);
            }
            String tag;
            if (firstItem != null) {
                tag = firstItem.tag;
            } else {
                String storedTag = preferences.getString("cd0_tag", "DEFAULT");
                tag = storedTag != null ? storedTag : "DEFAULT";
            }
            // Content shows only with a positive count and a non-empty title; a stored title with
            // cd_count 0 still shows the empty state.
            boolean hasContent = size > 0 && title.length() > 0;
            // Every decoration is hidden (GONE) and the content's padding goes back to the
            // layout's own (none) before the style branch runs, so each style shows only its own.
            int[] decorationIds = {R.id.titleCard, R.id.titleElegant, R.id.watermarkBento, R.id.titleBento, R.id.titleJournal, R.id.timelineDate};
            for (int i = 0; i < 6; i++) {
                remoteViews.setViewVisibility(decorationIds[i], View.GONE);
            }
            remoteViews.setViewPadding(R.id.widget_content, 0, 0, 0, 0);
            // Style 0 takes its background from the theme color, 1 is elegant, 2 follows the tag,
            // 3 is journal, and 4 falls through to the plain card background.
            if (style != 0) {
                if (style == 1) {
                    remoteViews.setInt(R.id.widget_root, "setBackgroundResource", R.drawable.widget_bg_elegant);
                    remoteViews.setViewVisibility(R.id.titleElegant, View.VISIBLE);
                } else if (style != 2) {
                    if (style != 3) {
                        remoteViews.setInt(R.id.widget_root, "setBackgroundResource", R.drawable.widget_bg_card);
                    } else {
                        remoteViews.setInt(R.id.widget_root, "setBackgroundResource", R.drawable.widget_bg_journal);
                        remoteViews.setViewVisibility(R.id.titleJournal, View.VISIBLE);
                        remoteViews.setViewVisibility(R.id.timelineDate, View.VISIBLE);
                    }
                } else {
                    MoodPalette tagStyle = getTagStyle(tag);
                    int accent = tagStyle.accent;
                    remoteViews.setInt(R.id.widget_root, "setBackgroundResource", tagStyle.background);
                    remoteViews.setViewVisibility(R.id.watermarkBento, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.titleBento, View.VISIBLE);
                    String label;
                    // The bento title is a fixed label for each of the four known tags, with a
                    // generic countdown label for any other tag, and it is tinted with the tag's
                    // accent color.
                    if ("EXAMINATION".equals(tag)) {
                        label = "考试";
                    } else if ("FESTIVAL".equals(tag)) {
                        label = "节日";
                    } else if ("ANNIVERSARY".equals(tag)) {
                        label = "纪念日";
                    } else {
                        label = "BIRTHDAY".equals(tag) ? "生日" : "倒数日";
                    }
                    remoteViews.setTextViewText(R.id.titleBento, label);
                    remoteViews.setTextColor(R.id.titleBento, accent);
                    remoteViews.setInt(R.id.watermarkBento, "setColorFilter", accent);
                    // The watermark image is tinted with the accent and drawn at alpha 54 of 255,
                    // about 21% opaque.
                    remoteViews.setInt(R.id.watermarkBento, "setImageAlpha", 54);
                    // Padding is given in dp and converted to pixels. At density 2.0, 10 becomes
                    // 20 px and 38 becomes 76 px. Only style 2 changes padding; other styles keep
                    // the layout's own padding, restored above.
                    float density = context.getResources().getDisplayMetrics().density;
                    int padding = (int) (10 * density);
                    remoteViews.setViewPadding(R.id.widget_content, padding, (int) (38 * density), padding, padding);
                }
            } else {
                // Upper-casing lets "#3474d4" match "#3474D4". Any unlisted color, including the
                // default #E97A2E, gets the orange background.
                String upperCase = string.toUpperCase(Locale.ROOT);
                int background;
                switch (upperCase) {
                    case "#3474D4":
                        background = R.drawable.widget_bg_blue;
                        break;
                    case "#C98200":
                        background = R.drawable.widget_bg_amber;
                        break;
                    case "#4056B5":
                        background = R.drawable.widget_bg_indigo;
                        break;
                    case "#16806F":
                        background = R.drawable.widget_bg_teal;
                        break;
                    case "#6755C7":
                        background = R.drawable.widget_bg_purple;
                        break;
                    default:
                        background = R.drawable.widget_bg_orange;
                        break;
                }
                remoteViews.setInt(R.id.widget_root, "setBackgroundResource", background);
                remoteViews.setViewVisibility(R.id.titleCard, View.VISIBLE);
            }
            if (hasContent) {
                remoteViews.setViewVisibility(R.id.widget_content, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.widget_empty, View.GONE);
                TextPalette textPalette;
                // Styles 0, 1 and 3 use fixed colors, style 2 builds its palette from the tag's
                // colors, and style 4 puts the parsed theme color into its palette.
                if (style == 0) {
                    textPalette = new TextPalette(-1, -419430401, -637534209, -1);
                } else if (style == 1) {
                    textPalette = new TextPalette(-1, -3550476, -3550476, -3915);
                } else if (style == 2) {
                    MoodPalette tagStyle = getTagStyle(tag);
                    int primary = tagStyle.primary;
                    int secondary = tagStyle.secondary;
                    int accent = tagStyle.accent;
                    textPalette = new TextPalette(primary, secondary, secondary, accent);
                } else if (style == 3) {
                    textPalette = new TextPalette(-1, -7721, -8099240, -13490916);
                } else {
                    textPalette = new TextPalette(-436207616, -1728053248, -1728053248, themeColor);
                }
                remoteViews.setTextColor(R.id.titleText, textPalette.primary);
                remoteViews.setTextColor(R.id.metaText, textPalette.date);
                int labelColor = textPalette.secondary;
                remoteViews.setTextColor(R.id.unitText, labelColor);
                remoteViews.setTextColor(R.id.todayText, labelColor);
                remoteViews.setTextColor(R.id.numberText, textPalette.number);
                boolean isToday = leftDays == 0;
                // Today shows a word in place of a number; past events show the absolute day
                // count, so −2 reads as 2 with a past-tense unit label.
                String number = isToday ? "今天" : String.valueOf(Math.abs(leftDays));
                int length = number.length();
                // Longer numbers shrink to fit: 365 has 3 characters and gets 34 sp, 1200 gets 28
                // sp, and 12000 gets 24 sp. The two-character today word also gets 34 sp.
                float numberSize = length >= 0 && length < 4 ? 34.0f : length == 4 ? 28.0f : 24.0f;
                remoteViews.setTextViewText(R.id.titleText, title);
                remoteViews.setTextViewText(R.id.metaText, dateText);
                remoteViews.setTextViewText(R.id.numberText, number);
                // The label before the number differs for future and past days, and the day-unit
                // suffix is dropped for today; both are empty when leftDays is 0.
                remoteViews.setTextViewText(R.id.unitText, isToday ? "" : leftDays > 0 ? "还有" : "已过");
                remoteViews.setTextViewText(R.id.todayText, isToday ? "" : "天");
                remoteViews.setTextViewTextSize(R.id.numberText, 2, numberSize);
            } else {
                remoteViews.setViewVisibility(R.id.widget_content, View.GONE);
                remoteViews.setViewVisibility(R.id.widget_empty, View.VISIBLE);
                // Styles 0 and 1 share one empty-text color, style 2 uses the tag's primary color,
                // style 3 has its own, and style 4 uses another.
                int emptyColor = -419430401;
                if (style != 0 && style != 1) {
                    emptyColor = style != 2 ? style != 3 ? -1979711488 : -8099240 : getTagStyle(tag).primary;
                }
                remoteViews.setTextColor(R.id.widget_empty, emptyColor);
            }
            // The same click binding covers the root and the text views, and it runs in both the
            // content and the empty state.
            NetLogger.bindClickIntents(context, remoteViews, R.id.widget_root, R.id.widget_content, R.id.widget_empty, R.id.titleText, R.id.metaText, R.id.numberText);
            // Each widget id is sent its own RemoteViews, built from scratch in this loop pass.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }
}
