/*
 * write runs on ThreadUtil's executor and reports through MainThreadExecutor, so callers start it
 * from any thread and get results on the main thread.
 */
package com.common.base.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import im.maka.wenzy.base.utils.MainThreadExecutor;
import im.maka.wenzy.base.utils.ThreadUtil;

public class CsvUtils {

    /**
     * Writes the parts one after another (UTF-8) into the file at path, off the main thread; the
     * callback hears the written file or the failure on the main thread.
     */
    public static void write(String path, List<String> parts, DownloadUtils.DownloadCallback callback) {
        ThreadUtil.execute(() -> {
            File file = new File(path);
            try {
                // The parent folders are made first. An existing file at path is overwritten, not
                // appended to.
                file.getParentFile().mkdirs();
                try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
                    // A null list writes an empty file and still reports success.
                    if (parts != null) {
                        for (String part : parts) {
                            out.write(part);
                        }
                    }
                }
                // Success is posted only after the writer is closed, so the file is complete when
                // the callback reads it.
                MainThreadExecutor.post(() -> callback.onDownloadSuccess(file));
            } catch (IOException e) {
                // Any IOException from making folders, opening or writing is reported here; other
                // exceptions are not caught.
                MainThreadExecutor.post(() -> callback.onDownloadFailed(e));
            }
        });
    }
}
