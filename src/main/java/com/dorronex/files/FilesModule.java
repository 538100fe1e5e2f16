/*
 * Lets JavaScript pick one document through the system picker. select moves to the main thread,
 * where selectTask parks the caller's promise in pending and launches the picker with request code
 * REQUEST. The FileResultListener registered in the constructor is handed this module and receives
 * the activity result. invalidate detaches that listener, rejects any parked promise and stops the
 * reader executor.
 */
package com.dorronex.files;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.annotations.ReactModule;
import com.dorronex.wechat.NativeFilesSpec;

import filepicker.FileResultListener;
import filepicker.FilesModuleCompanion;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@ReactModule(name = FilesModule.NAME)
public final class FilesModule extends NativeFilesSpec {
    public static final String NAME = "DorronexFiles";
    public static final int REQUEST = 42617;
    /**
     * Byte ceiling: 5 * 1024 * 1024 = 5,242,880.
     */
    public static final int LIMIT = 5 * 1024 * 1024;
    public static final FilesModuleCompanion Companion = new FilesModuleCompanion();
    public static final Set<String> EXTENSIONS = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList("docx", "txt", "pdf", "csv")));
    public final ReactApplicationContext context;
    public final Handler main = new Handler(Looper.getMainLooper());
    /**
     * A single worker thread, so submitted tasks run one at a time in order; invalidate stops it
     * with shutdownNow.
     */
    public final ExecutorService reader = Executors.newSingleThreadExecutor();
    /**
     * Promise of the open pick, or null; this class reads and writes it only on the main thread.
     */
    public Promise pending;
    public boolean valid = true;
    private final FileResultListener listener;

    public FilesModule(ReactApplicationContext context) {
        super(context);
        this.context = context;
        listener = new FileResultListener(this);
        context.addActivityEventListener(listener);
    }

    @Override public String getName() { return NAME; }

    @Override
    public void select(Promise promise) {
        main.post(() -> selectTask(promise));
    }

    // Runs on the main thread; only one document picker may be open at a time.
    private void selectTask(Promise promise) {
        Activity activity = getCurrentActivity();
        if (!valid || activity == null || activity.isFinishing()) { promise.reject("NOT_READY", "页面尚未就绪"); return; }
        // A second select while one is open is rejected instead of replacing pending, so the first
        // caller's promise is still settled.
        if (pending != null) { promise.reject("DEVICE_BUSY", "已有文件选择进行中"); return; }
        pending = promise;
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"text/plain", "text/csv", "text/comma-separated-values", "application/csv", "application/octet-stream", "application/pdf", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"});
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // If launching throws, pending is cleared before rejecting, so the next select is not
        // refused as busy.
        try { activity.startActivityForResult(intent, REQUEST); }
        catch (Exception ignored) { pending = null; promise.reject("CHANNEL_UNAVAILABLE", "系统文件选择器不可用"); }
    }

    @Override
    public void invalidate() {
        // Detaching first stops activity results reaching the module; the rejection of pending
        // runs later, on the main thread.
        context.removeActivityEventListener(listener);
        main.post(this::invalidateTask);
        reader.shutdownNow();
        super.invalidate();
    }

    private void invalidateTask() {
        // From here on every selectTask rejects with NOT_READY.
        valid = false;
        if (pending != null) pending.reject("NOT_READY", "文件选择已结束");
        pending = null;
    }
}
