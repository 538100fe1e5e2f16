/*
 * Shared send helpers. WeChat messages are wrapped in a SendMessageToWX request and handed to
 * WxApiHolder.send. Files and text go out as ACTION_SEND intents through start, which opens a
 * chooser unless a target package is set. Every helper returns whether the hand-off happened.
 */
package im.maka.wenzy.base.share

import android.content.ActivityNotFoundException
import android.content.Intent
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import com.common.base.utils.ToastUtils2
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import im.maka.dorronex.wxapi.WxApiHolder
import java.io.File

object ShareUtil {

    /**
     * Sends a web-page message without a thumb to a WeChat chat, or to the timeline when
     * [isCircle]; false when WeChat does not take it.
     */
    fun shareUrlToWxNoImage(activity: FragmentActivity, url: String?, title: String?, content: String?, isCircle: Boolean): Boolean {
        val message = WXMediaMessage(WXWebpageObject().apply { webpageUrl = url }).apply {
            this.title = title
            description = content
        }
        return sendToWx(message, isCircle)
    }

    /**
     * Sends the message to a WeChat chat, or to the timeline when [isCircle]; false when WeChat
     * does not take it.
     */
    fun sendToWx(message: WXMediaMessage, isCircle: Boolean): Boolean {
        val req = SendMessageToWX.Req().apply {
            // A time-based transaction id marks each request.
            transaction = "share" + System.currentTimeMillis()
            this.message = message
            scene = if (isCircle) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        }
        return WxApiHolder.send(req)
    }

    /**
     * Shares the file to the app [packageName] through the app's FileProvider; false when there is
     * no file or that app is missing.
     */
    fun shareFile2Platform(activity: FragmentActivity, file: File?, packageName: String?): Boolean {
        if (file == null || !file.exists()) return false
        // The authority is the package name plus .fileprovider, which must match a provider the
        // app declares.
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
        val intent = Intent(Intent.ACTION_SEND)
            .setType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        packageName?.let {
            intent.setPackage(it)
            // Also grants read access to the named package directly, beyond the flag carried on
            // the intent.
            activity.grantUriPermission(it, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        return start(activity, intent)
    }

    /**
     * Starts the share intent, or the system chooser for it when no app is named.
     */
    fun start(activity: FragmentActivity, intent: Intent): Boolean = try {
        activity.startActivity(if (intent.`package` == null) Intent.createChooser(intent, "分享到：") else intent)
        true
    } catch (e: ActivityNotFoundException) {
        // A missing target app shows a toast and returns false instead of crashing.
        ToastUtils2.showError("没有可以分享的应用")
        false
    }
}
