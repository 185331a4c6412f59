/*
 * Drives the activity's gallery and permission method channels from end to end. Each test sends a
 * call into the channel handlers, waits for background saves to finish and for replies posted to
 * the main thread, then checks the recorded answer and what reached the media store or the chosen
 * file. On current API levels, saves go through a media provider that each test registers. On API
 * 28 the activity instead opens a create-document dialog and finishes the waiting call from
 * onActivityResult. Permission status is looked up by a name string and answered with a status
 * word.
 */
package com.ralrabex.schedule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import testing.RecordingResult;

@RunWith(RobolectricTestRunner.class)
public class GalleryAndPermissionsTest {
    private static final String GALLERY = "com.ralrabex.schedule/gallery";
    /**
     * A few fixed bytes; each save test reads them back from storage to check they were written
     * unchanged.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private DartExecutor dart;

    @Before
    public void start() {
        // setup() runs the activity through create, start and resume, so its channels are
        // registered before any test sends a call.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        dart = activity.getFlutterEngine().getDartExecutor();
    }

    private RecordingResult call(String channel, String method, Object arguments) {
        RecordingResult result = new RecordingResult();
        dart.invokeMethod(channel, method, arguments, result);
        return result;
    }

    private RecordingResult save(byte[] bytes, String fileName) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("bytes", bytes);
        arguments.put("fileName", fileName);
        return call(GALLERY, "saveImageToGallery", arguments);
    }

    /**
     * Blocks until an empty task, submitted after the saves, has run on the saver's executor, then
     * idles the main looper so replies posted back to the UI thread reach their results.
     */
    private void finishSaves() throws Exception {
        activity.gallerySaver.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lists every image row on the primary external volume in _id order as name|relative
     * path|pending flag followed by a semicolon, so an empty string means there are no rows.
     */
    private String savedImages() {
        StringBuilder rows = new StringBuilder();
        Uri images = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        try (Cursor cursor = activity.getContentResolver().query(images, new String[]{"_display_name", "relative_path",
                "is_pending", "_data"}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                rows.append(cursor.getString(0)).append('|').append(cursor.getString(1)).append('|')
                        .append(cursor.getString(2)).append(';');
            }
        }
        return rows.toString();
    }

    @Test
    public void saveWritesThePngThroughMediaStoreAndAnswersTrueOnTheUiThread() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, MediaProvider.AUTHORITY);
        // The directory part and the space are removed from the name: ../x/a b.PNG is stored as
        // a_b.PNG under Pictures and is no longer pending.
        RecordingResult result = save(PNG, "../x/a b.PNG");
        finishSaves();
        assertEquals(true, result.value);
        // The answer arrives on the main thread even though the write ran on the executor.
        assertSame(Looper.getMainLooper().getThread(), result.thread);
        assertEquals("a_b.PNG|Pictures|0;", savedImages());
        // The provider keeps the file under the files directory, and reading it back checks the
        // bytes.
        File written = new File(activity.getFilesDir(), "media/1_a_b.PNG");
        assertArrayEquals(PNG, Files.readAllBytes(written.toPath()));
    }

    @Test
    public void fileNamesAreCleanedAndEmptyImagesRefused() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, MediaProvider.AUTHORITY);
        // A null name gets the default file name, and a name containing a slash keeps only its
        // last segment, with .png appended.
        save(PNG, null);
        save(PNG, "排班/三月");
        finishSaves();
        assertEquals("排班时光_排班日历.png|Pictures|0;三月.png|Pictures|0;", savedImages());
        // Empty and null byte arrays are refused with an error code, without any wait on
        // finishSaves.
        assertEquals("image_empty", save(new byte[0], "a.png").code);
        assertEquals("image_empty", save(null, "a.png").code);
    }

    /** A media store that cannot open the file of a new image. */
    public static final class FullMediaProvider extends MediaProvider {
        /**
         * Every open fails, so a save can insert its row but cannot write the bytes.
         */
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            throw new FileNotFoundException("no space left");
        }
    }

    @Test
    public void failedWriteAnswersGallerySaveFailedAndDropsTheRow() throws Exception {
        Robolectric.setupContentProvider(FullMediaProvider.class, MediaProvider.AUTHORITY);
        RecordingResult result = save(PNG, "a.png");
        finishSaves();
        // The failed write is answered with an error code and leaves no row behind.
        assertEquals("gallery_save_failed", result.code);
        assertEquals("", savedImages());
    }

    @Test
    public void onApi28TheDocumentDialogChoosesWhereTheImageGoes() throws Exception {
        // Forces the SDK level to 28, which takes the document-dialog path instead of the media
        // store.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        RecordingResult first = save(PNG, "shift");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4813, started.requestCode);
        Intent dialog = started.intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, dialog.getAction());
        assertEquals("shift.png", dialog.getStringExtra(Intent.EXTRA_TITLE));
        // A second save while the first dialog is open is refused with an error code, and the
        // first save stays waiting.
        assertEquals("save_dialog_in_progress", save(PNG, "other").code);

        File chosen = new File(activity.getCacheDir(), "chosen.png");
        // Delivers the dialog result with the chosen file's uri under the same request code; the
        // waiting save then writes the bytes there and answers true.
        activity.onActivityResult(4813, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        finishSaves();
        assertEquals(true, first.value);
        assertArrayEquals(PNG, Files.readAllBytes(chosen.toPath()));

        RecordingResult cancelled = save(PNG, "shift");
        // A cancelled dialog answers the waiting save with the cancelled code.
        activity.onActivityResult(4813, Activity.RESULT_CANCELED, null);
        assertEquals("gallery_save_cancelled", cancelled.code);

        RecordingResult waiting = save(PNG, "shift");
        // Destroying the activity while a dialog is open answers the waiting save with the
        // destroyed code.
        controller.pause().stop().destroy();
        assertEquals("activity_destroyed", waiting.code);
    }

    @Test
    public void permissionStatusByName() {
        String channel = "com.ralrabex.schedule/permissions";
        // Status words by name: camera is requestable until granted, photoLibraryAdd needs no
        // permission, and an unknown name or missing arguments give unavailable.
        assertEquals("requestable", call(channel, "getPermissionStatus", Map.of("permission", "camera")).value);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals("granted", call(channel, "getPermissionStatus", Map.of("permission", "camera")).value);
        assertEquals("notRequired", call(channel, "getPermissionStatus", Map.of("permission", "photoLibraryAdd")).value);
        assertEquals("unavailable", call(channel, "getPermissionStatus", Map.of("permission", "microphone")).value);
        assertEquals("unavailable", call(channel, "getPermissionStatus", null).value);
        // Methods the handlers do not serve answer notImplemented, including requestPermission and
        // the gallery's deleteImage.
        assertEquals("notImplemented", call(channel, "requestPermission", null).answer());
        assertEquals("notImplemented", call(GALLERY, "deleteImage", null).answer());
    }
}
