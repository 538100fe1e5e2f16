package im.maka.wenzy.base.webview

import android.os.Environment
import com.common.base.utils.ToastUtils2
import com.maka.core.utils.permission.PermissionCallback
import im.maka.wenzy.base.utils.FileUtils
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * The body matches SaveFilePermissionCallback line for line. The Ref holders are shared with the
 * caller, so writes to success are visible outside this class.
 */
class SaveFilePermissionCallbackAlt(
    private val isPicture: Ref.BooleanRef,
    private val jsInterface: JsInterface,
    private val downloadFile: Ref.ObjectRef<File>,
    private val success: Ref.BooleanRef
) : PermissionCallback() {
    override fun onDenied(permission: String) {
        ToastUtils2.showError("保存失败！因为没有读写存储的权限\n请在系统权限设置中找到幼伴app开启存储权限")
    }

    override fun onGranted() {
        if (isPicture.element) {
            FileUtils.saveImage(
                jsInterface.context,
                downloadFile.element.absolutePath
            ) { s: String? -> success.element = !s.isNullOrEmpty() }
        } else {
            val contentPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath;
            // The target path is the Downloads folder plus the file's own name. Any directory part
            // of the source path is dropped.
            val newFilePath = File(contentPath).absolutePath + "/" + downloadFile.element.name;
            success.element = FileUtils.copyFile(
                downloadFile.element.absolutePath,
                newFilePath
            )
        }
        // Shows the success flag's value at this point, whichever branch set it.
        ToastUtils2.showInfo(if (success.element) "保存成功" else "保存失败，请重试")
    }
}
