/*
 * Every access to api builds a fresh IWXAPI from the current settings, so each call uses the app
 * id in effect at that moment. send is the single path into WeChat and reports failure as false.
 * The open helpers turn that false into an error toast.
 */
package im.maka.dorronex.wxapi

import androidx.fragment.app.FragmentManager
import com.common.base.utils.ToastUtils2
import com.maka.core.constants.AppConstants
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import im.maka.wenzy.base.MakaApplicationLike

/**
 * The app's WeChat API, with the app id of the server settings; the mini program and the
 * customer service it opens are settings too.
 */
object WxApiHolder {

    /**
     * The API on the app's context; it takes WeChat only when the installed package is signed as
     * WeChat.
     */
    val api: IWXAPI
        get() = WXAPIFactory.createWXAPI(MakaApplicationLike.getAppContext(), AppConstants.config.get().wxAppId, true)

    /**
     * Tells WeChat the app's id, as it asks before the first share.
     */
    fun register() {
        api.registerApp(AppConstants.config.get().wxAppId)
    }

    /**
     * Hands the request to WeChat; false when WeChat is not installed or refuses it.
     */
    fun send(req: BaseReq): Boolean = api.let { it.isWXAppInstalled && it.sendReq(req) }

    /**
     * Opens the page [path] of the app's mini program.
     */
    fun openMiniProgram(path: String) {
        // userName takes the mini program's id from the settings, and path names the page inside
        // it.
        val req = WXLaunchMiniProgram.Req().apply {
            userName = AppConstants.config.get().wxMiniProgramId
            this.path = path
            // Always opens the release build of the mini program.
            miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
        }
        // Shown whether WeChat is missing or refused the request, since send does not tell the two
        // apart.
        if (!send(req)) ToastUtils2.showError("请先安装微信")
    }

    /**
     * Opens the customer-service chat in WeChat.
     */
    fun openKefu(fragmentManager: FragmentManager) {
        val req = WXOpenCustomerServiceChat.Req().apply {
            corpId = AppConstants.config.get().wxKefuCorpId
            url = AppConstants.config.get().wxKefuUrl
        }
        if (!send(req)) ToastUtils2.showError("请先安装微信")
    }
}
