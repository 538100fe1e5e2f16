/*
 * Runs FilesModule.select end to end on Robolectric. select opens an ACTION_OPEN_DOCUMENT picker
 * from the resumed activity. The test feeds the picker's answer back through the context's
 * onActivityResult, and the module reads the document on its reader executor before settling on
 * the main looper. Documents serves cache files by name, so each file reaches the module as a
 * content URI with a display name. Results are compared as exact JSON or reject codes.
 */
package com.dorronex.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.dorronex.TestPromise;
import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FilesModuleTest {
    private final ReactApplicationContext context = new BridgeReactContext(RuntimeEnvironment.getApplication());
    /**
     * setup() takes the activity through create, start and resume. The module sees it only after
     * onHostResume; without that, select rejects NOT_READY.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FilesModule module = new FilesModule(context);

    // Selects, lets the picker answer with resultCode and the file's content URI, as a picker
    // returns it, and returns how the select settled.
    private String pick(int resultCode, File file) throws Exception {
        TestPromise promise = new TestPromise();
        // select runs first, inside the argument list, so the result answers the picker it just
        // opened. A null file means no data Intent, as on cancel.
        context.onActivityResult(activity, select(promise), resultCode, file == null ? null : new Intent().setData(uri(file)));
        shadowOf(Looper.getMainLooper()).idle();
        // Blocks until module.reader has run an empty task submitted after the result. The looper
        // is then idled again, so whatever the read posted back to it settles.
        module.reader.submit(() -> {}).get();
        shadowOf(Looper.getMainLooper()).idle();
        return promise.only();
    }

    // Selects, and returns the request code of the picker it opened.
    private int select(TestPromise promise) {
        module.select(promise);
        shadowOf(Looper.getMainLooper()).idle();
        // Reading the next started activity also consumes it, so each select checks its own
        // picker.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.getAction());
        return started.requestCode;
    }

    private File file(String name, byte[] content) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), content);
        return file;
    }

    private Uri uri(File file) {
        // Registers the provider under the documents authority on every call, before the URI is
        // handed to the module.
        Robolectric.setupContentProvider(Documents.class, "documents");
        return Uri.parse("content://documents/" + file.getName());
    }

    /** Stands for the picker's document provider: serves the cache's files by name. */
    public static class Documents extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Reports the URI's last segment as the display name, which becomes the name in the
            // result.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the named cache file read-only; a missing file raises FileNotFoundException.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void selectSettlesWithThePickedDocumentWithinExtensionsAndLimit() throws Exception {
        context.onHostResume(activity);
        // size counts the 8 bytes of "a,b\n1,2\n", and the content comes back with its newlines
        // escaped in JSON.
        assertEquals("{\"name\":\"notes.csv\",\"size\":8,\"encoding\":\"utf8\",\"content\":\"a,b\\n1,2\\n\"}", pick(Activity.RESULT_OK, file("notes.csv", "a,b\n1,2\n".getBytes())));
        assertEquals("FILE_TYPE", pick(Activity.RESULT_OK, file("photo.png", new byte[]{1})));
        File big = file("big.txt", new byte[0]);
        // setLength makes a file of LIMIT + 1 bytes without writing them, so one byte past the
        // limit is enough to be refused.
        try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) { raf.setLength(FilesModule.LIMIT + 1); }
        assertEquals("FILE_TOO_LARGE", pick(Activity.RESULT_OK, big));
        assertEquals("PICK_CANCELLED", pick(Activity.RESULT_CANCELED, null));
        // After every outcome the module takes a new select.
        assertTrue(pick(Activity.RESULT_OK, file("a.txt", "你好".getBytes("UTF-8"))).contains("\"content\":\"你好\""));
    }

    @Test
    public void selectRejectsWhenBusyOrNotReadyAndInvalidateRejectsThePendingOne() {
        TestPromise noActivity = new TestPromise();
        module.select(noActivity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("NOT_READY", noActivity.only());

        context.onHostResume(activity);
        TestPromise first = new TestPromise(), second = new TestPromise();
        // Both selects are queued before the looper runs. The first opens the picker and stays
        // pending, and the second finds the module busy.
        module.select(first);
        module.select(second);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("DEVICE_BUSY", second.only());
        assertTrue(first.settled.isEmpty());

        // invalidate rejects the open pick NOT_READY. Every select after it is refused the same
        // way, even with the activity resumed.
        module.invalidate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("NOT_READY", first.only());
        TestPromise later = new TestPromise();
        module.select(later);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("NOT_READY", later.only());
    }

    @Test
    public void invalidateBetweenThePickerResultAndItsReadEndsThePickNotReady() throws Exception {
        context.onHostResume(activity);
        TestPromise promise = new TestPromise();
        context.onActivityResult(activity, select(promise), Activity.RESULT_OK, new Intent().setData(uri(file("a.txt", new byte[]{1}))));
        // invalidate lands after the picker's result but before the looper runs, so the pick ends
        // NOT_READY rather than with the file.
        module.invalidate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("NOT_READY", promise.only());
    }
}
