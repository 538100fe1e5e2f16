/*
 * Each share goes one of two ways by type. Types 0 and 1 build a WeChat message and send it
 * through ShareUtil. Other types build a send intent, aimed at QQ's package for type 2 and at the
 * chooser otherwise. An image is first made into a local file by downloading it, decoding a data
 * URL or taking a path. Every attempt ends in report.
 */
package im.maka.wenzy.Presenter

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.common.base.template.bean.MyProjectModel
import com.common.base.utils.DownloadUtils
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import im.maka.dorronex.wxapi.WxApiHolder
import im.maka.wenzy.base.share.ShareUtil
import im.maka.wenzy.base.utils.FileDownloader
import im.maka.wenzy.base.utils.FileUtils
import im.maka.wenzy.base.view.IShareBaseView
import java.io.File

/**
 * Shares images and links to a platform: 0 WeChat chat, 1 WeChat timeline (through the WeChat
 * SDK), 2 QQ, 5 (or any other) the system share sheet (through share intents).
 */
class SharePresenter(private val activity: FragmentActivity, private val view: IShareBaseView) {

    /**
     * Call once when the screen starts, before any WeChat share.
     */
    fun start() {
        WxApiHolder.register()
    }

    /**
     * Shares the image at [url] (http(s), data: or a local path), fetching it first.
     */
    fun shareImage(type: Int, title: String?, url: String) {
        // Downloaded and decoded images land in the app-specific external files folder, under
        // cache/file.
        val dir = File(activity.getExternalFilesDir(null), "cache/file")
        when {
            // Matches both http and https; the progress dialog covers the download.
            url.startsWith("http") -> {
                view.showDialog(null)
                FileDownloader.getInstance().download(url, dir.absolutePath, null, object : DownloadUtils.DownloadCallback {
                    override fun onDownloadSuccess(file: File?) {
                        view.hideDialog()
                        file?.let { shareImageFile(type, title, it) }
                    }

                    override fun onDownloading(progress: Int) {}

                    override fun onDownloadFailed(e: Exception?) {
                        view.hideDialog()
                        view.onShareFail("图片下载失败")
                    }
                })
            }
            // Saved under a millisecond-timestamp name ending in .jpg. A null result from the
            // decoder reports a read failure.
            url.startsWith("data:") -> FileUtils.saveDataUrlFile(url, "${System.currentTimeMillis()}.jpg", dir.absolutePath)
                ?.let { shareImageFile(type, title, it) } ?: view.onShareFail("图片读取失败")
            else -> shareImageFile(type, title, File(url))
        }
    }

    /**
     * Shares [url] as a web page titled [title].
     */
    fun shareLink(type: Int, title: String?, url: String) {
        shareWebPage(type, url, title, null)
    }

    /**
     * Offers the project's title and link to the system share sheet.
     */
    fun shareSystem(title: String?, model: MyProjectModel?) {
        // Type 5 takes the intent branch with no package, so the system chooser opens.
        shareWebPage(5, model?.viewerUrl, title, model?.description)
    }

    fun shareToPlatform(type: Int, model: MyProjectModel?) {
        shareWebPage(type, model?.viewerUrl, model?.title, model?.description)
    }

    private fun shareWebPage(type: Int, url: String?, title: String?, description: String?) {
        val shared = if (type == 0 || type == 1) {
            ShareUtil.shareUrlToWxNoImage(activity, url, title, description, type == 1)
        } else {
            // A null title or url is left out. For example, title Invite and url u give
            // "Invite\nu", and only u when the title is null.
            val text = listOfNotNull(title, url).joinToString("\n")
            ShareUtil.start(activity, Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text)
                .apply { if (type == 2) setPackage(QQ) })
        }
        report(shared)
    }

    private fun shareImageFile(type: Int, title: String?, file: File) {
        // A missing file fails without trying any app.
        val shared = if (!file.exists()) {
            false
        } else if (type == 0 || type == 1) {
            // Reads the whole image into memory as the message's image data.
            val message = WXMediaMessage(WXImageObject().apply { imageData = file.readBytes() }).apply { this.title = title }
            ShareUtil.sendToWx(message, type == 1)
        } else {
            // QQ gets the file directly; any other type passes no package and goes through the
            // chooser.
            ShareUtil.shareFile2Platform(activity, file, if (type == 2) QQ else null)
        }
        report(shared)
    }

    private fun report(shared: Boolean) {
        // Success means the intent was started or WeChat accepted the request, not that the user
        // finished sharing.
        if (shared) view.onShareSuccess() else view.onShareFail("分享失败")
    }

    private companion object {
        const val QQ = "com.tencent.mobileqq"
    }
}
