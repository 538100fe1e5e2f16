/*
 * download runs the whole job on ThreadUtil's background executor. It picks a file name and
 * fetches over HttpURLConnection. It streams into the file while posting percentages, then posts
 * success or failure through MainThreadExecutor. Any IOException deletes the partial file before
 * it is reported.
 */
package im.maka.wenzy.base.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.common.base.utils.DownloadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a url into a folder off the main thread; the callback hears the progress and the
 * outcome on the main thread.
 */
public class FileDownloader {

    /**
     * DownloadUtils.DownloadCallback under this class's name; it adds nothing.
     */
    public interface DownloadCallback extends DownloadUtils.DownloadCallback {
    }

    /**
     * Both connect and read give up after 15 seconds, which surfaces as an IOException and a
     * failed download.
     */
    private static final int TIMEOUT_MILLIS = 15000;
    private static final FileDownloader INSTANCE = new FileDownloader();

    public static FileDownloader getInstance() {
        return INSTANCE;
    }

    /**
     * Saves url as dir/fileName, or under the url's last path segment when fileName is empty.
     */
    public void download(String url, String dir, String fileName, DownloadUtils.DownloadCallback callback) {
        ThreadUtil.execute(() -> {
            String name = TextUtils.isEmpty(fileName) ? Uri.parse(url).getLastPathSegment() : fileName;
            // Falls back to the current millisecond time as the name when neither fileName nor the
            // url gives one.
            File file = new File(dir, TextUtils.isEmpty(name) ? String.valueOf(System.currentTimeMillis()) : name);
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    connection.setConnectTimeout(TIMEOUT_MILLIS);
                    connection.setReadTimeout(TIMEOUT_MILLIS);
                    // Any status other than 200 fails, with the code and the url in the message.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
                    }
                    // -1 when the server sends no length, and then no progress is posted.
                    long total = connection.getContentLengthLong();
                    // Creates missing folders; an existing file of the same name is overwritten.
                    file.getParentFile().mkdirs();
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        for (int read; (read = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, read);
                            done += read;
                            if (total > 0) {
                                // Multiplies before dividing, in long: 4096 of 8192 bytes gives
                                // 50. One post is made per buffer read.
                                int progress = (int) (done * 100 / total);
                                MainThreadExecutor.post(() -> callback.onDownloading(progress));
                            }
                        }
                    }
                } finally {
                    // Disconnects even when the status check or the copy throws.
                    connection.disconnect();
                }
                // Posted only after the streams are closed and the connection is released.
                MainThreadExecutor.post(() -> callback.onDownloadSuccess(file));
            } catch (IOException e) {
                file.delete();
                MainThreadExecutor.post(() -> callback.onDownloadFailed(e));
            }
        });
    }
}
