/*
 * A picker result passes through three steps. onActivityResult filters by request code and hops to
 * the main thread. read runs on the reader executor to check type and size and to build the JSON.
 * settle hops back to the main thread. In this file module.pending is read and cleared only inside
 * main-thread tasks, so whichever settles first wins and the other does nothing.
 */
package filepicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Base64;

import com.dorronex.files.FilesModule;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

/**
 * Takes the document picker's result for FilesModule.select: the document is read on the module's
 * reader thread, and the pending promise is settled once, on the main thread. It resolves
 * {"name","size","encoding","content"} (txt and csv as UTF-8 text, docx and pdf as base64).
 */
public final class FileResultListener extends BaseActivityEventListener {
    private final FilesModule module;

    public FileResultListener(FilesModule module) {
        this.module = module;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results for other request codes belong to other listeners.
        if (requestCode != FilesModule.REQUEST) return;
        // Checked on the main thread so that it is ordered with every other task that touches
        // pending.
        module.main.post(() -> {
            Promise promise = module.pending;
            // With no waiting promise, or a module no longer valid, the result is dropped.
            if (promise == null || !module.valid) return;
            Uri uri = data == null ? null : data.getData();
            // Anything but RESULT_OK, or a missing uri, rejects as a cancellation.
            if (resultCode != Activity.RESULT_OK || uri == null) { settle(promise, "PICK_CANCELLED", "已取消", null); return; }
            // After invalidate the reader takes no task; invalidateTask, queued behind this one,
            // rejects the promise.
            try { module.reader.execute(() -> read(promise, uri)); } catch (RejectedExecutionException ignored) { }
        });
    }

    /**
     * Runs on the reader thread; every path ends in exactly one settle call.
     */
    private void read(Promise promise, Uri uri) {
        try {
            String name = null;
            try (Cursor cursor = module.context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) name = cursor.getString(0);
            }
            // Prefers the provider's display name; the uri's last path segment is the fallback.
            if (name == null) name = uri.getLastPathSegment();
            // The extension is the text after the last dot, lowercased: Report.PDF gives pdf, and
            // a.b.csv gives csv.
            String extension = name == null || name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            if (!FilesModule.EXTENSIONS.contains(extension)) { settle(promise, "FILE_TYPE", "仅支持 docx、txt、pdf、csv 文件", null); return; }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // A null stream throws on its first read and ends in the catch as a read failure.
            try (InputStream input = module.context.getContentResolver().openInputStream(uri)) {
                byte[] buffer = new byte[8192];
                for (int read = input.read(buffer); read >= 0; read = input.read(buffer)) {
                    bytes.write(buffer, 0, read);
                    // Stops at the first byte past the limit rather than reading the whole file.
                    if (bytes.size() > FilesModule.LIMIT) { settle(promise, "FILE_TOO_LARGE", "文件不能超过 5 MB", null); return; }
                }
            }
            // txt and csv become a UTF-8 string, and other accepted types become base64 without
            // line breaks. size is the raw byte count, not the encoded length.
            boolean text = extension.equals("txt") || extension.equals("csv");
            settle(promise, null, null, new JSONObject().put("name", name).put("size", bytes.size())
                    .put("encoding", text ? "utf8" : "base64")
                    .put("content", text ? new String(bytes.toByteArray(), StandardCharsets.UTF_8) : Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).toString());
        } catch (Exception e) {
            // Any failure in the query, the stream or the JSON building ends here.
            settle(promise, "FILE_READ_FAILED", "文件读取失败", null);
        }
    }

    // Settles on the main thread, and only if the promise is still the pending one (invalidate may
    // have rejected it meanwhile).
    private void settle(Promise promise, String code, String message, String result) {
        module.main.post(() -> {
            if (module.pending != promise) return;
            // Cleared before settling, so a later result or invalidation finds nothing to settle.
            module.pending = null;
            if (code != null) promise.reject(code, message); else promise.resolve(result);
        });
    }
}
