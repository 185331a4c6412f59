/*
 * Tests PlatformHandler in each role that one of its constructors gives it, with Robolectric
 * supplying the application, the main looper and SQLite. The no-argument instance serves only as
 * the receiver for static parsers of system-chrome messages. Other instances wrap a configuration
 * queue, a delayed task queue, a database connection manager with its driver, an image view to
 * tint, and a layout callback searched for child views. Each test builds its own handler, except
 * the event-queue test, which resets the shared static instance first.
 */
package app.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import database.DatabaseConnection;
import database.DatabaseDriver;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.OverlappingFileLockException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platformchannels.ConfigurationEntry;
import platformchannels.SystemChromeStyle;
import platformchannels.SystemUiOverlay;
import recycler.BoundsCallback;
import room.ConnectionManager;
import tint.TintSpec;

@RunWith(RobolectricTestRunner.class)
public class PlatformHandlerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Only passed as the receiver argument of the static parse helpers.
     */
    private final PlatformHandler lite = new PlatformHandler();

    private int orientation(String... names) throws Exception {
        JSONArray list = new JSONArray();
        for (String name : names) {
            // Each name gets the DeviceOrientation. prefix that the parser expects and that
            // appears in its error message.
            list.put("DeviceOrientation." + name);
        }
        return PlatformHandler.parseOrientations(lite, list);
    }

    @Test
    public void systemChromeValuesAreDecodedAndUnknownNamesRefused() throws Exception {
        // An empty list leaves the orientation unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, orientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, orientation("portraitUp"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, orientation("portraitDown"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT, orientation("portraitUp", "portraitDown"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, orientation("landscapeLeft", "landscapeRight"));
        // A mixed set of portraitDown and landscapeLeft decodes to reverse portrait, not to a user
        // or full setting.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, orientation("portraitDown", "landscapeLeft"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_USER, orientation("portraitUp", "portraitDown", "landscapeLeft", "landscapeRight"));
        // An unknown name throws NoSuchFieldException whose message quotes the full prefixed name.
        assertEquals("No such DeviceOrientation: DeviceOrientation.sideways",
                assertThrows(NoSuchFieldException.class, () -> orientation("sideways")).getMessage());

        // Overlays come back in input order, bottom before top.
        assertEquals(List.of(SystemUiOverlay.BOTTOM_OVERLAYS, SystemUiOverlay.TOP_OVERLAYS), PlatformHandler.parseOverlays(lite,
                new JSONArray().put("SystemUiOverlay.bottom").put("SystemUiOverlay.top")));
        // A name without the SystemUiOverlay. prefix is refused.
        assertThrows(NoSuchFieldException.class, () -> PlatformHandler.parseOverlays(lite, new JSONArray().put("left")));
        assertEquals(3, PlatformHandler.parseUiMode(lite, "SystemUiMode.immersiveSticky"));
        // A null mode is refused the same way instead of defaulting.
        assertThrows(NoSuchFieldException.class, () -> PlatformHandler.parseUiMode(lite, null));

        SystemChromeStyle style = PlatformHandler.parseStatusBarStyle(lite, new JSONObject()
                .put("statusBarColor", 0x11223344).put("statusBarIconBrightness", "Brightness.dark")
                .put("systemNavigationBarContrastEnforced", true).put("systemNavigationBarColor", JSONObject.NULL));
        // statusBarColor stays a boxed Integer, Brightness.dark decodes to 2, an absent
        // navigation-bar brightness to 0 and a JSON null colour to null.
        assertEquals(Integer.valueOf(0x11223344), style.statusBarColor);
        assertEquals(2, style.statusBarIconBrightness);
        assertEquals(0, style.systemNavigationBarIconBrightness);
        assertNull(style.systemNavigationBarColor);
        assertEquals(Boolean.TRUE, style.systemNavigationBarContrastEnforced);
        // An unknown brightness name such as Brightness.dim throws.
        assertThrows(NoSuchFieldException.class, () -> PlatformHandler.parseStatusBarStyle(lite,
                new JSONObject().put("statusBarIconBrightness", "Brightness.dim")));
    }

    @Test
    public void settingsReplyRemovesTheAcknowledgedConfiguration() {
        ConcurrentLinkedQueue<Object> queue = new ConcurrentLinkedQueue<>();
        ConfigurationEntry first = new ConfigurationEntry(1);
        ConfigurationEntry second = new ConfigurationEntry(2);
        queue.add(first);
        queue.add(second);
        // Replying for first removes exactly that entry from the queue held by DataHolder and
        // leaves second in place.
        new PlatformHandler(first, new DataHolder(queue, null)).reply(null);
        assertEquals(List.of(second), new ArrayList<>(queue));
    }

    /** Work queued by a caller, recording when it ran. */
    private static final class Job extends PendingTask {
        final List<String> log;
        final String name;

        Job(PlatformHandler handler, List<String> log, String name) {
            super(handler);
            this.log = log;
            this.name = name;
        }

        @Override
        protected void run() {
            // Appends the job's name, so the log shows which jobs ran and in what order.
            log.add(name);
        }
    }

    @Test
    public void eventQueueRunsTasksOnTheMainLooperAfterTheDelay() {
        // Clears the static singleton so getInstance builds a fresh one, whatever earlier tests
        // left behind.
        PlatformHandler.instance = null;
        PlatformHandler queue = PlatformHandler.getInstance(context);
        assertSame(queue, PlatformHandler.getInstance(context));
        @SuppressWarnings("unchecked")
        ConcurrentLinkedQueue<Object> tasks = (ConcurrentLinkedQueue<Object>) queue.host;
        assertEquals(1, tasks.size());
        // Draining the main looper runs that first task and empties the queue.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tasks.isEmpty());

        List<String> log = new ArrayList<>();
        tasks.add(new Job(queue, log, "a"));
        tasks.add(new Job(queue, log, "b"));
        // dispatch(50L) schedules the queued jobs 50 ms later: at 49 ms none has run, and at 50 ms
        // both run in insertion order and the queue is empty again.
        queue.dispatch(50L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(49));
        assertEquals(List.of(), log);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of("a", "b"), log);
        assertTrue(tasks.isEmpty());
    }

    /** The caller's SQLite driver: it records whether the .lck file was locked while it opened. */
    private static final class SqliteDriver implements DatabaseDriver {
        final List<String> opened = new ArrayList<>();
        /**
         * Set when tryLock on the .lck file throws OverlappingFileLockException, which Java raises
         * when this same process already holds an overlapping lock, here the one the handler takes
         * around open.
         */
        boolean lockHeld;

        @Override
        public DatabaseConnection open(String fileName) {
            opened.add(fileName);
            File lock = new File(fileName + ".lck");
            if (lock.exists()) {
                // Append mode keeps the lock file from being truncated; closing the channel
                // releases any lock this attempt took.
                try (FileChannel channel = new FileOutputStream(lock, true).getChannel()) {
                    channel.tryLock();
                } catch (OverlappingFileLockException e) {
                    lockHeld = true;
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
            // :memory: opens an in-memory database; any other name is created or opened as a file.
            SQLiteDatabase db = fileName.equals(":memory:") ? SQLiteDatabase.create(null)
                    : SQLiteDatabase.openOrCreateDatabase(fileName, null);
            // The connection's close closes the SQLite database.
            return db::close;
        }
    }

    private static ConnectionManager manager(Context context, boolean readOnly, boolean inMemory) {
        return new ConnectionManager(new ConnectionManager.Configuration(context), readOnly, inMemory);
    }

    @Test
    public void openUsesTheDatabasePathAndHoldsTheFileLockOnlyWhileOpening() throws Exception {
        SqliteDriver driver = new SqliteDriver();
        String path = context.getDatabasePath("schedule.db").getAbsolutePath();
        // The bare name is resolved through getDatabasePath, so the driver receives the absolute
        // path.
        new PlatformHandler(manager(context, false, false), driver).open("schedule.db").close();
        assertEquals(List.of(path), driver.opened);
        assertTrue(driver.lockHeld);
        assertTrue(new File(path).exists());
        // Once open has returned, the lock is free again, so this process can take it.
        try (FileChannel channel = new FileOutputStream(path + ".lck").getChannel()) {
            assertTrue(channel.tryLock() != null);
        }

        SqliteDriver readOnly = new SqliteDriver();
        new PlatformHandler(manager(context, true, false), readOnly).open("other.db").close();
        // A read-only manager takes no lock and creates no .lck file.
        assertFalse(readOnly.lockHeld);
        assertFalse(new File(context.getDatabasePath("other.db") + ".lck").exists());
        SqliteDriver memory = new SqliteDriver();
        new PlatformHandler(manager(context, false, false), memory).open(":memory:").close();
        // :memory: reaches the driver unchanged instead of being resolved to a path.
        assertEquals(List.of(":memory:"), memory.opened);
    }

    @Test
    public void aFileLockThatCannotBeTakenIsReportedAsAnOpenFailure() {
        File blocked = new File(context.getDatabasePath("blocked.db") + ".lck");
        // A directory stands where the lock file belongs, so the lock file cannot be opened.
        assertTrue(blocked.mkdirs());
        IllegalStateException failure = assertThrows(IllegalStateException.class,
                () -> new PlatformHandler(manager(context, false, false), new SqliteDriver()).open("blocked.db"));
        // The failure is an IllegalStateException naming the resolved path.
        assertEquals("Unable to open database '" + context.getDatabasePath("blocked.db")
                + "'. Was a proper path / name used in Room's database builder?", failure.getMessage());
    }

    @Test
    public void imageViewTintIsAppliedAndClearedAgain() {
        ImageView view = new ImageView(context);
        view.setImageDrawable(new ColorDrawable(0xFF000000));
        PlatformHandler styler = new PlatformHandler(view);
        // state holds the TintSpec that applyDrawableTint applies to the view's drawable.
        styler.state = new TintSpec(ColorStateList.valueOf(0xFF3474D4), PorterDuff.Mode.MULTIPLY);
        styler.applyDrawableTint();
        // A list and a mode yield a PorterDuff filter of the list's colour with MULTIPLY.
        assertEquals(new PorterDuffColorFilter(0xFF3474D4, PorterDuff.Mode.MULTIPLY), view.getDrawable().getColorFilter());
        styler.state = new TintSpec(null, null);
        styler.applyDrawableTint();
        // A spec with neither list nor mode clears the filter.
        assertNull(view.getDrawable().getColorFilter());
    }

    /** A layout manager's children, each given as [start, end] within a parent of 0..100. */
    private View findChild(int[][] bounds, int from, int to) {
        List<View> children = new ArrayList<>();
        for (int i = 0; i < bounds.length; i++) {
            View child = new View(context);
            // The tag is the row index, so the callback can map a view back to its bounds and the
            // assertions can identify the child.
            child.setTag(i);
            children.add(child);
        }
        BoundsCallback callback = new BoundsCallback() {
            @Override
            public View getChildAt(int index) {
                return children.get(index);
            }

            @Override
            public int getParentStart() {
                return 0;
            }

            @Override
            public int getParentEnd() {
                return 100;
            }

            @Override
            public int getChildStart(View view) {
                return bounds[(Integer) view.getTag()][0];
            }

            @Override
            public int getChildEnd(View view) {
                return bounds[(Integer) view.getTag()][1];
            }
        };
        // Nibble 0 accepts greater or equal (1|2) and nibble 3 less or equal (4|2), meaning start
        // >= 0 and end <= 100, so {10, 50} is fully visible.
        int fullyVisible = (1 | 2) | (4 | 2) << 12;
        // Nibble 2 wants child end greater than parent start and nibble 1 wants child start less
        // than parent end, so {-20, 10} overlaps: 10 > 0 and -20 < 100.
        int partlyVisible = 1 << 8 | 4 << 4;
        return new PlatformHandler(callback).findChildView(from, to, fullyVisible, partlyVisible);
    }

    @Test
    public void findChildViewPrefersAFullyVisibleChildElseTheLastPartlyVisibleOne() {
        int[][] bounds = {{-20, 10}, {10, 50}, {50, 100}, {90, 130}};
        // Scanning from 0 up to 4, child 0 only overlaps and child 1 is fully visible, so 1 wins.
        assertEquals(1, findChild(bounds, 0, 4).getTag());
        // Scanning down from 3 to -1, child 2 is fully visible because an end equal to 100 passes
        // the less-or-equal test.
        assertEquals(2, findChild(bounds, 3, -1).getTag());
        // With no fully visible child, the last partly visible one in scan order is returned: 2
        // going up, 0 going down.
        assertEquals(2, findChild(new int[][]{{-20, 10}, {-5, 5}, {90, 130}}, 0, 3).getTag());
        assertEquals(0, findChild(new int[][]{{-20, 10}, {-5, 5}, {90, 130}}, 2, -1).getTag());
        // {-50, -10} ends before 0 and {110, 150} starts after 100, so nothing overlaps and null
        // comes back.
        assertNull(findChild(new int[][]{{-50, -10}, {110, 150}}, 0, 2));
        // An empty range, with from equal to to, finds nothing.
        assertNull(findChild(bounds, 1, 1));
    }
}
