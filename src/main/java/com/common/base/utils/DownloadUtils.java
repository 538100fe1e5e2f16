/*
 * Holds only the callback interface; CsvUtils.write calls exactly one of onDownloadSuccess and
 * onDownloadFailed per write.
 */
package com.common.base.utils;

import java.io.File;

/**
 * What downloads and file writes report to (FileDownloader.DownloadCallback is this callback).
 */
public class DownloadUtils {

    public interface DownloadCallback {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }
}
