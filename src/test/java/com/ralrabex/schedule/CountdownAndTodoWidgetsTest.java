/*
 * Exercises the countdown and to-do home-screen widgets by committing JSON or per-field entries to
 * shared preferences, then placing or creating a widget and reading back the text, visibility,
 * colours, backgrounds and padding of its views. The builders turn day offsets from the current
 * date into JSON, so every expectation holds on whatever day the tests run. The widget reads
 * preferences when it is placed or updated, so each test commits its data first. A second
 * placement or onUpdate call after new commits checks that a later render replaces what an earlier
 * one set.
 */
package com.ralrabex.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Widgets.background;
import static testing.Widgets.context;
import static testing.Widgets.prefs;
import static testing.Widgets.text;
import static testing.Widgets.textColor;
import static testing.Widgets.visibility;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Widgets;

@RunWith(RobolectricTestRunner.class)
public class CountdownAndTodoWidgetsTest {
    /**
     * Every builder and date assertion offsets from this one value, so their dates agree with each
     * other.
     */
    private static final LocalDate TODAY = LocalDate.now();

    /**
     * Builds one occurrence whose target is today plus days and whose label is D followed by the
     * offset; occurrence(5) gives D5, which the meta text shows when that occurrence is chosen.
     */
    private static String occurrence(int days) {
        return "{\"target\":\"" + TODAY.plusDays(days) + "\",\"date\":\"D" + days + "\"}";
    }

    /**
     * Joins the occurrence objects into one item with a title, a tag and an occurrences array; the
     * strings are spliced in unescaped, so titles must not hold quotes.
     */
    private static String countdown(String title, String tag, String... occurrences) {
        return "{\"title\":\"" + title + "\",\"tag\":\"" + tag + "\",\"occurrences\":[" + String.join(",", occurrences) + "]}";
    }

    /**
     * Places a fresh countdown widget, which renders from whatever preferences were committed
     * before this call.
     */
    private static View countdownWidget() {
        return Widgets.place(CountdownWidget.class, R.layout.widget_countdown);
    }

    @Test
    public void countdownShowsTheNearestUpcomingItem() {
        // The future offsets are 12 and 40 for the exam and 5 for the birthday, and the
        // anniversary lies wholly in the past; 5 is the nearest, so it beats 12 even though the
        // exam item is listed first.
        prefs().putString("cd_timeline_data", "{\"items\":["
                + countdown("毕业纪念", "ANNIVERSARY", occurrence(-400), occurrence(-30))
                + "," + countdown("考试", "EXAMINATION", occurrence(-3), occurrence(12), occurrence(40))
                + "," + countdown("生日", "BIRTHDAY", occurrence(5)) + "]}").commit();
        View view = countdownWidget();
        assertEquals("生日", text(view, R.id.titleText));
        assertEquals("D5", text(view, R.id.metaText));
        assertEquals("还有", text(view, R.id.unitText));
        assertEquals("5", text(view, R.id.numberText));
        assertEquals("天", text(view, R.id.todayText));
        assertEquals(View.GONE, visibility(view, R.id.widget_empty));
    }

    @Test
    public void pastItemsComeLastAndTodayAndLongCountsHaveTheirOwnText() {
        // With only a past occurrence the item still shows, counted as days gone; the assertion
        // below pins the four-digit count at 28 pixels.
        prefs().putString("cd_timeline_data", "{\"items\":[" + countdown("纪念日", "DEFAULT", occurrence(-1000)) + "]}").commit();
        View view = countdownWidget();
        assertEquals("已过", text(view, R.id.unitText));
        assertEquals("1000", text(view, R.id.numberText));
        assertEquals(28f, ((TextView) view.findViewById(R.id.numberText)).getTextSize(), 0.01f);

        // One item two days past and one due today: the today item wins even though it is listed
        // second, its number becomes the today word and its unit is empty.
        prefs().putString("cd_timeline_data", "{\"items\":[" + countdown("纪念日", "DEFAULT", occurrence(-2)) + ","
                + countdown("节日", "FESTIVAL", occurrence(0)) + "]}").commit();
        view = countdownWidget();
        assertEquals("节日", text(view, R.id.titleText));
        assertEquals("今天", text(view, R.id.numberText));
        assertEquals("", text(view, R.id.unitText));
    }

    @Test
    public void styleTwoFollowsTheTagAndStyleZeroTheThemeColour() {
        // The style is committed before the widget is created, so the very first render already
        // uses style 2.
        prefs().putString("cd_timeline_data", "{\"items\":[" + countdown("考试", "EXAMINATION", occurrence(3)) + "]}")
                .putInt("countdown_widget_style", 2).commit();
        AppWidgetManager manager = AppWidgetManager.getInstance(Widgets.context());
        // Created through the manager rather than placed, so the same id can be updated again
        // further down.
        int id = shadowOf(manager).createWidget(CountdownWidget.class, R.layout.widget_countdown);
        View view = Widgets.view(id);
        assertEquals(2131165366, background(view, R.id.widget_root));
        assertEquals("考试", text(view, R.id.titleBento));
        assertEquals(-10005049, textColor(view, R.id.numberText));
        assertTrue(view.findViewById(R.id.widget_content).getPaddingTop() > 0);

        // The home screen applies the next update onto the views it shows: style 2's padding goes.
        prefs().putInt("countdown_widget_style", 0).putString("theme_color", "#3474d4").commit();
        // Re-renders the same id after the new style and theme colour are committed; the checks
        // that follow show the style-2 title and padding reset rather than kept from the earlier
        // render.
        new CountdownWidget().onUpdate(Widgets.context(), manager, new int[]{id});
        view = Widgets.view(id);
        assertEquals(R.drawable.widget_bg_blue, background(view, R.id.widget_root));
        assertEquals(View.VISIBLE, visibility(view, R.id.titleCard));
        assertEquals(View.GONE, visibility(view, R.id.titleBento));
        assertEquals(0, view.findViewById(R.id.widget_content).getPaddingTop());
    }

    @Test
    public void countdownFallsBackToTheStoredFirstItemThenToEmpty() {
        // No timeline JSON is stored, so the widget falls back to the stored count and the fields
        // of the first item, and its stored day count becomes the number.
        prefs().putInt("cd_count", 1).putString("cd0_title", "春节").putString("cd0_date", "2月17日").putInt("cd0_left", 9).commit();
        View view = countdownWidget();
        assertEquals("春节", text(view, R.id.titleText));
        assertEquals("9", text(view, R.id.numberText));

        // An empty items array takes precedence over the first-item fields still stored, so the
        // widget shows its empty state.
        prefs().putString("cd_timeline_data", "{\"items\":[]}").commit();
        view = countdownWidget();
        assertEquals(View.VISIBLE, visibility(view, R.id.widget_empty));
        assertEquals(View.GONE, visibility(view, R.id.widget_content));
    }

    /**
     * Builds a to-do with a due date offset from today, a time string that may be empty and a
     * numeric priority.
     */
    private static String todo(String title, int days, String time, int priority) {
        return "{\"title\":\"" + title + "\",\"dueDate\":\"" + TODAY.plusDays(days) + "\",\"dueTime\":\"" + time
                + "\",\"priority\":" + priority + "}";
    }

    /**
     * Commits the given items, including none, as the to-do timeline and creates a widget with the
     * to-do layout, returning its views.
     */
    private static View todoWidget(String... items) {
        prefs().putString("todo_timeline_data", "{\"items\":[" + String.join(",", items) + "]}").commit();
        AppWidgetManager manager = AppWidgetManager.getInstance(context());
        return Widgets.view(shadowOf(manager).createWidget(TodoWidget.class, 2131428571));
    }

    /**
     * Joins, with a bar, the text of the view row places after each of two base ids; in the
     * assertions a row then reads like 早|08:00.
     */
    private static String row(View view, int row) {
        return text(view, 2131231392 + row) + "|" + text(view, 2131231388 + row);
    }

    @Test
    public void todoShowsOverdueThenTheNearestDaysItems() {
        // Nothing is due today, so the list holds the single overdue item plus the nearest later
        // day, tomorrow, with two items; the day after is left out, which gives the count of 3.
        // Within tomorrow, the timed item comes before the untimed one.
        View view = todoWidget(todo("晚", 1, "", 0), todo("早", 1, "08:00", 2), todo("后天", 2, "07:00", 0),
                todo("逾期", -2, "09:00", 1));
        assertEquals("明日待办", text(view, 2131231373));
        assertEquals("3 项", text(view, 2131231371));
        LocalDate overdue = TODAY.minusDays(2);
        // An overdue row shows its due date as month/day followed by the overdue word in place of
        // a time.
        assertEquals("逾期|" + overdue.getMonthValue() + "/" + overdue.getDayOfMonth() + " 逾期", row(view, 0));
        assertEquals("早|08:00", row(view, 1));
        assertEquals("晚|", row(view, 2));
        assertEquals(View.GONE, visibility(view, 2131231388 + 2));
        assertEquals(View.GONE, visibility(view, 2131231384 + 3));
        assertEquals(0xFFC33F49, textColor(view, 2131231388));
    }

    @Test
    public void overdueTodosFillTheListLatestFirstAndTheHeaderSaysSo() {
        // Overdue items sort latest date first and by time within a day: b (-1, 09:00), a (-1,
        // 10:00), d (-2), c (-3). These four fill every row, so today's item is not listed.
        View view = todoWidget(todo("a", -1, "10:00", 0), todo("b", -1, "09:00", 0), todo("c", -3, "", 0),
                todo("d", -2, "", 0), todo("今天", 0, "", 0));
        assertEquals("逾期待办", text(view, 2131231373));
        assertEquals("b a d c", text(view, 2131231392) + " " + text(view, 2131231393) + " "
                + text(view, 2131231394) + " " + text(view, 2131231395));

        // The header follows the first listed day: today's title, a later day as month and day, or
        // the generic title when the list is empty.
        view = todoWidget(todo("今天", 0, "", 0), todo("十天后", 10, "", 0));
        assertEquals("今日待办", text(view, 2131231373));
        view = todoWidget(todo("十天后", 10, "", 0));
        LocalDate later = TODAY.plusDays(10);
        assertEquals(later.getMonthValue() + "月" + later.getDayOfMonth() + "日待办", text(view, 2131231373));
        view = todoWidget();
        assertEquals("待办事项", text(view, 2131231373));
        assertEquals(View.VISIBLE, visibility(view, 2131231372));
    }

    @Test
    public void todoStylesBadgesAndTheCompactLayout() {
        prefs().putInt("todo_widget_style", 3).commit();
        View view = todoWidget(todo("普", 0, "", 0), todo("重", 0, "", 1), todo("急", 0, "", 2));
        // All three are due today without times, and the rows show them in the order given, which
        // here is also rising priority.
        assertEquals("普 重 急", text(view, 2131231380) + " " + text(view, 2131231381) + " " + text(view, 2131231382));
        assertEquals(View.GONE, visibility(view, 2131231376));
        assertEquals(2131165418, background(view, 2131231386));

        prefs().putInt("todo_widget_style", 2).commit();
        AppWidgetManager manager = AppWidgetManager.getInstance(context());
        // The data is committed after the style and before the widget is created, so the one
        // render uses both.
        prefs().putString("todo_timeline_data", "{\"items\":[" + todo("一项", 0, "", 1) + "]}").commit();
        int widget = shadowOf(manager).createWidget(TodoWidget.class, 2131428571);
        view = Widgets.view(widget);
        // Style 2 has no view under this id, and the view that showed the count in the first test
        // now holds today's date in upper-case US month-day form.
        assertEquals(null, view.findViewById(2131231386));
        assertEquals(new SimpleDateFormat("MMM dd", Locale.US).format(new Date()).toUpperCase(Locale.US),
                text(view, 2131231371));
        assertEquals(2131165402, background(view, 2131231376));
    }

    @Test
    public void todoFallsBackToTheStoredRows() {
        // Without timeline JSON the widget reads the stored count, header label and per-row
        // fields; row 1 has an empty title and only a priority.
        prefs().putInt("todo_count", 2).putString("todo_date_label", "今日待办").putString("todo0_title", "买菜")
                .putString("todo0_time", "18:00").putString("todo1_title", "").putInt("todo1_priority", 2).commit();
        View view = Widgets.view(shadowOf(AppWidgetManager.getInstance(context())).createWidget(TodoWidget.class, 2131428571));
        assertEquals("今日待办", text(view, 2131231373));
        assertEquals("买菜|18:00", row(view, 0));
        // The empty stored title is replaced by the generic to-do word.
        assertEquals("待办", text(view, 2131231393));
        assertEquals(2131165412, background(view, 2131231377));
    }
}
