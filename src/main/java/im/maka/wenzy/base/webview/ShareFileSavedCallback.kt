/*
 * After a download finishes, offers the file to other apps through the system share chooser.
 * Progress and failure do nothing, and so does a null or missing file. On Android N and later the
 * URI comes from a FileProvider whose authority is the package name plus ".fileprovider", so that
 * authority must match a provider the app declares. Older versions use a plain file URI.
 */
package im.maka.wenzy.base.webview

import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.common.base.utils.DownloadUtils
import java.io.File

class ShareFileSavedCallback(private val jsInterface: JsInterface) :
    DownloadUtils.DownloadCallback {
    override fun onDownloading(progress: Int) {

    }

    override fun onDownloadSuccess(file: File?) {
        if (file != null && file.exists()) {
            val uri: Uri =
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    FileProvider.getUriForFile(
                        jsInterface.getContext(),
                        jsInterface.getContext().packageName + ".fileprovider",
                        file
                    )
                } else {
                    Uri.fromFile(file)
                }

            val intent = Intent(Intent.ACTION_SEND)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)//是否读写权限
            intent.setDataAndType(uri, "text/plain")
            // Grants read access on the URI to one fixed package directly, besides the grant flags
            // the intent carries to whichever app is chosen.
            jsInterface.getContext().grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.type = "text/plain"
            jsInterface.getContext().startActivity(
                Intent.createChooser(intent, "分享到：")
            )
        }
    }

    override fun onDownloadFailed(e: Exception?) {
    }

}
