/*
 * Stand-in for the system media provider (authority media), which the Android host here lacks:
 * image rows in an in-memory SQLite database and their bytes in files under the app's files
 * folder. The console and tests register it; it narrows selections to a row as the calendar
 * stand-in does.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.android.providers.calendar.CalendarProvider2;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaProvider extends ContentProvider {
    public static final String AUTHORITY = "media";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT, mime_type TEXT,"
                + " relative_path TEXT, is_pending INTEGER, _data TEXT)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Every URI reads the images table here, whereas the system provider routes by volume and
        // media type in the path.
        return db.query("images", projection, CalendarProvider2.where(uri, selection), CalendarProvider2.args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = db.insertOrThrow("images", null, values);
        File file = new File(getContext().getFilesDir(), "media/" + id + "_" + values.getAsString("_display_name"));
        ContentValues data = new ContentValues();
        data.put("_data", file.getAbsolutePath());
        db.update("images", data, "_id=?", new String[]{String.valueOf(id)});
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("images", values, CalendarProvider2.where(uri, selection), CalendarProvider2.args(uri, selectionArgs));
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        try (Cursor cursor = query(uri, new String[]{"_data"}, selection, selectionArgs, null)) {
            while (cursor.moveToNext()) {
                new File(cursor.getString(0)).delete();
            }
        }
        return db.delete("images", CalendarProvider2.where(uri, selection), CalendarProvider2.args(uri, selectionArgs));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path;
        try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException("No image " + uri);
            }
            path = cursor.getString(0);
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // Always null in this stub, whereas the system media provider reports the row's MIME type.
        return null;
    }
}
