package im.maka.wenzy.base.webview

import com.common.base.utils.DownloadUtils
import com.common.base.utils.ToastUtils2
import com.maka.core.utils.permission.PermissionCallback
import im.maka.wenzy.base.utils.FileDownloader
import im.maka.wenzy.base.utils.FileUtils
import java.io.File

/**
 * The callback of MKSaveImage's storage request, with or without the dialog first.
 */
typealias SaveImagePermissionCallback = SaveImageGrantedCallback

/**
 * Once storage is granted, downloads each url and saves the image into the album; a toast tells
 * where each one was saved, or that it failed.
 */
class SaveImageGrantedCallback(
    private val urls: List<String>,
    private val jsInterface: JsInterface
) : PermissionCallback() {
    override fun onDenied(permission: String) {
        ToastUtils2.showError("保存失败！因为没有读写存储的权限\n请在系统权限设置中找到幼伴app开启存储权限")
    }

    override fun onGranted() {
        val activity = jsInterface.getContext()
        val cache = File(activity.getExternalFilesDir(null), "cache/file").absolutePath
        urls.forEach { url ->
            FileDownloader.getInstance().download(url, cache, null, object : DownloadUtils.DownloadCallback {
                override fun onDownloadSuccess(file: File?) {
                    FileUtils.saveImage(activity, file!!.absolutePath) { path: String? ->
                        if (path != null) ToastUtils2.showSuccess("已保存到$path") else ToastUtils2.showInfo("保存失败，请重试")
                    }
                }

                override fun onDownloading(progress: Int) {}

                override fun onDownloadFailed(e: Exception?) {
                    ToastUtils2.showInfo("保存失败，请重试")
                }
            })
        }
    }
}
