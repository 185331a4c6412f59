/*
 * Collects Room migrations in a two-level map: start version to a TreeMap of end version to
 * migration. Each start version's targets stay sorted by end version, and the LinkedHashMap keeps
 * the order in which start versions were first added.
 */
package app.store;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.TreeMap;

public final class MigrationContainer {
    public final LinkedHashMap migrations;

    public MigrationContainer(int kind) {
        switch (kind) {
            case 1:
                this.migrations = new LinkedHashMap();
                return;
            default:
                this.migrations = new LinkedHashMap();
                return;
        }
    }

    /**
     * Joins its parts with dashes, e.g. (3, 4, "x") gives "3-4-x".
     */
    public static String migrationKey(int first, int second, String suffix) {
        return first + "-" + second + "-" + suffix;
    }

    public void addMigration(androidx.room.migration.Migration migration) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(migration, "migration");
        int startVersion = migration.startVersion;
        int endVersion = migration.endVersion;
        Integer startKey = Integer.valueOf(startVersion);
        Object obj = migrations.get(startKey);
        if (obj == null) {
            obj = new TreeMap();
            migrations.put(startKey, obj);
        }
        TreeMap treeMap = (TreeMap) obj;
        // Adding a second migration with the same start and end versions replaces the earlier one,
        // after a warning logged under tag ROOM.
        if (treeMap.containsKey(Integer.valueOf(endVersion))) {
            Log.w("ROOM", "Overriding migration " + treeMap.get(Integer.valueOf(endVersion)) + " with " + migration);
        }
        treeMap.put(Integer.valueOf(endVersion), migration);
    }
}
