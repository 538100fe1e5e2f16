/*
 * Exposes a JavaScript bridge for a WebView page. A page calls APP_INVOKE with a JSON command,
 * which is decoded on the main thread and dispatched by its type string to a built-in handler, or
 * to the subclass's appInvoke when no built-in case matches. Most handlers reply by building a
 * call to a page-side function named by the command's callback name and evaluating it in the
 * WebView that getImp() returns. Subclasses supply that WebView holder, the host activity, and the
 * lists of bridge types and schemes that MKTypeCheck answers from. A debug flag and a two-string
 * array, both set by subclasses, replace the signed-in user's uid and token in MKUserInfo replies.
 */
package im.maka.wenzy.base.webview

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.provider.Settings
import android.webkit.JavascriptInterface
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ToastUtils
import com.common.base.BaseInfo
import com.common.base.LogBaseProvider
import com.common.base.MakaLogEventBean
import com.common.base.LogReporter
import com.common.base.RefBean
import com.common.base.RefPageTracker
import com.common.base.gson.GsonHelper
import com.common.base.utils.ChannelUtils
import com.common.base.utils.ToastUtils2
import com.common.webview.JsPara
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.maka.core.MakaBus
import com.maka.core.utils.permission.PermissionCallback
import com.maka.core.utils.permission.PermissionManager
import com.maka.user.bus.LogoutBus
import im.maka.wenzy.base.MakaApplicationLike
import im.maka.wenzy.base.utils.AppPermissionUtils
import im.maka.wenzy.base.utils.MainThreadExecutor
import im.maka.wenzy.base.utils.NotificationSettingUtils
import im.maka.wenzy.base.utils.UserManager
import im.maka.wenzy.base.utils.VibrateUtils
import im.maka.wenzy.base.utils.system.AppInfoUtils
import im.maka.wenzy.bean.model.CheckType
import im.maka.wenzy.bean.model.PermissionPushData
import im.maka.wenzy.bean.model.ToastPara
import im.maka.wenzy.bean.model.UserInfo
import im.maka.wenzy.bean.model.VibratePara
import im.maka.wenzy.utils.AlertDialogUtils
import org.json.JSONObject
import java.util.concurrent.FutureTask

/**
 * Subclasses must provide getImp, getContext, the two support lists and appInvoke before
 * APP_INVOKE can do anything beyond its built-in cases.
 */
abstract class BaseJsInterface {

    /**
     * When true, MKUserInfo answers from infoArray instead of UserManager.
     */
    private var isDebug: Boolean = false
    /**
     * Index 0 is sent as the uid and index 1 as the token in debug replies, so a replacement array
     * needs at least two entries.
     */
    private var infoArray = arrayOf("", "")

    /**
     * Supplies the WebView that replies are evaluated in and the activity that MKBack and
     * MKPageClose finish.
     */
    abstract fun getImp(): JsInterfaceImp

    /**
     * Consulted by MKTypeCheck when the request carries no check_type.
     */
    abstract fun schemeList(): ArrayList<String>

    /**
     * Consulted by MKTypeCheck when the request carries a non-empty check_type.
     */
    abstract fun bridgeList(): ArrayList<String>

    /**
     * Activity used for permission checks, dialogs, the settings intent and vibration.
     */
    abstract fun getContext(): FragmentActivity

    /**
     * Callable from page script; reads the channel from the application context, so it does not
     * touch the WebView or the activity.
     */
    @JavascriptInterface
    fun channel(): String {
        return ChannelUtils.getChannel(MakaApplicationLike.getAppContext())
    }


    /**
     * Receives every command whose type matches none of the built-in cases in APP_INVOKE, and runs
     * on the main thread.
     */
    abstract fun appInvoke(jsPara: JsPara)

    /**
     * Reads the status from a WebViewClientWrapper, and falls back to 0 when there is no WebView,
     * the API level is below 26 (getWebViewClient needs O), or a different client is installed.
     */
    @SuppressLint("WebViewApiAvailability")
    protected fun getLoadStatus(): Int {
        if (getImp().getWebView() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (getImp().getWebView().getWebViewClient() is WebViewClientWrapper) {
                    val webViewClient = getImp().getWebView().getWebViewClient() as WebViewClientWrapper
                    return webViewClient.getStatus()
                }
            }
        }
        return 0
    }

    /**
     * Called on the bridge's own thread, so all work is posted to the main thread. runCatching
     * discards any exception, such as malformed JSON or a missing params field, which silently
     * ends the handling of that command.
     */
    @JavascriptInterface
    fun APP_INVOKE(paraJson: String) {
        MainThreadExecutor.post(Runnable {
            runCatching {
                val type = object : TypeToken<JsPara>() {}.type
                val gson = GsonHelper.get()
                val para: JsPara = gson.fromJson(paraJson, type)
                // Only the else branch clears this, so appInvoke never sees a type handled here.
                var isHandled = true
                when (para.getType()) {
                    "MKAlbumAuthSetting" -> {
                        // Permission not granted yet: explain why before requesting it
                        if (!PermissionManager.getInstance().hasPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // The first button's listener is empty, so cancelling sends no reply
                            // to the page. The second button starts the actual permission request.
                            AlertDialogUtils.showDialog(getContext(),
                                    "小禾申请文件访问权限",
                                    "以便您能够选择并上传图片和文件用于创作，也能将图片、文件等下载保存到本地以防丢失，拒绝或取消权限不影响其他服务",
                                    "取消",
                                    "授权",
                                    { dialog, which -> }, { dialog, which ->
                                PermissionManager.getInstance().requestPermissions(getContext(), arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), object : PermissionCallback() {
                                    override fun onDenied(permission: String) {
                                        // With a callback name of onAuth this yields
                                        // window.onAuth({"authorized":"0"}), and the value is
                                        // passed as the string "0", not as a number.
                                        val evaStr = "window.${para.getJsCbFnName() ?: ""}({\"authorized\":\"0\"})"
                                        ToastUtils.showShort("需要去设置中打开存储权限才能使用")
                                        // After denial the user is sent to this app's system
                                        // details screen. NEW_TASK lets the intent start
                                        // regardless of the caller's task.
                                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        intent.data = Uri.fromParts("package", getContext().packageName, null)
                                        getContext().startActivity(intent)

                                        // Reply is posted back to the main thread. The KITKAT
                                        // check exists because evaluateJavascript was added in API
                                        // 19.
                                        MainThreadExecutor.post(Runnable {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                                getImp().getWebView()?.evaluateJavascript(evaStr, null)
                                            }
                                        })
                                    }

                                    override fun onGranted() {
                                        val evaStr = "window.${para.getJsCbFnName() ?: ""}({\"authorized\":\"1\"})"
                                        MainThreadExecutor.post(Runnable {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                                getImp().getWebView()?.evaluateJavascript(evaStr, null)
                                            }
                                        })
                                    }
                                })
                            })
                        } else {
                            // Permission already held: the request is still made, and its
                            // callbacks reply exactly as in the dialog path.
                            PermissionManager.getInstance().requestPermissions(getContext(), arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), object : PermissionCallback() {
                                override fun onDenied(permission: String) {
                                    val evaStr = "window.${para.getJsCbFnName() ?: ""}({\"authorized\":\"0\"})"
                                    ToastUtils.showShort("需要去设置中打开存储权限才能使用")
                                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    intent.data = Uri.fromParts("package", getContext().packageName, null)
                                    getContext().startActivity(intent)

                                    MainThreadExecutor.post(Runnable {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                            getImp().getWebView()?.evaluateJavascript(evaStr, null)
                                        }
                                    })
                                }

                                override fun onGranted() {
                                    val evaStr = "window.${para.getJsCbFnName() ?: ""}({\"authorized\":\"1\"})"
                                    MainThreadExecutor.post(Runnable {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                            getImp().getWebView()?.evaluateJavascript(evaStr, null)
                                        }
                                    })
                                }
                            })
                        }
                    }
                    "MKAlbumAuthStatus" -> {
                        // Only checks the current state without prompting, and sends "1" or "0" as
                        // a string.
                        val authorized = if (PermissionManager.getInstance().hasPermissions(getContext(), arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE))) 1 else 0
                        val evaStr = "window.${para.getJsCbFnName() ?: ""}({\"authorized\":\"$authorized\"})"
                        MainThreadExecutor.post(Runnable {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                getImp().getWebView()?.evaluateJavascript(evaStr, null)
                            }
                        })
                    }
                    "MKUserWakeOpenNotiPermission" -> {
                        // Opens the system notification settings and sends no reply to the page.
                        NotificationSettingUtils.openNotificationSetting(getContext())
                    }
                    "MKUserInfo" -> {
                        var userInfo: UserInfo? = null
                        // Debug mode sends the subclass-provided values instead of the real
                        // session.
                        if (isDebug()) {
                            userInfo = UserInfo(getInfoArray()[0], getInfoArray()[1])
                        } else {
                            userInfo = UserInfo(UserManager.getInstance().getUid(), UserManager.getInstance().getToken())
                        }
                        // Serialized UserInfo is inserted as an object literal argument, not as a
                        // quoted string.
                        val evaStr = "window.${para.getJsCbFnName() ?: ""}(${GsonHelper.get().toJson(userInfo)})"
                        MainThreadExecutor.post(Runnable {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                getImp().getWebView()?.evaluateJavascript(evaStr, null)
                            }
                        })
                    }
                    "MKTypeCheck" -> {
                        val type = object : TypeToken<CheckType>() {}.type
                        // params is decoded into CheckType, whose check_type or check_scheme picks
                        // which list is searched.
                        val data: CheckType = gson.fromJson(para.getParams(), type)
                        val checkType = data.getCheck_type()
                        val checkScheme = data.getCheck_scheme()
                        // A null or empty check_type means a scheme check. For example, check_type
                        // "MKToast" is looked up in bridgeList, while check_type "" with
                        // check_scheme "abc" is looked up in schemeList.
                        val isScheme = checkType?.isEmpty() ?: true

                        val result = if (!isScheme) {
                            if (bridgeList().contains(checkType)) "1" else "0"
                        } else {
                            if (schemeList().contains(checkScheme)) "1" else "0"
                        }
                        // Replies, for example, window.cb({"enable":"1"}) when the entry is found.
                        val evaStr = "window.${para.getJsCbFnName() ?: ""}({\"enable\":\"" + result + "\"})"
                        MainThreadExecutor.post(Runnable {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                getImp().getWebView()?.evaluateJavascript(evaStr, null)
                            }
                        })
                    }
                    "MKLog" -> {
                        // params carries an "event" name and a "param" object. Any failure,
                        // including a missing event, is dropped here without a reply.
                        try {
                            val eventName = para.getParams().get("event")
                            val paraEvent = para.getParams().get("param")
                            val type = object : TypeToken<MakaLogEventBean>() {}.type
                            val bean: MakaLogEventBean = gson.fromJson(paraEvent, type)
                            // The event name from the outer params overrides whatever event_type
                            // the decoded param object held.
                            bean.event_type = eventName.asString
                            LogReporter.report(bean)
                        } catch (e: Exception) {
                        }
                    }
                    "MKLogBaseInfo" -> {
                        // Combines the base log fields with the current referral page, object and
                        // event from RefPageTracker into one BaseInfo, so the page can tag its own
                        // events the same way.
                        val base = LogBaseProvider.getLogBase()
                        val ref = RefBean()
                        ref.setRef_page_type(RefPageTracker.getRefPageType())
                        ref.setRef_page_id(RefPageTracker.getRefPageId())
                        ref.setRef_page_inst_id(RefPageTracker.getRefPageInstId())
                        ref.setRef_object_type(RefPageTracker.getRefObjectType())
                        ref.setRef_object_id(RefPageTracker.getRefObjectId())
                        ref.setRef_object_inst_id(RefPageTracker.getRefObjectInstId())
                        ref.setRef_event_id(RefPageTracker.getRefEventId())
                        val log = BaseInfo()
                        log.setBase(base)
                        log.setRef(ref)
                        val logJsonStr = Gson().toJson(log)
                        val evaStr = "window.${para.getJsCbFnName() ?: ""}($logJsonStr)"
                        MainThreadExecutor.post(Runnable {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                getImp().getWebView()?.evaluateJavascript(evaStr, null)
                            }
                        })
                    }
                    "MKAppVersion" -> {
                        // The version name is embedded inside a JSON string value under the key
                        // version.
                        val evaStr = "window.${para.getJsCbFnName() ?: ""}({\"version\":\"${AppInfoUtils.getVersionName(getContext())}\"})"
                        MainThreadExecutor.post(Runnable {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                getImp().getWebView()?.evaluateJavascript(evaStr, null)
                            }
                        })
                    }
                    "MKLogOut" -> {
                        // Logout is broadcast on the bus first, and the callback is then invoked
                        // with no arguments.
                        MakaBus.getInstance().post(LogoutBus(0L))
                        val evaStr = "window.${para.getJsCbFnName() ?: ""}()"
                        MainThreadExecutor.post(Runnable {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                getImp().getWebView()?.evaluateJavascript(evaStr, null)
                            }
                        })
                    }
                    "MKBack" -> {
                        // MKBack and MKPageClose both finish the activity held by getImp, not the
                        // one from getContext.
                        getImp().getContext().finish()
                    }
                    "MKToast" -> {
                        val type = object : TypeToken<ToastPara>() {}.type
                        val data: ToastPara = gson.fromJson(para.getParams(), type)
                        // A missing message is shown as an empty toast rather than failing.
                        val message = data.getMessage() ?: ""
                        ToastUtils2.show(message)
                    }
                    "MKVibrate" -> {
                        val type = object : TypeToken<VibratePara>() {}.type
                        val vibratePara: VibratePara = gson.fromJson(para.getParams(), type)
                        // Falls back to 50 when params omit time.
                        VibrateUtils.vibrate(getContext(), vibratePara.getTime() ?: 50L)
                    }
                    "MKPageClose" -> {
                        getImp().getContext().finish()
                    }
                    "MKUserAPPPermission" -> {
                        val bean = PermissionPushData()
                        // enable is "1" when notifications are enabled for the app and "0"
                        // otherwise.
                        val authorized = if ((!AppPermissionUtils.isNotificationEnabled(getContext()))) "0" else "1"
                        bean.setEnable(authorized)
                        val json = Gson().toJson(bean)
                        val evaStr = "window.${para.getJsCbFnName() ?: ""}($json)"
                        MainThreadExecutor.post(Runnable {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                getImp().getWebView()?.evaluateJavascript(evaStr, null)
                            }
                        })
                    }
                    "MKReloadWorkList" -> {
                        // Posts the command's type string itself on the bus, so listeners match on
                        // that string.
                        MakaBus.getInstance().post(para.type)
                    }
                    else -> {
                        isHandled = false
                    }
                }

                // Because this runs inside runCatching, exceptions from a subclass's appInvoke are
                // also discarded.
                if (!isHandled) {
                    appInvoke(para)
                }
            }
        })
    }

    /**
     * Set by subclasses to switch MKUserInfo to the values from setInfoArray.
     */
    protected fun setDebug(debug: Boolean) {
        isDebug = debug
    }

    /**
     * The array is stored by reference, and only indices 0 and 1 are read.
     */
    protected fun setInfoArray(array: Array<String>) {
        infoArray = array
    }

    protected fun getInfoArray(): Array<String> {
        return infoArray
    }

    protected fun isDebug(): Boolean {
        return isDebug
    }

    /**
     * Returns the header map from WebViewUrl, built from the WebView's current user agent, as a
     * JSON object string.
     */
    @JavascriptInterface
    fun getHeader(): String {
        // The bridge calls in on its own thread; a WebView is read on the main thread only.
        val task = FutureTask { getImp().getWebView().settings.userAgentString }
        // When already on the main thread the task runs directly, because posting it and then
        // blocking on get would deadlock.
        if (Looper.myLooper() == Looper.getMainLooper()) task.run() else MainThreadExecutor.post(task)
        // Blocks the calling thread until the main thread has read the user agent.
        val userAgent = task.get()
        return JSONObject(WebViewUrl.getWebViewHeader(userAgent)).toString()
    }

    @JavascriptInterface
    fun configTitleBar(isShow: Boolean, params: String) {

    }

    /**
     * Unlike APP_INVOKE, this delegates directly on the bridge's calling thread without posting to
     * the main thread.
     */
    @JavascriptInterface
    fun setStatusBarFullScreen() {
        getImp().setStatusBarFullScreen()
    }

}
