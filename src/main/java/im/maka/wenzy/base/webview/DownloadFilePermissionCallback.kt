package im.maka.wenzy.base.webview

import android.os.Environment
import com.common.base.utils.ToastUtils2
import com.maka.core.utils.permission.PermissionCallback
import im.maka.wenzy.base.utils.FileUtils
import java.io.File

/**
 * Once storage is granted, saves the downloaded file: a picture into the album, any other file
 * into the public Downloads folder; the toast tells whether it was saved.
 */
class DownloadFilePermissionCallback(
    private val isPicture: Boolean,
    private val jsInterface: JsInterface,
    private val downloadFile: File,
    private var success: Boolean
) : PermissionCallback() {
    override fun onDenied(permission: String) {
        ToastUtils2.showError("保存失败！因为没有读写存储的权限\n请在系统权限设置中找到幼伴app开启存储权限")
    }

    override fun onGranted() {
        if (isPicture) {
            FileUtils.saveImage(
                jsInterface.getContext(),
                downloadFile.absolutePath
            ) { s: String? -> success = !s.isNullOrEmpty() }
        } else {
            val contentPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath
            // The target path is the Downloads folder plus the file's own name. Any directory part
            // of the source path is dropped.
            val newFilePath = File(contentPath).absolutePath + "/" + downloadFile.name
            success = FileUtils.copyFile(
                downloadFile.absolutePath,
                newFilePath
            )
        }
        // Shows the success flag's value at this point, whichever branch set it.
        ToastUtils2.showInfo(if (success) "保存成功" else "保存失败，请重试")
    }
}
