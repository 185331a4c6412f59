/*
 * Runs Robolectric tests over the app's storage and helper code: pruning of widget-provider
 * entries in the preferences DataStore, the migration container, the sort and chained comparators,
 * two coroutine continuation wrappers and a string copy helper. Java code drives suspending calls
 * in two ways. One is runBlocking with a lambda that takes the scope and continuation. The other
 * is a continuation that completes a CompletableFuture, so a test can wait on the result with a
 * timeout. Tests seed store state through stored(), which keeps the id set and the per-id entries
 * in step.
 */
package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesFactory;
import androidx.datastore.preferences.core.PreferencesKeys;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.calendar.ChainedComparator;
import app.calendar.CountdownItem;
import app.calendar.RawTodo;
import app.calendar.SortComparator;
import app.util2.StringBuilding;

import com.ralrabex.schedule.TodayShiftWidget;

import coroutines.impl.ReceiverSuspendLambda;
import coroutines.impl.UnitSuspendLambda;

import recycler.PrefetchTask;

import schema.ColumnRecord;
import schema.IndexRecord;

import java.io.File;
import java.time.LocalDate;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.FlowKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreAndHelpersTest {
    /**
     * The Robolectric application context, shared by the DataStore, the widget manager shadow and
     * the files-directory check.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** A completion that hands the coroutine's outcome to a future. */
    private static Continuation<Object> completion(CompletableFuture<Object> done) {
        // The future receives the raw resumeWith argument, so a failure arrives as a kotlin
        // Result.Failure object rather than as an exceptional completion; the suspend-lambda test
        // unwraps it by cast for that reason.
        return new Continuation<Object>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
                done.complete(result);
            }
        };
    }

    /**
     * Builds a preferences snapshot holding the given id set plus a string entry under "provider:"
     * + id for each listed entry. For example, stored(Set.of("a"), "a") holds the set {a} and
     * provider:a = "state of a".
     */
    private static Preferences stored(Set<String> ids, String... entries) {
        MutablePreferences preferences = PreferencesFactory.createMutable();
        preferences.set(ProviderKeys.providerIds, ids);
        for (String id : entries) {
            preferences.set(PreferencesKeys.stringKey("provider:" + id), "state of " + id);
        }
        return preferences;
    }

    @Test
    public void staleWidgetProvidersAreRemovedFromTheStore() throws Exception {
        String today = TodayShiftWidget.class.getName();
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(context, TodayShiftWidget.class);
        // Registers only TodayShiftWidget as an installed provider, so "old.Widget" is the one
        // stale id the pruning must drop.
        shadowOf(AppWidgetManager.getInstance(context)).addInstalledProvider(info);
        DataStore<Preferences> store = AppManagerDataStoreKt.getAppManagerDataStore(context);
        // Seeds the real DataStore with both ids and both entries before the operation runs; the
        // update lambda ignores the old contents.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> store.updateData((old, c) -> stored(Set.of(today, "old.Widget"), today, "old.Widget"),
                        continuation));

        CompletableFuture<Object> done = new CompletableFuture<>();
        // resumeOperation either finishes at once and returns its value, or returns the
        // COROUTINE_SUSPENDED marker and later resumes the completion; the check below completes
        // the future only in the first case, so the wait works either way.
        Object result = AppManagerStore.resumeOperation(new AppManagerStore(context), completion(done));
        if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            done.complete(result);
        }
        // A successful run ends with Unit; the ten-second limit keeps a stuck coroutine from
        // hanging the test.
        assertEquals(kotlin.Unit.INSTANCE, done.get(10, TimeUnit.SECONDS));
        // Reads back the first emission of the data flow to see the store after pruning.
        Preferences now = (Preferences) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> FlowKt.first(store.getData(), continuation));
        assertEquals(Set.of(today), now.get(ProviderKeys.providerIds));
        assertEquals(null, now.get(PreferencesKeys.stringKey("provider:old.Widget")));
        assertEquals("state of " + today, now.get(PreferencesKeys.stringKey("provider:" + today)));
        // The store is persisted as appManager.preferences_pb in the datastore folder under the
        // files directory.
        assertTrue(new File(context.getFilesDir(), "datastore/appManager.preferences_pb").exists());
    }

    @Test
    public void pruningKeepsTheInputWhenEveryIdIsKnown() {
        Preferences input = stored(Set.of("a", "b"), "a", "b");
        // When every stored id is among the known ones, the lambda returns the very input
        // instance, as assertSame checks, not an equal copy; the continuation argument is null
        // here.
        assertSame(input, new RemoveStaleProvidersLambda(Set.of("a", "b", "c"), null).invoke(input, null));
    }

    /** A migration between two versions, named for the log. */
    private static final class NamedMigration extends Migration {
        private final String name;

        NamedMigration(int from, int to, String name) {
            super(from, to);
            this.name = name;
        }

        /**
         * Does nothing; the test checks only where the container files each migration.
         */
        @Override
        public void migrate(SupportSQLiteDatabase database) {
        }

        @Override
        public String toString() {
            return name;
        }
    }

    @Test
    public void migrationsAreKeptByStartThenEndAndARepeatedPairIsReplaced() {
        // Migrations are filed in a map from start version to a TreeMap from end version to
        // migration.
        MigrationContainer container = new MigrationContainer(0);
        container.addMigration(new NamedMigration(1, 3, "1-3"));
        container.addMigration(new NamedMigration(1, 2, "first 1-2"));
        NamedMigration replacement = new NamedMigration(1, 2, "second 1-2");
        container.addMigration(replacement);
        // The TreeMap keeps end versions ascending, so 1-3, added first, still lists after 1-2;
        // adding a second 1-2 replaces the first under the same key.
        TreeMap<?, ?> fromOne = (TreeMap<?, ?>) container.migrations.get(1);
        assertEquals(List.of(2, 3), new ArrayList<>(fromOne.keySet()));
        assertSame(replacement, fromOne.get(2));
        assertEquals("1-2-x", MigrationContainer.migrationKey(1, 2, "x"));
    }

    /**
     * Sorts a mutable copy of the items with the SortComparator of the given kind and returns that
     * copy.
     */
    private static List<Object> sorted(int type, Object... items) {
        List<Object> list = new ArrayList<>(Arrays.asList(items));
        list.sort(new SortComparator(type));
        return list;
    }

    /**
     * Builds a prefetch task with the three fields that kind 3 compares.
     */
    private static PrefetchTask task(boolean immediate, int velocity, int distance) {
        PrefetchTask task = new PrefetchTask();
        task.immediate = immediate;
        task.viewVelocity = velocity;
        task.distanceToItem = distance;
        return task;
    }

    @Test
    public void sortComparatorOrdersEachKindAsDocumented() throws Exception {
        PrefetchTask slow = task(false, 1, 5);
        PrefetchTask fast = task(false, 9, 5);
        PrefetchTask near = task(false, 9, 1);
        PrefetchTask now = task(true, 0, 0);
        // Kind 3 puts immediate tasks first. At equal distance the higher velocity comes first, so
        // fast precedes slow. At equal velocity the shorter distance comes first, so near precedes
        // fast.
        assertEquals(List.of(now, near, fast, slow), sorted(3, slow, fast, near, now));

        File older = File.createTempFile("old", ".png");
        File newer = File.createTempFile("new", ".png");
        // setLastModified returns false when the file system refuses the time, so the assertion
        // guards the ordering checks; times are in milliseconds.
        assertTrue(older.setLastModified(1_000_000L) && newer.setLastModified(2_000_000L));
        // Kind 4 orders files newest first and puts null last; kind 10 gives the same newest-first
        // order for non-null files.
        assertEquals(Arrays.asList(newer, older, null), sorted(4, null, older, newer));
        assertEquals(List.of(newer, older), sorted(10, older, newer));

        Map.Entry<Integer, String> two = new AbstractMap.SimpleEntry<>(2, "b");
        Map.Entry<Integer, String> one = new AbstractMap.SimpleEntry<>(1, "a");
        // Kind 5 orders map entries by ascending key; kinds 7 and 8 order column and index records
        // by name, e.g. color before date and index_a before index_b.
        assertEquals(List.of(one, two), sorted(5, two, one));
        ColumnRecord column = new ColumnRecord("date");
        ColumnRecord otherColumn = new ColumnRecord("color");
        assertEquals(List.of(otherColumn, column), sorted(7, column, otherColumn));
        IndexRecord index = new IndexRecord("index_b");
        IndexRecord otherIndex = new IndexRecord("index_a");
        assertEquals(List.of(otherIndex, index), sorted(8, index, otherIndex));
    }

    @Test
    public void deepOrderComparesNullsCollectionsAndBytes() {
        SortComparator deep = new SortComparator(9);
        assertTrue(deep.compare(null, "a") < 0);
        // Null sorts first, and collections compare by size before content, so [9] precedes [1,
        // 1]. Lists of equal size compare element by element. Sets ignore iteration order: {1, 3}
        // against {1, 2} is decided by 3 over 2. Maps compare by value under equal keys, and by
        // key otherwise.
        assertTrue(deep.compare(List.of(1, 2), List.of(1, 3)) < 0);
        assertTrue(deep.compare(List.of(9), List.of(1, 1)) < 0);
        assertTrue(deep.compare(Set.of(3, 1), Set.of(1, 2)) > 0);
        assertEquals(0, deep.compare(Set.of(1, 2), Set.of(2, 1)));
        assertTrue(deep.compare(Map.of("a", 1), Map.of("a", 2)) < 0);
        assertTrue(deep.compare(Map.of("b", 1), Map.of("a", 1)) > 0);
        // Bytes compare signed, so 0x80 (-128) is below 0, and a shorter array sorts first
        // whatever its content.
        assertTrue(deep.compare(new byte[]{(byte) 0x80}, new byte[]{0}) < 0);
        assertTrue(deep.compare(new byte[]{5}, new byte[]{0, 0}) < 0);
        assertTrue(deep.compare("b", "a") > 0);
    }

    @Test
    public void chainedComparatorsBreakTies() {
        CountdownItem soon = new CountdownItem("soon", "", 2, "DEFAULT");
        CountdownItem later = new CountdownItem("later", "", 9, "DEFAULT");
        CountdownItem past = new CountdownItem("past", "", -1, "DEFAULT");
        List<CountdownItem> countdowns = new ArrayList<>(List.of(past, later, soon));
        // Countdowns: upcoming items by fewest days left (2 before 9), with the past item (-1
        // days) after all of them.
        countdowns.sort(new ChainedComparator(new SortComparator(0), 0));
        assertEquals(List.of(soon, later, past), countdowns);

        LocalDate day = LocalDate.of(2025, 3, 7);
        RawTodo untimed = new RawTodo("untimed", day, "", 0);
        RawTodo morning = new RawTodo("morning", day, "08:00", 0);
        RawTodo earlier = new RawTodo("earlier", day.minusDays(1), "07:00", 0);
        List<RawTodo> todos = new ArrayList<>(List.of(earlier, untimed, morning));
        todos.sort(new ChainedComparator(new SortComparator(1), 1));
        assertEquals(List.of(morning, untimed, earlier), todos);
    }

    @Test
    public void suspendLambdasPassResultsAndFailuresOn() throws Exception {
        CompletableFuture<Object> done = new CompletableFuture<>();
        // A success value passed to resumeWith reaches the wrapped completion unchanged.
        new UnitSuspendLambda(completion(done)).resumeWith("v");
        assertEquals("v", done.get());

        CompletableFuture<Object> failed = new CompletableFuture<>();
        IllegalStateException error = new IllegalStateException("boom");
        // createFailure wraps the exception in a Result.Failure; the wrapper passes that object
        // on, so the same exception instance is found inside it.
        new ReceiverSuspendLambda(completion(failed), EmptyCoroutineContext.INSTANCE).resumeWith(kotlin.ResultKt.createFailure(error));
        assertSame(error, ((Result.Failure) failed.get()).exception);
    }

    @Test
    public void copyIfNotEmptyGivesAnEqualCopyOrEmpty() {
        String text = "早班";
        // Null and "" both give ""; a non-empty string gives an equal but distinct instance, as
        // assertNotSame checks.
        assertEquals("", StringBuilding.copyIfNotEmpty(null));
        assertEquals("", StringBuilding.copyIfNotEmpty(""));
        assertEquals(text, StringBuilding.copyIfNotEmpty(text));
        assertNotSame(text, StringBuilding.copyIfNotEmpty(text));
    }
}
