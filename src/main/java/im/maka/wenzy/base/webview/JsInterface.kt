/*
 * Bridges calls from a web page's JavaScript to native Android actions and sends the results back
 * to the page. appInvoke branches on JsPara.type to route to screens through ARouter, list and
 * read photos, save or download files, share, report notification permission and open settings;
 * any other type goes to imp.appInvoke. Replies are built as "window.<callback>(...)" strings and
 * run with evaluateJavascript on the main thread. The "link" share stores a reply in jsCallback
 * and sets needFloatViewEveBridge; the lifecycle observer added in init sends that reply on the
 * next resume. listedPhotoAssetIds ties MKPhotoList to MKPhotoSelected, because a photo is read
 * back only if an earlier list call returned its asset id.
 */
package im.maka.wenzy.base.webview

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.common.base.LogContext
import com.common.base.LogReporter
import com.common.base.MakaLogEventBean
import com.common.base.RefBean
import com.common.base.gson.GsonHelper
import com.common.base.router.internal.RouterManager
import com.common.base.router.services.webview.JumpProvider
import com.common.base.utils.ChannelUtils
import com.common.base.utils.CsvUtils
import com.common.base.utils.ToastUtils2
import com.common.base.view.ProgressDialog
import com.common.core.sharepref.SharePrefUtils
import com.common.webview.JsPara
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.reflect.TypeToken
import com.maka.core.constants.AppConstants
import com.maka.core.utils.permission.PermissionCallback
import com.maka.core.utils.permission.PermissionManager
import com.maka.user.data.user.DefaultUserRepo
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.tbruyelle.rxpermissions2.RxPermissions
import im.maka.wenzy.Presenter.SharePresenter
import im.maka.wenzy.base.ImageUtils
import im.maka.wenzy.base.MakaApplicationLike
import im.maka.wenzy.base.share.ShareUtil
import im.maka.wenzy.base.utils.AppPermissionUtils
import im.maka.wenzy.base.utils.FileDownloader
import im.maka.wenzy.base.utils.FileUtils
import im.maka.wenzy.base.utils.MainThreadExecutor
import im.maka.wenzy.base.utils.NotificationSettingUtils
import im.maka.wenzy.base.utils.system.AppInfoUtils
import im.maka.wenzy.base.view.IShareBaseView
import im.maka.wenzy.bean.model.OpenNotiPermissionBean
import im.maka.wenzy.bean.model.PermissionPushData
import im.maka.wenzy.bean.model.PhotoBean
import im.maka.wenzy.bean.model.RoutePara
import im.maka.wenzy.bean.model.SaveImage
import im.maka.wenzy.bean.model.SelectedPhotoBean
import im.maka.wenzy.bean.model.ShareInfo
import im.maka.wenzy.bean.model.SinglePlatformShareInfo
import im.maka.wenzy.utils.AlertDialogUtils
import im.maka.dorronex.wxapi.WxApiHolder
import java.io.File
import java.net.URLDecoder
import java.util.Collections

/**
 * imp supplies the FragmentActivity, the WebView and the fallback appInvoke; getContext and getImp
 * give the PayJsInterface base class access to them, and init ties an observer and a
 * SharePresenter to that activity.
 */
class JsInterface(private val imp: JsInterfaceImp) : PayJsInterface() {
    internal var sharePresenter: SharePresenter? = null

    /**
     * Runs once per instance. It registers the resume observer on the activity's lifecycle and
     * then builds and starts the share presenter.
     */
    init {
        //前后台切换
        imp.context.lifecycle.addObserver(object : LifecycleObserver {
            // Fires on every resume of the host activity, for example when the user comes back
            // from another app after a "link" share.
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume() {
                // The flag is cleared before the delayed post, so a callback armed once is sent on
                // only one resume even if the activity resumes again quickly.
                if (needFloatViewEveBridge) {
                    needFloatViewEveBridge = false
                    // Waits 500 ms after the resume before running the stored script in the page.
                    imp.webView?.postDelayed({
                        // evaluateJavascript exists only from API 19 (KITKAT), which is why every
                        // script call in this class checks the version first.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // Skips a null, empty or one-character callback. runCatching absorbs
                            // any exception thrown by evaluateJavascript.
                            if (!jsCallback.isNullOrEmpty() && jsCallback?.length ?: 0 > 1) {
                                runCatching {
                                    imp.webView?.evaluateJavascript(jsCallback!!, null)
                                }
                            }
                        }
                    }, 500)
                }
            }
        })
        // The presenter reports progress through this view. The ProgressDialog is created on the
        // first showDialog, then kept in mProgressDialog and reused.
        sharePresenter = SharePresenter(getContext(), object : IShareBaseView {
            override fun hideDialog() {
                if (mProgressDialog != null && mProgressDialog?.isShowing == true) {
                    mProgressDialog?.dismiss()
                }
            }

            override fun showDialog(cancelListener: DialogInterface.OnCancelListener?) {
                if (mProgressDialog == null) {
                    mProgressDialog = ProgressDialog(getContext())
                }
                // The dialog can be cancelled only when the caller passes a cancel listener; with
                // null it stays up until hideDialog.
                mProgressDialog?.setCancelable(cancelListener != null)
                mProgressDialog?.setOnCancelListener(cancelListener)
                mProgressDialog?.show()
            }

            override fun onShareSuccess() {

            }

            // A share failure shows the presenter's message as a toast. A success needs no extra
            // feedback here.
            override fun onShareFail(msg: String?) {
                ToastUtils2.showToast(msg)
            }
        })
        // start is called only here, after the presenter is built, so it is started once per
        // JsInterface.
        sharePresenter?.start()
    }

    /**
     * Dispatches one bridge call. A missing jsCbFnName becomes "", so every reply built below has
     * the form "window.<name>(...)", and the name may be empty.
     */
    override fun appInvoke(jsPara: JsPara) {
        val jsCbFnName = jsPara.jsCbFnName ?: ""
        when (jsPara.type) {
            "MKRouter" -> {//路由跳转
                // Params are parsed into RoutePara through a TypeToken type. para.type decides
                // between a mini program and in-app or web navigation.
                val type = RouteParaTypeToken().type
                val para = GsonHelper.get().fromJson<RoutePara>(jsPara.params, type)
                if (para.type == "APPLETS") {//跳转微信小程序
                    para.url!!.let {
                        if (!it.contains("https")) {
                            val realUrl = if (it.startsWith("wxmini://")) {
                                it.replace("wxmini://", "/")
                            } else it
                            WxApiHolder.openMiniProgram(realUrl)
                        }
                    }
                } else { //跳转app内页面
                    // refBean comes from para.refInfo and may be null. Every bundle built below
                    // attaches it as the "refBean" parcelable only when it is present.
                    val refBean = GsonHelper.get().fromJson(para.refInfo, RefBean::class.java)
                    para.url?.let {
                        val uri = it.toUri()
                        //路由扩展支持
                        val routerPath = "${uri.host}${uri.path}"
                        when (routerPath) {
                            "store/comment" -> {//评分
                                AppInfoUtils.openStoreComment(getContext())
                            }

                            "materialShoppingList" -> {
                                //不做处理
                            }

                            "home/Tab" -> {//tab切换
                                // The tabIndex query value is parsed as an int and passed to the
                                // jump provider as "tabPosition".
                                val tabIndex =
                                    Integer.parseInt(uri.getQueryParameter("tabIndex") ?: "")
                                val bundle = Bundle().apply {
                                    putInt("tabPosition", tabIndex)
                                }
                                mJumpProvider.jump(getContext(), bundle)
                            }

                            "home/activity/activityPage" -> {//跳到活动页
                                // The activity page and the home page are reached through the same
                                // jump provider, with fixed tab positions 1 and 2.
                                val bundle = Bundle().apply {
                                    putInt("tabPosition", 1)
                                }
                                mJumpProvider.jump(getContext(), bundle)
                            }

                            "home/homePage" -> {//跳到首页
                                val bundle = Bundle().apply {
                                    putInt("tabPosition", 2)
                                }
                                mJumpProvider.jump(getContext(), bundle)
                            }

                            "home/mine/setting" -> {//跳到设置页
                                // Opens the settings screen with an empty bundle; the url's query
                                // parameters are not passed on.
                                ARouter.getInstance()
                                    .build("/mine/settingActivity")
                                    .with(Bundle().apply {
                                    }).navigation()
                            }

                            "home/vip/vipPage" -> {//跳到vip
                                // Opens the in-app web view on the vip page. The page url combines
                                // webBaseUrl, the logged-in uid and the three tracking parameters,
                                // and a missing parameter becomes an empty value.
                                val postCard = ARouter.getInstance()
                                    .build("/activity/webViewActivity")
                                postCard.with(Bundle().apply {
                                    val loginUid = DefaultUserRepo.getInstance().loginUid
                                    val parentPageType = uri.getQueryParameter("parent_page_type") ?: ""
                                    val refPageId = uri.getQueryParameter("ref_page_id") ?: ""
                                    val pageInstId = uri.getQueryParameter("page_inst_id") ?: ""
                                    putString("url", "${AppConstants.config.get().webBaseUrl}mobile/vip?appid=preschool&uid=${loginUid}&is_full_screen=1&isStatusBarFull=1&parent_page_type=$parentPageType&ref_page_id=$refPageId&page_inst_id=$pageInstId")
                                    // Also copies each query parameter as a string extra. "url" is
                                    // skipped so that it cannot overwrite the page url put just
                                    // above.
                                    uri.queryParameterNames.forEach { key ->
                                        if (key != "url")
                                            putString(key, uri.getQueryParameter(key))
                                    }
                                    refBean?.let { putParcelable("refBean", it) }
                                }).navigation()
                            }

                            "home/vip/vipActivity" -> {//跳到vip特权弹窗
                                // Same pattern as the vip page, but the target is the vip-popup
                                // path and templateType is added to the url.
                                val postCard = ARouter.getInstance()
                                    .build("/activity/webViewActivity")
                                postCard.with(Bundle().apply {
                                    val loginUid = DefaultUserRepo.getInstance().loginUid
                                    val templateType = uri.getQueryParameter("templateType") ?: ""
                                    val parentPageType = uri.getQueryParameter("parent_page_type") ?: ""
                                    val refPageId = uri.getQueryParameter("ref_page_id") ?: ""
                                    val pageInstId = uri.getQueryParameter("page_inst_id") ?: ""
                                    putString("url", "${AppConstants.config.get().webBaseUrl}mobile/vip-popup?appid=preschool&uid=${loginUid}&is_full_screen=1&templateType=${templateType}&parent_page_type=$parentPageType&ref_page_id=$refPageId&page_inst_id=$pageInstId")
                                    uri.queryParameterNames.forEach { key ->
                                        if (key != "url")
                                            putString(key, uri.getQueryParameter(key))
                                    }
                                    refBean?.let { putParcelable("refBean", it) }
                                }).navigation()
                            }

                            "posterShare" -> {//跳到分享专用h5链接
                                // Opens the download page for one work. workId and needVip go into
                                // the url, and a missing one becomes an empty value.
                                val postCard = ARouter.getInstance()
                                    .build("/activity/webViewActivity")
                                postCard.with(Bundle().apply {
                                    val loginUid = DefaultUserRepo.getInstance().loginUid
                                    val workId = uri.getQueryParameter("workId") ?: ""
                                    val needVip = uri.getQueryParameter("needVip") ?: ""
                                    putString("url", "${AppConstants.config.get().webBaseUrl}mobile/download?works_id=${workId}&needVip=$needVip&appid=preschool&uid=${loginUid}&is_full_screen=1")
                                    uri.queryParameterNames.forEach { key ->
                                        if (key != "url")
                                            putString(key, uri.getQueryParameter(key))
                                    }
                                    refBean?.let { putParcelable("refBean", it) }
                                }).navigation()
                            }

                            "h5Share" -> {//跳到分享h5链接
                                // The share page needs a bound phone. If the login id is null or
                                // empty, the login screen opens in bind mode and the return ends
                                // appInvoke without opening the share page.
                                val phoneNum =DefaultUserRepo.getInstance().loginUser?.auths?.phone?.loginid
                                val notBind=phoneNum.isNullOrEmpty()
                                if(notBind){
                                    RouterManager.getInstance().build("/login/loginActivity").with(Bundle().apply {
                                        putBoolean("isBindMode",true)
                                    }).navigation()

                                    return
                                }


                                // Opens the share page for one work, built the same way as
                                // posterShare but with the share path.
                                val postCard = ARouter.getInstance()
                                    .build("/activity/webViewActivity")
                                postCard.with(Bundle().apply {
                                    val loginUid = DefaultUserRepo.getInstance().loginUid
                                    val workId = uri.getQueryParameter("workId") ?: ""
                                    val needVip = uri.getQueryParameter("needVip") ?: ""
                                    putString("url", "${AppConstants.config.get().webBaseUrl}mobile/share?works_id=${workId}&needVip=$needVip&appid=preschool&uid=${loginUid}&is_full_screen=1")
                                    uri.queryParameterNames.forEach { key ->
                                        if (key != "url")
                                            putString(key, uri.getQueryParameter(key))
                                    }
                                    refBean?.let { putParcelable("refBean", it) }
                                }).navigation()
                            }

                            else -> {
                                // Falls back to the web view when type is "URL" or the url
                                // contains "http". The "http" test also matches every "https" url.
                                if (para.type.equals("URL")
                                    || it.contains("https")
                                    || it.contains("http")
                                ) { //跳到网页
                                    val postCard =
                                        ARouter.getInstance()
                                            .build("/activity/webViewActivity")
                                    postCard.with(Bundle().apply {
                                        if (para.url?.startsWith("http") == true) {
                                            val decodeUri = URLDecoder.decode(para.url, "utf-8")
                                            //把url解码后再传回去给各个页面处理，如果没解码说明url没经过编码，直接传原url即可
                                            if (decodeUri != para.url) para.url = decodeUri
                                        }
                                        putString("url", para.url)
                                        uri.queryParameterNames.forEach { key ->
                                            if (key != "url")
                                                putString(key, uri.getQueryParameter(key))
                                        }
                                        refBean?.let { putParcelable("refBean", it) }
                                    }).navigation()
                                    //提示
                                    val mContext = MakaApplicationLike.getAppContext()
                                    // Counts web navigations in shared preferences under
                                    // "Safe_Toast_Show". The count rises on each one until it
                                    // reaches 2, whatever the channel, so the channel check and
                                    // its toast can happen on at most two navigations.
                                    val count = SharePrefUtils.getInt(mContext, "Safe_Toast_Show", 0)
                                    if (count < 2) {
                                        if (ChannelUtils.getChannel(mContext) == "oppo") {//相关渠道特定提示
                                            ToastUtils2.showToast("幼伴专注于提高文案写作效率，禁止利用文本生成和改写等功能从事违法相关活动！")
                                        }
                                        SharePrefUtils.putInt(mContext, "Safe_Toast_Show", count + 1)
                                    }
                                } else { //跳转app内页面
                                    val postcard: com.alibaba.android.arouter.facade.Postcard
                                    var fragmentKey = "fragment"
                                    if (uri.path?.contains("homePage") == true) {
                                        fragmentKey = "${uri.host}${uri.path}"
                                        postcard = ARouter.getInstance()
                                            .build("/$fragmentKey")
                                    } else {
                                        postcard =
                                            ARouter.getInstance()
                                                .build(uri.path)
                                    }

                                    // As in the other branches, all query parameters except "url"
                                    // and the optional refBean go into the bundle.
                                    postcard.with(Bundle().apply {
                                        uri.queryParameterNames.forEach { key ->
                                            if (key != "url")
                                                putString(key, uri.getQueryParameter(key))
                                        }
                                        refBean?.let { putParcelable("refBean", it) }
                                    }).apply {
                                        // fragmentKey leaves its default "fragment" only in the
                                        // homePage case, so only those routes get SINGLE_TOP and
                                        // NEW_TASK.
                                        if (fragmentKey != "fragment") {
                                            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                                        }
                                    }.navigation()
                                }
                            }
                        }
                    }
                }
            }

            "MKPageRefreshPageWhenNeeded" -> {//刷新当前页面的数据
                // Asks the page to reload its data by calling window.freshPageData on the main
                // thread. No reply callback is used.
                MainThreadExecutor.post {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        imp.webView?.evaluateJavascript("window.freshPageData()", null)
                    }
                }
            }

            "MkOpenAppKefu" -> {
                // Opens the customer-service entry and passes it the activity's
                // supportFragmentManager.
                WxApiHolder.openKefu(imp.context.supportFragmentManager)
            }

            "MKPhotoList" -> {
                // Parses the paging request: start, limit and an optional albumId.
                val type = PhotoBeanTypeToken().type
                val photoBean = GsonHelper.get().fromJson<PhotoBean>(jsPara.params, type)

                val start = photoBean.start
                val limit = photoBean.limit
                val albumId = photoBean.albumId

                //检查存储权限
                if (ContextCompat.checkSelfPermission(
                        getContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // Without write permission, both storage permissions are requested with
                    // request code 999 and the call returns without a reply. The page has to call
                    // again once permission is granted.
                    ActivityCompat.requestPermissions(
                        getContext(), arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ),
                        999

                    )
                    return
                }
                // A null albumId is passed as "". The call runs on whatever thread called
                // appInvoke; only the script call is moved to the main thread.
                val photoListNew = imp.getPhotoListNew(start, limit, albumId ?: "")
                // Records each returned asset id so that MKPhotoSelected will accept it later. The
                // set is synchronized, and no code in this class removes entries.
                photoListNew?.forEach { bean ->
                    bean.assetId?.let { listedPhotoAssetIds.add(it) }
                }

                // Builds the JSON array by hand, with commas only between elements. Two beans give
                // [{"image":"a","assetId":"1"},{"image":"b","assetId":"2"}], and a null or empty
                // list gives [].
                val sb = StringBuffer()
                sb.append("[")
                photoListNew?.forEachIndexed { i, bean ->
                    sb.append("{\"image\":")
                    sb.append("\"${bean.image}\",")
                    sb.append("\"assetId\":")
                    sb.append("\"${bean.assetId}\"")
                    sb.append("}")
                    if (i < photoListNew.size - 1) {
                        sb.append(",")
                    }
                }

                // The "]" is appended inside the template, which closes the array before the
                // callback call is formed.
                val jsCallbackNew = "window.${jsCbFnName}(${sb.append("]")})"
                MainThreadExecutor.post {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        imp.webView?.evaluateJavascript(jsCallbackNew, null)
                    }
                }
            }

            "MKPhotoSelected" -> {
                // Params give the asset id of the chosen photo, and that id is used as a file
                // path.
                val type = SelectedPhotoBeanTypeToken().type
                val obj = GsonHelper.get().fromJson<SelectedPhotoBean>(jsPara.params, type)
                val originDataFilePath = obj.assetId
                // 只读取相册列表中返回过的图片
                if (originDataFilePath == null || !listedPhotoAssetIds.contains(originDataFilePath)) {
                    return
                }
                val file = File(originDataFilePath)
                // 如果选中图片大于20M，需要提示
                if (file.exists() && file.length() > 20 * 1024 * 1024) {
                    ToastUtils.showShort(String())
                    return
                }
                // The file is encoded as a base64 data URL and always labelled image/jpeg, then
                // sent to the page as {"originData": ...}.
                val originDataStr = if (obj.assetId != null) {
                    "data:image/jpeg;base64," + ImageUtils.toBase64(file)
                } else String()
                @Suppress("UnnecessaryVariable") val jsCall =
                    "window.${jsCbFnName}({\"originData\":\"$originDataStr\"})"
                MainThreadExecutor.post {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        imp.webView?.evaluateJavascript(jsCall, null)
                    }
                }
            }

            "MkFileDownload" -> {
                // Bad or missing params give null here instead of throwing, and null params lead
                // to the CSV branch below.
                val fileParams: MKFileDownload? = runCatching {
                    GsonHelper.get().fromJson<MKFileDownload>(jsPara.params, MKFileDownloadTypeToken().type)
                }.getOrNull()
                val fileData = fileParams?.fileData
                // True only when fileData is a "data:" URL. That content is saved as a file;
                // anything else is written as CSV.
                val isImage =
                    fileParams != null && !fileData.isNullOrEmpty() && fileData.startsWith("data:")
                if (isImage) {//data: 格式的文件数据，先写入缓存文件
                    // The current millis are put before the page's filename, giving a name like
                    // "<millis>_report.pdf", so repeated saves do not collide. A null filename
                    // appears as "null".
                    val fileName = "${System.currentTimeMillis()}_${fileParams?.filename}"
                    // The data URL is first written into the app's external files dir under
                    // cache/file.
                    val path = File(MakaApplicationLike.getAppContext().getExternalFilesDir(null), "cache/file").absolutePath
                    val downloadFile =
                        FileUtils.saveDataUrlFile(fileData!!, fileName, path)
                    // isPicture and the saved file are passed to DownloadFilePermissionCallback,
                    // which handles the result of the permission request.
                    var isPicture = false
                    val success = false

                    // If saving the data URL fails and returns null, nothing further happens.
                    downloadFile?.let {
                        isPicture = FileUtils.isPictureFile(it.absolutePath)
                        // Without write permission, an explanation dialog comes first, and only
                        // its second button listener requests the permission. With permission
                        // already held, the request goes straight to PermissionManager.
                        if (!PermissionManager.getInstance().hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            AlertDialogUtils.showDialog(getContext(), "", "以便您能够将图片、文件等下载保存到本地以防丢失，拒绝或取消权限不影响其他服务",
                                    "", "",
                                    { dialog, which ->
                                        SensorsDataAutoTrackHelper.trackDialog(dialog, which)
                                    },
                                    { dialog, which ->
                                        PermissionManager.getInstance().requestPermissions(getContext(), arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                                DownloadFilePermissionCallback(isPicture, this, downloadFile, success))
                                        SensorsDataAutoTrackHelper.trackDialog(dialog, which)
                                    })
                        } else {
                            PermissionManager.getInstance().requestPermissions(getContext(),
                                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), DownloadFilePermissionCallback(isPicture, this, downloadFile, success))
                        }
                    }
                } else {
                    // Non-data content goes into the public Downloads dir as
                    // "<filename><millis>.csv". The filename part is empty when missing, and the
                    // split list is passed to CsvUtils.write.
                    val split = fileData?.split("")
                    val saveFile = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath).absolutePath
                    CsvUtils.write("$saveFile/${if (!fileParams?.filename.isNullOrEmpty()) fileParams?.filename else ""}${System.currentTimeMillis()}.csv", split, CsvWriteCallback())
                }
            }

            "MKSaveImage" -> {//保存图片到相册
                // Parses the list of image urls. A null result or an empty list does nothing.
                val type = object : TypeToken<SaveImage>() {}.type
                val para = GsonHelper.get().fromJson<SaveImage>(jsPara.params, type)

                val urls = para?.urls
                if (urls?.isNotEmpty() == true) {
                    if (!PermissionManager.getInstance()
                            .hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    ) {
                        // When permission is missing, the explanation dialog leads to
                        // SaveImageGrantedCallback. The branch where permission is already held
                        // uses SaveImagePermissionCallback instead.
                        AlertDialogUtils.showDialog(
                            getContext(), "", "以便您能够将图片、文件等下载保存到本地以防丢失，拒绝或取消权限不影响其他服务",
                            "", "",
                            { dialog, which ->
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which)
                            },
                            { dialog, which ->
                                PermissionManager.getInstance().requestPermissions(
                                    getContext(), arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                    SaveImageGrantedCallback(urls, this)
                                )
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which)
                            }
                        )

                    } else {
                        PermissionManager.getInstance()
                            .requestPermissions(
                                getContext(),
                                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                SaveImagePermissionCallback(urls, this)
                            )
                    }
                }
            }

            "MKUserAPPPermission" -> {//检测用户的应用权限
                // Sends the notification permission state to the page as JSON, with enable set to
                // "1" or "0".
                val pListBean = PermissionPushData().apply {
                    this.enable = if (AppPermissionUtils.isNotificationEnabled(getContext())) "1" else "0"
                }
                val data = Gson().toJson(pListBean)
                val jsCall = "window.${jsPara.jsCbFnName ?: ""}($data)"
                MainThreadExecutor.post {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        imp.webView.evaluateJavascript(jsCall, null)
                    }
                }
            }
            //唤起消息通知权限
            "MKUserWakeOpenNotiPermission" -> {//消息通知问题处理
                // Logs a click event and then opens the system notification settings.
                // ref_page_type becomes page_type, and a null becomes "".
                val type = OpenNotiPermissionBeanTypeToken().type
                val para = GsonHelper.get().fromJson<OpenNotiPermissionBean>(jsPara.params, type)
                val entrance = para.ref_page_type ?: ""
                try {
                    //数据收集埋点
                    val logEventBean = MakaLogEventBean()
                    logEventBean.event_type = "click"
                    logEventBean.object_type = "open_noti_permission_success"
                    logEventBean.page_type = entrance
                    logEventBean.apply {
                        // object_id and page_id are read from the shared LogContext under the keys
                        // "object_type" and "page_type".
                        object_id = LogContext.holder.getInstance().get("object_type")
                        page_id = LogContext.holder.getInstance().get("page_type")
                    }
                    // Any exception while building or reporting the event is swallowed, so the
                    // settings screen still opens.
                    LogReporter.report(logEventBean)
                } catch (e: Exception) {

                }
                NotificationSettingUtils.openNotificationSetting(getContext())
            }

            "MKFeatureSupportList" -> { //功能支持
                // Replies with a fixed list of feature names, ["h5_preview_first","noti_push"], so
                // the page can check what this app supports.
                val gson = Gson()
                val jsonArray = JsonArray()
                jsonArray.add("h5_preview_first")//h5 预览
                jsonArray.add("noti_push")//通知
                val jsCall = "window.${jsCbFnName}(${gson.toJson(jsonArray)})"
                MainThreadExecutor.post {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        imp.webView.evaluateJavascript(jsCall, null)
                    }
                }
            }

            "MKShare" -> {//分享
                val type = ShareInfoTypeToken().type
                // Params are first parsed as ShareInfo. If that throws, they are parsed as
                // SinglePlatformShareInfo and converted, and its single platforms string becomes a
                // one-item list ("" when null).
                val shareInfo: ShareInfo = runCatching{GsonHelper.get().fromJson<ShareInfo>(jsPara.params, type)}.getOrElse {
                    GsonHelper.get().fromJson<SinglePlatformShareInfo>(jsPara.params, object : TypeToken<SinglePlatformShareInfo>() {}.type).run {
                        ShareInfo(this.type, isCircle(), url, title, content, format, thumb, fileName, arrayListOf<String>().also { it.add(platforms ?: "") }, shareType, urls)
                    }
                }

                // The share type picks the route: a link share with no image, an image share, a
                // link share with a thumbnail, or a file share. Any other type does nothing.
                if (shareInfo.type == "wechat") {
                    ShareUtil.shareUrlToWxNoImage(getContext(), shareInfo.url, shareInfo.title, shareInfo.content, shareInfo.isCircle ?: false)
                } else if (shareInfo.type == "images" && shareInfo.urls?.isNotEmpty() == true) {
                    // Maps shareType for the presenter: "wechat" gives 0 and "wechatTimeline"
                    // gives 1. "system" and any unknown value keep the default 5.
                    var shareType: Int = 5
                    if (shareInfo.shareType == "wechat") {
                        shareType = 0
                    } else if (shareInfo.shareType == "wechatTimeline") {
                        shareType = 1
                    } else if (shareInfo.shareType == "system") {
                        shareType = 5
                    }
                    if (!PermissionManager.getInstance().hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        AlertDialogUtils.showDialog(getContext(), "", "以便您能够将图片、文件等下载保存到本地以防丢失，拒绝或取消权限不影响其他服务",
                                "", "",
                                { dialog, which ->
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which)
                                },
                                { dialog, which ->
                                    PermissionManager.getInstance().requestPermissions(getContext(), arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                            ShareImageGrantedCallback(this, shareType, shareInfo))
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which)
                                })
                    } else {
                        PermissionManager.getInstance()
                            .requestPermissions(getContext(),
                                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                object : PermissionCallback() {
                                    override fun onGranted() {
                                        // Only the first url in the list is shared.
                                        sharePresenter?.shareImage(shareType, shareInfo.title,shareInfo.urls!![0])
                                    }

                                    override fun onDenied(permission: String) {
                                        ToastUtils2.showError("保存失败！因为没有读写存储的权限\n请在系统权限设置中找到幼伴app开启存储权限")
                                    }
                                })
                    }

                } else if (shareInfo.type == "link") {
                    // Stores a reply that reports notification permission as enable 1 or 0, taken
                    // at this moment, and arms the flag so that the resume observer sends it when
                    // the user comes back.
                    val onGetBitmap = ShareLinkBlock(shareInfo, this)
                    jsCallback = "window.${jsCbFnName}({\"enable\":\"${
                        if (AppPermissionUtils.isNotificationEnabled(getContext())) 1 else 0
                    }\"})"
                    needFloatViewEveBridge = true
                    // The thumbnail is loaded with Glide as a Bitmap. ShareLinkBitmapTarget passes
                    // the result to ShareLinkBlock.
                    Glide.with(getContext()).asBitmap().load(shareInfo.thumb).into(ShareLinkBitmapTarget(onGetBitmap))
                } else if (shareInfo.type == "file") {
                    val url = shareInfo.url
                    // With no url, the content is written as a file under a DCIM subfolder once
                    // RxPermissions reports the permission granted. The request is posted to the
                    // main thread.
                    if (url.isNullOrEmpty()) {
                        MainThreadExecutor.post {
                            RxPermissions(getContext()).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe {
                                if (it) {
                                    val split = shareInfo.content?.split("")
                                    val save = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "MAKA").absolutePath
                                    // The file name is fileName when given, otherwise current
                                    // millis followed by format, for example "<millis>.csv".
                                    CsvUtils.write("$save/${if (!shareInfo.fileName.isNullOrEmpty()) shareInfo.fileName else System.currentTimeMillis().toString() + "" + shareInfo.format}", split, ShareFileSavedCallback(this))
                                } else {
                                    ToastUtils.showShort("")
                                }
                            }
                        }
                    } else {
                        // With a url, the file is downloaded into the same DCIM subfolder and then
                        // handed to shareFile2Platform with a fixed target package. A failed
                        // download shows a retry toast.
                        shareInfo.url?.let {
                            val save = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "MAKA").absolutePath
                            FileDownloader.getInstance().download(it, save, shareInfo.fileName,
                                object : FileDownloader.DownloadCallback {
                                override fun onDownloadSuccess(file: File?) {
                                    ShareUtil.shareFile2Platform(getContext(), file, "com.tencent.mm")
                                }

                                override fun onDownloading(progress: Int) {}
                                override fun onDownloadFailed(e: Exception?) {
                                    ToastUtils2.showInfo("下载失败，请重试")
                                }
                            })
                        }
                    }
                }
            }
            else -> {
                // Every type not handled above goes to imp.appInvoke, including several names
                // listed in bridgeList.
                imp.appInvoke(jsPara)
            }
        }
    }

    /**
     * The script waiting to be sent on the next resume. Only the "link" share sets it.
     */
    private var jsCallback: String? = null
    /**
     * Set by the "link" share and cleared by the resume observer before it sends jsCallback.
     */
    private var needFloatViewEveBridge = false
    /**
     * Created the first time the presenter asks for a dialog, then reused.
     */
    private var mProgressDialog: ProgressDialog? = null
    /**
     * Asset ids returned by MKPhotoList. MKPhotoSelected reads only files whose path is in this
     * set.
     */
    private val listedPhotoAssetIds: MutableSet<String> = Collections.synchronizedSet(HashSet<String>())
    /**
     * Looked up through ARouter on the first tab jump. The NONE mode gives no locking, so the
     * first lookup relies on a single calling thread.
     */
    private val mJumpProvider: JumpProvider by lazy(LazyThreadSafetyMode.NONE) {
        ARouter.getInstance().navigation(JumpProvider::class.java)
    }

    /**
     * Params of MkFileDownload: fileData is either a data URL or CSV text, and filename is
     * optional.
     */
    data class MKFileDownload(
        var fileData: String? = null,
        var filename: String? = null
    )

    /**
     * Bridge names this interface declares. A new list is built on each call.
     */
    override fun bridgeList(): ArrayList<String> {
        return arrayListOf(
            "MKRouter",
            "MKPageRefreshPageWhenNeeded",
            "MKLifecycle",
            "MkFileDownload",
            "MKShare",
            "MKToast",
            "MKBack",
            "MKUserInfo",
            "MKAppVersion",
            "MKVibrate",
            "MKSaveImage",
            "MKAlbumList",
            "MKPhotoList",
            "MKFeatureSupportList",
            "MKPhotoSelected",
            "MKCamera",
            "MKAlbumAuthStatus",
            "MKAlbumAuthSetting",
            "MKLog",
            "MKLogBaseInfo",
            "MKTypeCheck",
            "MKLogOut",
            "MKSupportAi"

        )
    }

    /**
     * The only url scheme this interface declares.
     */
    override fun schemeList(): ArrayList<String> {
        return arrayListOf("makacommand")
    }

    override fun getContext(): FragmentActivity {
        return imp.context
    }

    override fun getImp(): JsInterfaceImp {
        return imp
    }

    /**
     * Sets the debug flag first, then passes uid and token as a two-item info array in that order.
     */
    fun setDebug(
        debug: Boolean,
        uid: String,
        token: String
    ) {
        setDebug(debug)
        setInfoArray(arrayOf(uid, token))
    }
}
