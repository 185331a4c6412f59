package com.ralrabex.schedule;

import util.NetLogger;

import kotlin.ranges.RangesKt;

import app.calendar.ChainedComparator;
import app.calendar.RawTodo;
import app.calendar.SortComparator;
import app.calendar.TodoItem;
import app.calendar.TodoPalette;
import app.calendar.TodoSnapshot;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RemoteViews;

import kotlin.text.StringsKt;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 待办事项小组件：展示逾期待办与最近一天的待办，最多 4 项。
 */
public final class TodoWidget extends AppWidgetProvider {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        super.onReceive(context, intent);
        // Only update broadcasts are handled here. The ids come from the appWidgetIds extra, which
        // is how WidgetDateChangeReceiver addresses this provider.
        if (Intrinsics.areEqual(intent.getAction(), "android.appwidget.action.APPWIDGET_UPDATE")) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
            // A missing or empty id list means there is nothing to redraw, so the method ends
            // without calling onUpdate.
            if (appWidgetIds == null || appWidgetIds.length == 0) {
                return;
            }
            Intrinsics.checkNotNull(appWidgetManager);
            onUpdate(context, appWidgetManager, appWidgetIds);
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
        Intrinsics.checkNotNullParameter(appWidgetIds, "appWidgetIds");

        // Each id repeats the whole read, parse and render pass, so every widget of this provider
        // shows the same data but gets its own RemoteViews.
        for (int appWidgetId : appWidgetIds) {
            SharedPreferences prefs = context.getSharedPreferences("HomeWidgetPreferences", 0);
            Intrinsics.checkNotNullExpressionValue(prefs, "getSharedPreferences(...)");

            LocalDate today = LocalDate.now();
            Intrinsics.checkNotNullExpressionValue(today, "now(...)");

            // A null or absent value is treated as empty text, which skips parsing and leads to
            // the flat-key fallback.
            String json = prefs.getString("todo_timeline_data", "");
            if (json == null) {
                json = "";
            }
            TodoSnapshot snapshot;
            if (json.length() == 0) {
                snapshot = null;
            } else {
                try {
                    // Without an items array the snapshot stays null. Text that is not a JSON
                    // object throws and is caught by the outer handler, with the same result.
                    JSONArray itemArray = new JSONObject(json).optJSONArray("items");
                    if (itemArray == null) {
                        snapshot = null;
                    } else {
                        ArrayList list = new ArrayList();
                        int length = itemArray.length();
                        for (int i = 0; i < length; i++) {
                            // Array slots that are not objects are skipped.
                            JSONObject itemObject = itemArray.optJSONObject(i);
                            if (itemObject != null) {
                                String title = itemObject.optString("title");
                                String dueDateText = itemObject.optString("dueDate");
                                Intrinsics.checkNotNullExpressionValue(dueDateText, "optString(...)");
                                LocalDate localDate = null;
                                // LocalDate.parse needs ISO yyyy-MM-dd text. Any parse failure
                                // leaves localDate null and the entry is dropped, and so is an
                                // entry with an empty title.
                                try {
                                    localDate = LocalDate.parse(dueDateText);
                                } catch (Throwable ignored) {
                                }
                                if (localDate != null) {
                                    Intrinsics.checkNotNull(title);
                                    if (title.length() != 0) {
                                        String dueTime = itemObject.optString("dueTime");
                                        Intrinsics.checkNotNullExpressionValue(dueTime, "optString(...)");
                                        // Priority is clamped to 0..2, so 7 becomes 2 and -1
                                        // becomes 0; a missing priority defaults to 0.
                                        list.add(new RawTodo(title, localDate, dueTime, RangesKt.coerceIn(itemObject.optInt("priority", 0), 0, 2)));
                                    }
                                }
                            }
                        }
                        ArrayList parentList = new ArrayList();

                        // Overdue means strictly before today, so an item due today is not
                        // overdue.
                        for (Object item : list) {
                            LocalDate d = ((RawTodo) item).dueDate;
                            if (d.isBefore(today)) {
                                parentList.add(item);
                            }
                        }
                        SortComparator dateComparator = new SortComparator(1);
                        // Overdue entries are ordered by the ChainedComparator wrapped around
                        // SortComparator(1).
                        List<RawTodo> overdueEntries = CollectionsKt.sortedWith(parentList, new ChainedComparator(dateComparator, 1));
                        ArrayList upcomingEntries = new ArrayList();

                        // This is the complement of the overdue set: entries due today or later.
                        for (Object item : list) {
                            LocalDate d = ((RawTodo) item).dueDate;
                            if (!d.isBefore(today)) {
                                upcomingEntries.add(item);
                            }
                        }
                        // 最近的未逾期日期
                        LocalDate upcomingDate = null;
                        // A linear scan finds the earliest date among upcoming entries. It stays
                        // null when every item is overdue or the list is empty.
                        Iterator it = upcomingEntries.iterator();

                        if (it.hasNext()) {
                            upcomingDate = ((RawTodo) it.next()).dueDate;
                            while (it.hasNext()) {
                                LocalDate candidate = ((RawTodo) it.next()).dueDate;
                                if (upcomingDate.compareTo(candidate) > 0) {
                                    upcomingDate = candidate;
                                }
                            }
                        }
                        // Scanning the full list is fine because upcomingDate is never before
                        // today, so only upcoming items can match. When upcomingDate is null,
                        // equals never matches and the list stays empty.
                        List<RawTodo> upcomingSameDate = new ArrayList<>();
                        int total = list.size();
                        int index = 0;
                        while (index < total) {
                            RawTodo raw = (RawTodo) list.get(index);
                            index++;
                            if (raw.dueDate.equals(upcomingDate)) {
                                upcomingSameDate.add(raw);
                            }
                        }
                        List<RawTodo> sortedUpcomingSameDate = CollectionsKt.sortedWith(upcomingSameDate, new SortComparator(2));
                        // Overdue rows come first and the combined list is cut to four. Example: 2
                        // overdue items and 3 due tomorrow give both overdue rows plus the first 2
                        // tomorrow rows in SortComparator(2) order.
                        List<RawTodo> displayList = CollectionsKt.take(CollectionsKt.plus((Collection) overdueEntries, (Iterable) sortedUpcomingSameDate), 4);
                        // 逾期已占满 4 项或没有未逾期待办时，标题按逾期处理
                        boolean showUpcomingPrefix = overdueEntries.size() < 4 && !sortedUpcomingSameDate.isEmpty();
                        LocalDate prefixDate = showUpcomingPrefix ? upcomingDate : null;
                        // An empty display gives the generic label, and no prefix date gives the
                        // overdue label. Otherwise the label reads today, tomorrow, or month and
                        // day; a prefix date of March 7, two days ahead, yields 3月7日待办.
                        String dateLabel = displayList.isEmpty() ? "待办事项" : prefixDate == null ? "逾期待办" : prefixDate.equals(today) ? "今日待办" : prefixDate.equals(today.plusDays(1L)) ? "明日待办" : prefixDate.getMonthValue() + "月" + prefixDate.getDayOfMonth() + "日待办";
                        Iterable displayIterable = displayList;
                        // The size is only a capacity hint; collectionSizeOrDefault returns the
                        // list size here.
                        ArrayList items = new ArrayList(CollectionsKt.collectionSizeOrDefault(displayIterable, 10));
                        for (Object entry : displayIterable) {
                            RawTodo raw = (RawTodo) entry;
                            String fullTitle = raw.title;
                            LocalDate dueAt = raw.dueDate;
                            int month = dueAt.getMonthValue();
                            // Overdue rows replace their time with month/day plus the overdue
                            // marker, so an item due Feb 5 shows 2/5 逾期; that marker later selects
                            // the overdue color. Upcoming rows keep dueTime, which may be empty.
                            items.add(new TodoItem(
                                    raw.priority, fullTitle, dueAt.isBefore(today) ? month + "/" + dueAt.getDayOfMonth() + " 逾期" : raw.dueTime));
                        }
                        snapshot = new TodoSnapshot(dateLabel, items);
                    }
                } catch (Throwable e) {
                    snapshot = null;
                }
            }

            // A null stored color falls back to the same default that is also passed to
            // parseColor.
            String themeColor = prefs.getString("theme_color", "#E97A2E");
            if (themeColor == null) {
                themeColor = "#E97A2E";
            }
            int themePrimary = NetLogger.parseColor(themeColor, "#E97A2E");
            // Style is clamped to 0..4, and each value picks a palette, row background and icon
            // family below. Out-of-range stored values clamp to the nearest end, so 9 behaves as
            // 4.
            int style = RangesKt.coerceIn(prefs.getInt("todo_widget_style", 0), 0, 4);
            int count = 0;
            if (snapshot != null) {
                count = snapshot.items.size();
            } else {
                count = prefs.getInt("todo_count", 0);
            }
            int todoCount = count;

            // 1~2 项使用紧凑布局
            int layoutResId = 1 <= todoCount && todoCount < 3 ? 2131428572 : 2131428571;
            String packageName = context.getPackageName();
            RemoteViews views = new RemoteViews(packageName, layoutResId);
            TodoPalette palette;
            // Styles 1 to 4 map to fixed palettes and style 0 gets the default one. Styles 0, 3
            // and 4 feed the theme color into their palette.
            if (style != 1) {
                if (style != 2) {
                    if (style != 3) {
                        if (style != 4) {
                            palette = new TodoPalette(2131165398, 2131165397, -10867424, themePrimary, -13294819, -9020848, -3981495);
                        } else {
                            palette = new TodoPalette(2131165349, android.R.color.transparent, themePrimary, themePrimary, -436207616, -1728053248, -3981495);
                        }
                    } else {
                        palette = new TodoPalette(2131165401, 2131165397, -14341322, themePrimary, -14341322, -10063739, -3981495);
                    }
                } else {
                    palette = new TodoPalette(2131165400, android.R.color.transparent, -10467282, -4891568, -12635096, -8361132, -3981495);
                }
            } else {
                palette = new TodoPalette(2131165399, 2131165396, -5717761, -5717761, -525825, -3747342, -29547);
            }
            views.setInt(2131231438, "setBackgroundResource", palette.background);
            views.setInt(2131231374, "setColorFilter", palette.iconColor);
            String dateLabel = snapshot == null || snapshot.dateLabel == null ? null : snapshot.dateLabel;
            if (dateLabel == null) {
                dateLabel = prefs.getString("todo_date_label", "");
                if (dateLabel == null) {
                    dateLabel = "";
                }
            }
            if (dateLabel.length() <= 0) {
                dateLabel = "待办事项";
            }
            int titleViewId = 2131231373;
            views.setTextViewText(titleViewId, dateLabel);
            views.setTextColor(titleViewId, palette.headerColor);

            String additionalDateLabel = "";
            // Style 2 shows today's date in US English, upper-cased, such as MAR 07. Other styles
            // show the row count, such as 3 项, and that count can be the uncapped stored value.
            if (style == 2) {
                Locale locale = Locale.US;
                String dateText = new SimpleDateFormat("MMM dd", locale).format(new Date());
                Intrinsics.checkNotNullExpressionValue(dateText, "format(...)");
                Intrinsics.checkNotNullExpressionValue(locale, "US");
                String engUpper = dateText.toUpperCase(locale);
                Intrinsics.checkNotNullExpressionValue(engUpper, "toUpperCase(...)");
                additionalDateLabel = engUpper;
            } else {
                additionalDateLabel = todoCount + " 项";
            }
            int textBadge = 2131231371;
            views.setTextViewText(textBadge, additionalDateLabel);
            int colorBadge = palette.secondaryColor;
            views.setTextColor(textBadge, colorBadge);
            int badgeBackground = palette.badgeBackground;
            views.setInt(textBadge, "setBackgroundResource", badgeBackground);
            int specBox = todoCount;
            // With no rows, the list container is hidden and the empty-state view is shown in the
            // secondary color. Only the root and that view are passed to bindClickIntents.
            if (specBox <= 0) {
                views.setViewVisibility(2131231370, View.GONE);
                views.setViewVisibility(2131231372, View.VISIBLE);
                views.setTextColor(2131231372, colorBadge);
                NetLogger.bindClickIntents(context, views, 2131231438, 2131231372);
            } else {
                views.setViewVisibility(2131231370, View.VISIBLE);
                views.setViewVisibility(2131231372, View.GONE);

                // Parallel arrays indexed by row 0..3: layIds, idsTex, idsTiem, idsIcon and
                // idsBadge hold each row's container, title, time, icon and text badge views, as
                // used below.
                int[] layIds = {
                        2131231384, 2131231385, 2131231386, 2131231387
                };
                int[] idsTex = {
                        2131231392, 2131231393, 2131231394, 2131231395
                };
                int[] idsTiem = {
                        2131231388, 2131231389, 2131231390, 2131231391
                };
                int[] idsIcon = {
                        2131231376, 2131231377, 2131231378, 2131231379
                };
                int[] idsBadge = {
                        2131231380, 2131231381, 2131231382, 2131231383
                };
                Integer[] fixedClickIds = {
                        2131231438, 2131231375, 2131231373, 2131231371
                };
                // Collects the ids handed to bindClickIntents: the four fixed header ids first,
                // then the container of each shown row.
                ArrayList visibleRowIndices = new ArrayList();
                visibleRowIndices.addAll(CollectionsKt.arrayListOf(fixedClickIds));

                // Rows are capped at four, so a stored count of 6 shows rows 0..3 only.
                int maxCount = Math.min(specBox, layIds.length);

                for (int i = 0; i < layIds.length; i++) {
                    if (i < maxCount) {
                        int position = i;
                        TodoItem todo = null;
                        if (snapshot != null) {
                            todo = position >= 0 && position < snapshot.items.size() ? (TodoItem) snapshot.items.get(position) : null;
                        }
                        String title = todo != null
                                ? todo.title : prefs.getString("todo" + i + "_title", "");
                        if (title == null) {
                            title = "";
                        }
                        String time = todo != null ? todo.time : null;
                        int row = i;
                        if (time == null) {
                            String timeKey = "todo" + row + "_time";
                            Intrinsics.checkNotNullParameter(timeKey, "key");
                            time = prefs.getString(timeKey, "");
                            if (time == null) {
                                time = "";
                            }
                        }
                        int pridate = todo != null ? todo.priority
                                : RangesKt.coerceIn(prefs.getInt("todo" + row + "_priority", 0), 0, 2);
                        views.setViewVisibility(layIds[row], View.VISIBLE);
                        // An empty title shows the placeholder 待办, so a row is never left blank.
                        views.setTextViewText(idsTex[row], title.length() > 0 ? title : "待办");
                        views.setTextColor(idsTex[row], palette.titleColor);

                        int itemBackground;
                        switch (style) {
                            case 1:
                                itemBackground = 2131165414;
                                break;
                            case 2:
                                itemBackground = 2131165415;
                                break;
                            case 3:
                                // Style 3 colors the row by priority: priorities 1 and 2 get their
                                // own backgrounds, and 0 gets a third.
                                itemBackground = pridate != 1 ? pridate != 2 ? 2131165417 : 2131165418 : 2131165416;
                                break;
                            case 4:
                                itemBackground = android.R.color.transparent;
                                break;
                            default:
                                itemBackground = 2131165413;
                                break;
                        }
                        views.setInt(layIds[row], "setBackgroundResource", itemBackground);

                        String priorityLabel = "";
                        // Style 3 swaps the icon for a one-character text badge per priority;
                        // every other style shows an icon instead.
                        if (style == 3) {
                            views.setViewVisibility(idsIcon[row], View.GONE);
                            views.setViewVisibility(idsBadge[row], View.VISIBLE);
                            switch (pridate) {
                                case 1:
                                    priorityLabel = "重";
                                    break;
                                case 2:
                                    priorityLabel = "急";
                                    break;
                                default:
                                    priorityLabel = "普";
                                    break;
                            }
                            views.setTextViewText(idsBadge[row], priorityLabel);
                            int textColor;
                            switch (pridate) {
                                case 2:
                                    textColor = style == 1 ? -29547 : -2536104;
                                    break;
                                case 1:
                                    textColor = style == 1 ? -11401 : -3636224;
                                    break;
                                default:
                                    textColor = style == 1 ? -5720872 : -8747883;
                                    break;
                            }
                            views.setTextColor(idsBadge[row], textColor);
                        } else {
                            views.setViewVisibility(idsIcon[row], View.VISIBLE);
                            views.setViewVisibility(idsBadge[row], View.GONE);
                            String resource = "";
                            switch (style) {
                                case 2:
                                    resource = "widget_todo_box";
                                    break;
                                case 4:
                                    resource = "widget_todo_dot";
                                    break;
                                default:
                                    resource = "widget_todo_ring";
                                    break;
                            }

                            priorityLabel = "normal";
                            switch (pridate) {
                                case 2:
                                    priorityLabel = "urgent";
                                    break;
                                case 1:
                                    priorityLabel = "important";
                                    break;
                            }
                            // The name joins the icon family and the priority, so style 4 with
                            // priority 1 gives widget_todo_dot_important. Names with no case,
                            // including widget_todo_ring_normal, take the default drawable.
                            String drawableName = resource + "_" + priorityLabel;
                            int iconRes;
                            switch (drawableName) {
                                case "widget_todo_dot_important":
                                    iconRes = 2131165406;
                                    break;
                                case "widget_todo_box_normal":
                                    iconRes = 2131165403;
                                    break;
                                case "widget_todo_ring_urgent":
                                    iconRes = 2131165412;
                                    break;
                                case "widget_todo_box_urgent":
                                    iconRes = 2131165404;
                                    break;
                                case "widget_todo_box_important":
                                    iconRes = 2131165402;
                                    break;
                                case "widget_todo_dot_normal":
                                    iconRes = 2131165407;
                                    break;
                                case "widget_todo_dot_urgent":
                                    iconRes = 2131165408;
                                    break;
                                case "widget_todo_ring_important":
                                    iconRes = 2131165410;
                                    break;
                                default:
                                    iconRes = 2131165411;
                                    break;
                            }

                            views.setInt(idsIcon[row], "setBackgroundResource", iconRes);
                        }

                        // An empty time hides the time view. A time that contains the overdue
                        // marker uses palette.overdueColor, and any other time uses the badge
                        // color.
                        if (time.length() > 0) {
                            views.setViewVisibility(idsTiem[row], View.VISIBLE);
                            views.setTextViewText(idsTiem[row], time);
                            int timeColor = StringsKt.contains(time, "逾期", false) ? palette.overdueColor : colorBadge;
                            views.setTextColor(idsTiem[row], timeColor);
                        } else {
                            views.setViewVisibility(idsTiem[row], View.GONE);
                        }

                        visibleRowIndices.add(layIds[row]);
                    } else {
                        // Rows past maxCount are set GONE, so with 2 items rows 2 and 3 are
                        // hidden.
                        views.setViewVisibility(layIds[i], View.GONE);
                    }
                }

                // The collected Integer ids are unboxed into an int array for the varargs call.
                int[] pendingIntentIds = CollectionsKt.toIntArray(visibleRowIndices);
                NetLogger.bindClickIntents(context, views, Arrays.copyOf(pendingIntentIds, pendingIntentIds.length));
            }
            // Each widget id receives its own finished RemoteViews.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
