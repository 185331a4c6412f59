/*
 * Shrinks a picked image file to optional width and height limits while keeping its aspect ratio,
 * and mirrors a list of CalendarEvent objects into a local calendar through the Android calendar
 * provider; both halves share only the stored Context. resizeImage reads the image bounds,
 * computes the target size and decodes a power-of-two subsampled bitmap. It passes that bitmap to
 * saveScaledBitmap to scale, compress and write into the cache directory, then copies Exif tags
 * across. syncCalendarEvents finds or creates the local calendar, deletes events no longer
 * expected, inserts or updates the rest keyed by SYNC_DATA1, and rebuilds their reminders.
 */
package app.imagepicker;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.util.Log;

import checks.ArgumentChecks;

import android.media.ExifInterface;


import schedule.CalendarEvent;
import kotlin.text.StringsKt;


import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.TimeZone;

public final class ImageResizer {
    /**
     * Supplies the cache directory for scaled copies and the content resolver for every calendar
     * read and write.
     */
    public final Context context;

    public ImageResizer(Context context) {
        this.context = context;
    }

    // Marks the URI as written by the sync adapter of the app's local calendar account.
    public static Uri toSyncAdapterUri(Uri uri) {
        // The account name and type here must match the selection in syncCalendarEvents' calendar
        // query, or a calendar created through this URI would not be found on the next run.
        Uri build = uri.buildUpon()
                .appendQueryParameter("caller_is_syncadapter", "true")
                .appendQueryParameter("account_name", "排班时光")
                .appendQueryParameter("account_type", "LOCAL")
                .build();
        return build;
    }

    /**
     * Returns the path of a scaled, recompressed copy, or imagePath unchanged when the bounds
     * can't be read, when no limit is set and compressQuality is 100 or more, or when the full
     * decode gives null. A null maxWidth or maxHeight leaves that side unconstrained.
     */
    public String resizeImage(String imagePath, Double maxWidth, Double maxHeight, int compressQuality) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        float width = options.outWidth;
        float height = options.outHeight;
        ArgumentChecks.checkArgument("width", width);
        ArgumentChecks.checkArgument("height", height);

        // BitmapFactory reports -1 for both dimensions when the file can't be decoded, so such
        // files return the original path.
        if (width != -1.0F && height != -1.0F && (maxWidth != null || maxHeight != null || compressQuality < 100)) {
            Bitmap bmp;
            File file;
            String path;
            try {
                String[] pathParts = imagePath.split("/");
                String origFileName = pathParts[pathParts.length - 1];

                double widthInScaledSpace = width;
                double heightInScaledSpace = height;
                double aspectRatio = widthInScaledSpace / heightInScaledSpace;
    
                boolean isWidthResized = maxWidth != null;
                boolean isHeightResized = maxHeight != null;
    
                if (isWidthResized) {
                    // A limit larger than the image leaves that side at its original size.
                    widthInScaledSpace = Math.min(widthInScaledSpace, Math.round(maxWidth));
                }
                if (isHeightResized) {
                    heightInScaledSpace = Math.min(heightInScaledSpace, Math.round(maxHeight));
                }
                // True only when a limit is strictly smaller than the original side; equal or
                // larger limits trigger no aspect correction.
                boolean widthIsWithinConstraint = isWidthResized && (maxWidth < width);
                boolean heightIsWithinConstraint = isHeightResized && (maxHeight < height);
    
                // Keep the original aspect ratio when a limit shrinks either side.
                if (widthIsWithinConstraint || heightIsWithinConstraint) {
                    double widthOnHeightResized = aspectRatio * heightInScaledSpace;
                    double heightOnWidthResized = widthInScaledSpace / aspectRatio;
                    // Example: 4000x3000 with maxWidth 1000 and no maxHeight gives 1000 by 3000 so
                    // far; heightOnWidthResized is 750, not above 3000, so height becomes 750 and
                    // the target is 1000x750. When the height limit is tighter, width is
                    // recomputed from height instead.
                    if (heightOnWidthResized > heightInScaledSpace) {
                        widthInScaledSpace = Math.round(widthOnHeightResized);
                    } else {
                        heightInScaledSpace = Math.round(heightOnWidthResized);
                    }
                }
    
                width = (float) widthInScaledSpace;
                height = (float) heightInScaledSpace;
                ArgumentChecks.checkArgument("width", width);
                ArgumentChecks.checkArgument("height", height);

                BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                int reqWidth = (int) width;
                int reqHeight = (int) height;
                int inSampleSize = 1;
                // Finds the largest power of two that still leaves the decoded bitmap at least the
                // target size on both sides. For 4000x3000 to 1000x750 the halves are 2000 and
                // 1500; sizes 1 and 2 pass, 4 gives 500 and 375, which fail, so inSampleSize ends
                // at 4.
                if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
                    final int halfHeight = options.outHeight / 2;
                    final int halfWidth = options.outWidth / 2;
                    while (halfHeight / inSampleSize >= reqHeight &&
                            halfWidth / inSampleSize >= reqWidth) {
                        inSampleSize *= 2;
                    }
                }
                decodeOptions.inSampleSize = inSampleSize;
                // The decoded bitmap may still exceed the target; saveScaledBitmap scales it
                // exactly.
                bmp = BitmapFactory.decodeFile(
                        imagePath,
                        decodeOptions
                );

                if (bmp == null) {
                    return imagePath;
                }

                file = saveScaledBitmap(bmp, (double) width, (double) height, compressQuality, origFileName);
                path = file.getPath();

            } catch (IOException e) {
                // IOException from writing the copy surfaces unchecked.
                throw new RuntimeException(e);
            }

            // Exif failures are only logged, so the scaled copy is still returned without the
            // original metadata.
            try {
                // Preserve Exif data.
                ExifDataCopier.copyExif(new ExifInterface(imagePath), new ExifInterface(path));
            } catch (Exception e) {
                Log.e("ImageResizer", "Error preserving Exif data on selected image: " + e);
            }

            return file.getPath();
        }
        else
            return imagePath;
    }

    /**
     * Scales bitmap to width by height truncated to ints, without filtering, encodes it in memory
     * and writes it to scaled_ plus origFileName in the cache directory, replacing any earlier
     * file of that name.
     */
    public File saveScaledBitmap(
        Bitmap bitmap,
        Double width,
        Double height,
        int compressQuality,
        String origFileName
    ) throws IOException {
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width.intValue(), height.intValue(), false);
        String scaledCopyFileName = "/scaled_" + origFileName;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Bitmap.CompressFormat compressFormat;
        // Bitmaps with alpha are kept as PNG, which ignores the quality value; all others become
        // JPEG at compressQuality.
        if (scaledBitmap.hasAlpha()) {
            compressFormat = Bitmap.CompressFormat.PNG;
            Log.d("ImageResizer",
                "image_picker: compressing is not supported for type PNG. Returning the image with original quality");
        } else {
            compressFormat = Bitmap.CompressFormat.JPEG;
        }
        scaledBitmap.compress(compressFormat, compressQuality, bytes);

        // The leading slash still resolves inside the cache directory, since File joins the child
        // onto the parent.
        File file = new File(context.getCacheDir(), scaledCopyFileName);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream fileOutput = new FileOutputStream(file)) {
            fileOutput.write(bytes.toByteArray());
        }

        return file;
    }

    /**
     * With isAvailable true, makes the synced rows of the local calendar match events; with false,
     * removes those rows. Returns silently if either calendar permission is missing or no calendar
     * id can be found or created. Each element of events must be a CalendarEvent or the cast
     * throws.
     */
    public void syncCalendarEvents(ArrayList events, boolean isAvailable) throws IOException {
        if (context.checkPermission("android.permission.READ_CALENDAR", android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED ||
                context.checkPermission("android.permission.WRITE_CALENDAR", android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        var contentResolver = context.getContentResolver();
        Long calendarId = null;
        // Only the first matching calendar's id is used.
        var cursor = contentResolver.query(
                Calendars.CONTENT_URI,
                new String[]{Calendars._ID},
                "account_name=? AND account_type=?",
                new String[]{"排班时光", "LOCAL"},
                null
        );
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    calendarId = cursor.getLong(0);
                }
            } catch (Throwable th) {
                kotlin.io.CloseableKt.closeFinally(cursor, th);
                throw th;
            }
            cursor.close();
        }
        // A calendar is created only when enabling; disabling never creates one.
        if (calendarId == null && isAvailable) {
            var values = new ContentValues();
            values.put(Calendars.ACCOUNT_NAME, "排班时光");
            values.put(Calendars.ACCOUNT_TYPE, "LOCAL");
            values.put(Calendars.NAME, "排班时光");
            values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "排班时光");
            values.put(Calendars.CALENDAR_COLOR, -437466);
            values.put(Calendars.CALENDAR_ACCESS_LEVEL, 700);
            values.put(Calendars.OWNER_ACCOUNT, "排班时光");
            values.put(Calendars.VISIBLE, 1);
            values.put(Calendars.SYNC_EVENTS, 1);
            var info = contentResolver.insert(toSyncAdapterUri(Calendars.CONTENT_URI), values);
            // The new id is parsed from the returned URI's last segment; a null URI or non-numeric
            // segment leaves calendarId null, and the method returns.
            calendarId = info != null && info.getLastPathSegment() != null ? StringsKt.toLongOrNull(info.getLastPathSegment()) : null;
        }
        if (calendarId == null) {
            return;
        }
        // Removes only rows with a SYNC_DATA1 value, which the upserts below set from the event
        // id; the calendar itself stays.
        if (!isAvailable) {
            contentResolver.delete(
                    toSyncAdapterUri(CalendarContract.Events.CONTENT_URI),
                    "calendar_id=? AND sync_data1 IS NOT NULL",
                    new String[]{calendarId.toString()}
            );
            return;
        }

        long longValue = calendarId;
        // Maps each row's SYNC_DATA1 key to its row id; null or blank keys are skipped, and when
        // two rows share a key the later one wins.
        var existingEvents = new LinkedHashMap<String, Long>();
        var eventCursor = contentResolver.query(
                Events.CONTENT_URI,
                new String[]{Events._ID, Events.SYNC_DATA1},
                "calendar_id=?",
                new String[]{String.valueOf(longValue)},
                null
        );
        if (eventCursor != null) {
            try {
                while (eventCursor.moveToNext()) {
                    var externalId = eventCursor.getString(1);
                    if (externalId != null && !StringsKt.isBlank(externalId)) {
                        existingEvents.put(externalId, eventCursor.getLong(0));
                    }
                }
            } catch (Throwable th) {
                kotlin.io.CloseableKt.closeFinally(eventCursor, th);
                throw th;
            }
            eventCursor.close();
        }

        var expectedExternalIds = new LinkedHashSet<String>();
        for (Object item : events) {
            expectedExternalIds.add(((CalendarEvent) item).id);
        }
        // Example: existing keys a, b, c with incoming a, c marks b stale, and it is deleted by
        // row id.
        var stale = new LinkedHashMap<String, Long>();
        for (var entry : existingEvents.entrySet()) {
            if (!expectedExternalIds.contains(entry.getKey())) {
                stale.put(entry.getKey(), entry.getValue());
            }
        }
        for (long eventId : stale.values()) {
            contentResolver.delete(
                    toSyncAdapterUri(ContentUris.withAppendedId(Events.CONTENT_URI, eventId)),
                    null,
                    null
            );
        }

        Object eventId;
        for (Object item : events) {
            CalendarEvent event = (CalendarEvent) item;
            // A known key updates in place, otherwise the event is inserted; eventId is reread
            // from the map on each pass, so no id carries over.
            eventId = existingEvents.get(event.id);
            var values = new ContentValues();
            values.put(Events.CALENDAR_ID, calendarId);
            values.put(Events.TITLE, event.title);
            values.put(Events.DESCRIPTION, "由排班时光生成；修改不会反向同步到排班");
            values.put(Events.DTSTART, event.startMillis);
            values.put(Events.DTEND, event.endMillis);
            values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            boolean useAlarm = event.hasAlarm;
            values.put(Events.HAS_ALARM, (useAlarm ? 1 : 0));
            // This key is what lets the next run match, update or delete the row.
            values.put(Events.SYNC_DATA1, event.id);

            Uri eventUri;
            if (eventId == null) {
                var info = contentResolver.insert(toSyncAdapterUri(Events.CONTENT_URI), values);
                eventId = info != null && info.getLastPathSegment() != null ? StringsKt.toLongOrNull(info.getLastPathSegment()) : null;
            } else {
                eventUri = ContentUris.withAppendedId(Events.CONTENT_URI, (long) eventId);
                contentResolver.update(toSyncAdapterUri(eventUri), values, null, null);
            }
            // A failed insert gives no row id, so reminders are skipped for that event.
            if (eventId == null) {
                continue;
            }
            long reminderEventId = (long) eventId;
            // Old reminders are cleared first so repeated syncs or a turned-off alarm leave no
            // duplicates.
            contentResolver.delete(
                    CalendarContract.Reminders.CONTENT_URI,
                    "event_id=?",
                    new String[]{String.valueOf(reminderEventId)}
            );
            if (useAlarm) {
                var info = new ContentValues();
                info.put(CalendarContract.Reminders.EVENT_ID, Long.valueOf(reminderEventId));
                info.put(CalendarContract.Reminders.MINUTES, event.reminderMinutes);
                info.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, info);
                // The extra property is written only when manufacturer or brand matches a listed
                // name, ignoring case.
                if (StringsKt.equals(Build.MANUFACTURER, "vivo", true) || StringsKt.equals(Build.BRAND, "vivo", true) || StringsKt.equals(Build.BRAND, "iqoo", true)) {
                    vivoCalendarProjection(reminderEventId);
                }
            }
        }
    }

    // Writes the reminder alert type property that vivo calendars use for the reminder icon.
    private void vivoCalendarProjection(long reminderEventId) {
        Object result;
        try {
            // Deleting any earlier property of this name first keeps one row per event across
            // syncs.
            String[] selection = new String[]{String.valueOf(reminderEventId), "reminder_alert_type"};
            var resolver = context.getContentResolver();
            Uri uri = CalendarContract.ExtendedProperties.CONTENT_URI;
            resolver.delete(toSyncAdapterUri(uri), "event_id=? AND name=?", selection);

            var resolver2 = context.getContentResolver();
            Uri uri2 = toSyncAdapterUri(uri);
            var values = new ContentValues();
            values.put(CalendarContract.ExtendedProperties.EVENT_ID, reminderEventId);
            values.put(CalendarContract.ExtendedProperties.NAME, "reminder_alert_type");
            values.put(CalendarContract.ExtendedProperties.VALUE, "1");
            result = resolver2.insert(uri2, values);
        } catch (Throwable th) {
            // Every throwable is wrapped as a Kotlin Result failure and only logged, so the
            // surrounding sync continues; on success result holds the inserted URI and error stays
            // null.
            result = kotlin.ResultKt.createFailure(th);
        }
        Throwable error = result instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) result).exception : null;
        if (error != null) {
            Log.w("CalendarProjection", "Unable to write vivo calendar reminder icon metadata", error);
        }
    }

    public ImageResizer(Activity context, ExifDataCopier helper) {
        this.context = context;
    }
}
