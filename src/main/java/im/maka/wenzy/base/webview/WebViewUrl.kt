package im.maka.wenzy.base.webview

import com.common.base.utils.ChannelUtils
import im.maka.wenzy.base.MakaApplicationLike
import im.maka.wenzy.base.utils.UserManager
import im.maka.wenzy.base.utils.system.AppInfoUtils

object WebViewUrl {

    /**
     * The headers with which the web page calls the app's servers: the web view's user agent and
     * the logged-in user, app version and channel.
     */
    fun getWebViewHeader(userAgent: String): Map<String, String> {
        val context = MakaApplicationLike.getAppContext()
        return mapOf(
            "User-Agent" to userAgent,
            "uid" to UserManager.getInstance().uid,
            "token" to UserManager.getInstance().token,
            "version" to AppInfoUtils.getVersionName(context),
            "channel" to ChannelUtils.getChannel(context)
        )
    }
}
