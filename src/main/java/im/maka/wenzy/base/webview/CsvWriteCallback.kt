/*
 * Shows a toast when a download ends. Success names the saved path only if the file exists; a null
 * or missing file, or a failure, asks the user to retry.
 */
package im.maka.wenzy.base.webview

import com.common.base.utils.DownloadUtils
import com.common.base.utils.ToastUtils2
import java.io.File

class CsvWriteCallback : DownloadUtils.DownloadCallback{
    override fun onDownloadSuccess(file: File?) {
        if (file != null && file.exists()) {
            ToastUtils2.showSuccess("已保存到" + file.path)
        } else {
            ToastUtils2.showInfo("保存失败，请重试")
        }
    }

    override fun onDownloading(progress: Int) {

    }

    override fun onDownloadFailed(e: Exception?) {
        ToastUtils2.showInfo("保存失败，请重试")
    }
}
