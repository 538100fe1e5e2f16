/*
 * Drives the JavaScript bridge that MainActivity registers as androidApi. Each test calls
 * APP_INVOKE with the JSON a page sends, then checks the script it evaluates, the activity it
 * starts, the files it writes or the toasts it shows. setUp logs in with a phone, routes the app's
 * page paths to local activities, builds MainActivity and takes its bridge. A local HTTP server
 * answers every path with the path itself, so a downloaded file's content shows which URL it came
 * from. WeChat is simulated by its package plus a provider that records each SDK call, and settle
 * waits out background work.
 */
package im.maka.wenzy.base.webview

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.common.webview.JsPara
import com.sun.net.httpserver.HttpServer
import im.maka.wenzy.AppTestSupport.awaitSetup
import im.maka.wenzy.activity.MainActivity
import im.maka.wenzy.AppTestSupport.login
import im.maka.wenzy.AppTestSupport.route
import im.maka.wenzy.base.MakaApplicationLike
import im.maka.wenzy.bean.model.ImageBean
import im.maka.wenzy.bean.model.WorkResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.RandomAccessFile
import java.net.InetSocketAddress

/** The page's app commands, sent to the bridge as the page sends them. */
@RunWith(RobolectricTestRunner::class)
class AppCommandsTest {

    class WebPage : Activity()
    class SettingPage : Activity()
    class LoginPage : Activity()
    class OtherPage : Activity()

    /** Stands for WeChat's provider, which takes the SDK's commands: records each one. */
    class WeChat : ContentProvider() {
        override fun onCreate() = true
        /**
         * query records the last path segment followed by the selection arguments, which is how
         * each SDK command and its parameters arrive. It returns no cursor.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, args: Array<String>?, o: String?) = null.also { calls += uri.lastPathSegment + args!!.toList() }
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, args: Array<String>?) = 0
        /**
         * Shared between the provider instance and the test; cleared each time WeChat is
         * installed.
         */
        companion object { val calls = mutableListOf<String>() }
    }

    companion object {
        /**
         * The certificate as hex bytes; installWeChat signs the package with it.
         */
        const val WECHAT_CERTIFICATE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499"
    }

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity
    private lateinit var web: WebView
    private lateinit var bridge: JsInterface
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // A length of 0 sends a chunked body. The body is the request path, so /p2.png downloads
        // as the text "/p2.png".
        createContext("/") { it.sendResponseHeaders(200, 0); it.responseBody.use { out -> out.write(it.requestURI.path.toByteArray()) } }
        start()
    }
    private val base = "http://127.0.0.1:${server.address.port}"
    /**
     * Saved images are expected in DCIM/MAKA under Robolectric's public storage.
     */
    private val album = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "MAKA")
    private val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

    /**
     * A bridge over a host whose photo list is the given list. The other host calls do nothing, or
     * return this test's activity, WebView and scope.
     */
    private fun host(photos: ArrayList<ImageBean>) = JsInterface(object : JsInterfaceImp() {
        override fun getPhotoListNew(start: Int, limit: Int, album: String) = photos
        override fun getWorkDetail(block: Function1<in WorkResult, Unit>) {}
        override fun getWebView() = web
        override fun appInvoke(jsPara: JsPara) {}
        override fun getScope() = activity.lifecycleScope
        override fun setStatusBarFullScreen() {}
        override fun configTitleBar(visibility: Boolean, params: String) {}
        override fun getContext() = activity
        override fun activityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
    })

    @Before
    fun setUp() {
        awaitSetup()
        // A phone is bound, which the share routes need; routerOpensEachKindOfPage later logs in
        // without one.
        login("u1", "t1", "13800000000")
        route("/activity/webViewActivity", WebPage::class.java)
        route("/mine/settingActivity", SettingPage::class.java)
        route("/login/loginActivity", LoginPage::class.java)
        route("/test/page", OtherPage::class.java)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        web = activity.getBinding().wb
        bridge = shadowOf(web).getJavascriptInterface("androidApi") as JsInterface
    }

    @After
    fun tearDown() = server.stop(0)

    /**
     * Sends the command as a page does, with cb as the callback name, and returns the last script
     * the WebView ran. If the command ran none, that is whatever ran before, which is why tests
     * evaluate "none" first.
     */
    private fun invoke(type: String, params: String = "{}", on: JsInterface = bridge): String? {
        on.APP_INVOKE("""{"type":"$type","jsCbFnName":"cb","params":$params}""")
        settle()
        return shadowOf(web).lastEvaluatedJavascript
    }

    /** Lets the background thread's work and what it posts to the main thread run. */
    private fun settle() = repeat(3) { awaitSetup() }

    /**
     * Pops the next started activity; null if none was started.
     */
    private fun started(): Intent = shadowOf(app).nextStartedActivity

    /**
     * Runs MKRouter with an optional type and returns the activity it started.
     */
    private fun route(url: String, type: String = ""): Intent = invoke("MKRouter", """{"type":"$type","url":"$url"}""").let { started() }

    /** Installs WeChat, by default signed with the public certificate that the WeChat SDK checks for. */
    private fun installWeChat(signed: Boolean = true) {
        // Unsigned, the package is present, but the app toasts just as it does when WeChat is not
        // installed.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            if (signed) signatures = arrayOf(Signature(WECHAT_CERTIFICATE))
        })
        // The SDK reaches WeChat through this authority, so registering the recorder here captures
        // its calls.
        Robolectric.setupContentProvider(WeChat::class.java, "com.tencent.mm.sdk.comm.provider")
        WeChat.calls.clear()
    }

    /** Taps the dialog's confirm button, then grants the permission it asked for. */
    private fun confirmAndGrant() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The confirm leads to a permission request; settle lets any work before it reach the
        // activity.
        settle()
        val asked = shadowOf(activity).lastRequestedPermission
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        // PERMISSION_GRANTED is 0, so an all-zero results array grants every permission asked for.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        settle()
    }

    @Test
    fun routerOpensEachKindOfPage() {
        val site = "https://www.app.example/mobile/"
        // store/comment opens the app's market page.
        assertEquals(Uri.parse("market://details?id=im.maka.dorronex"), route("maka://store/comment").data)
        // Home paths open MainActivity with a tabPosition: Tab takes it from tabIndex,
        // activityPage gives 1 and homePage gives 2.
        assertEquals(listOf(3, 1, 2), listOf("home/Tab?tabIndex=3", "home/activity/activityPage", "home/homePage").map {
            route("maka://$it").run { assertEquals(MainActivity::class.java.name, component!!.className); getIntExtra("tabPosition", -1) }
        })
        assertEquals(SettingPage::class.java.name, route("maka://home/mine/setting").component!!.className)
        val vip = route("maka://home/vip/vipPage?parent_page_type=p")
        // The vip URL gets appid, uid, the full-screen flags and parent_page_type from the query;
        // ref_page_id and page_inst_id stay empty.
        assertEquals("${site}vip?appid=preschool&uid=u1&is_full_screen=1&isStatusBarFull=1&parent_page_type=p&ref_page_id=&page_inst_id=", vip.getStringExtra("url"))
        assertEquals("p", vip.getStringExtra("parent_page_type"))
        assertEquals("${site}vip-popup?appid=preschool&uid=u1&is_full_screen=1&templateType=7&parent_page_type=&ref_page_id=&page_inst_id=",
            route("maka://home/vip/vipActivity?templateType=7").getStringExtra("url"))
        // With a bound phone, the share routes open the download or share page with works_id; a
        // missing needVip is sent empty.
        assertEquals("${site}download?works_id=9&needVip=1&appid=preschool&uid=u1&is_full_screen=1", route("maka://posterShare?workId=9&needVip=1").getStringExtra("url"))
        assertEquals("${site}share?works_id=9&needVip=&appid=preschool&uid=u1&is_full_screen=1", route("maka://h5Share?workId=9").getStringExtra("url"))
        // Logging in again without a phone makes the same share route open login in bind mode.
        login("u1", "t1", null)
        route("maka://h5Share?workId=9").run { assertEquals(LoginPage::class.java.name, component!!.className); assertTrue(getBooleanExtra("isBindMode", false)) }
        route("maka://app/test/page?x=1").run { assertEquals(OtherPage::class.java.name, component!!.className); assertEquals("1", getStringExtra("x")) }
        System.setProperty("http_config.channel", "oppo")
        MakaApplicationLike().initHttpConfig()
        System.clearProperty("http_config.channel")
        // Under the oppo channel an https route is opened decoded, so %2F arrives as /. Over the
        // three routes only two toasts show in the whole test, and the last one is the notice.
        repeat(3) { assertEquals("https://x.example/a?u=/p", route("https://x.example/a?u=%2Fp").getStringExtra("url")) }
        MakaApplicationLike().initHttpConfig()
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals("幼伴专注于提高文案写作效率，禁止利用文本生成和改写等功能从事违法相关活动！", ShadowToast.getTextOfLatestToast())
        // With type URL the address is passed on unchanged, even without a scheme.
        assertEquals("www.x.example/a", route("www.x.example/a", "URL").getStringExtra("url"))
    }

    @Test
    fun pageRefreshKefuAndFeatureList() {
        web.evaluateJavascript("none", null) // the main screen asked for a refresh when it opened
        // Because the main screen asked for a refresh when it opened, this command runs
        // freshPageData.
        assertEquals("window.freshPageData()", invoke("MKPageRefreshPageWhenNeeded"))
        // The feature list returns through the cb callback as a JSON array.
        assertEquals("window.cb([\"h5_preview_first\",\"noti_push\"])", invoke("MKFeatureSupportList"))
        invoke("MkOpenAppKefu")
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast())
        installWeChat(signed = false)
        invoke("MKRouter", """{"type":"APPLETS","url":"wxmini://pages/index?id=1"}""")
        // The applet route gives the same toast as kefu when WeChat's package is unsigned.
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast())
        installWeChat()
        invoke("MkOpenAppKefu")
        invoke("MKRouter", """{"type":"APPLETS","url":"wxmini://pages/index?id=1"}""")
        assertEquals(listOf("openCustomerServiceChat[wx0000000000000000, ww0000000000000000, https://work.weixin.qq.com/kfid/kf0000000000000000]",
            "launchWXMiniprogram[wx0000000000000000, gh_000000000000, /pages/index?id=1, 0, ]"), WeChat.calls)
    }

    @Test
    fun photoListThenSelectedPhotoOfThatList() {
        val small = File(app.filesDir, "s.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // setLength makes the file 20 × 1024 × 1024 + 1 = 20971521 bytes without writing them.
        val big = File(app.filesDir, "b.jpg").apply { RandomAccessFile(this, "rw").use { it.setLength(20L * 1024 * 1024 + 1) } }
        val photos = host(arrayListOf(ImageBean(small.path, "s"), ImageBean(big.path, "b")))
        web.evaluateJavascript("none", null)
        // Without the storage permission, the list requests it with code 999 and calls no
        // callback, so the last script is still "none".
        assertEquals("none", invoke("MKPhotoList", """{"start":0,"limit":2}""", photos))
        assertEquals(999, shadowOf(activity).lastRequestedPermission.requestCode)
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        // With the permission, each photo is listed with its image and its path as assetId.
        assertEquals("""window.cb([{"image":"s","assetId":"${small.path}"},{"image":"b","assetId":"${big.path}"}])""",
            invoke("MKPhotoList", """{"start":0,"limit":2}""", photos))
        // The picked photo comes back as a JPEG data URL: the bytes 1, 2, 3 encode to AQID in
        // base64.
        assertEquals("""window.cb({"originData":"data:image/jpeg;base64,AQID"})""", invoke("MKPhotoSelected", """{"assetId":"${small.path}"}""", photos))
        web.evaluateJavascript("none", null)
        assertEquals("none", invoke("MKPhotoSelected", """{"assetId":"${small.path}"}""")) // not listed by this bridge
        assertEquals("none", invoke("MKPhotoSelected", """{"assetId":"${big.path}"}""", photos)) // over 20 MB
    }

    @Test
    fun fileDownloadSavesDataUrlsAfterThePermissionOrWritesTheCsv() {
        // An image data URL asks first: once confirmed and granted, it is saved to the album under
        // a name ending in _a.png.
        invoke("MkFileDownload", """{"fileData":"data:image/png;base64,iVBORw0K","filename":"a.png"}""")
        confirmAndGrant()
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        assertTrue(album.list()!!.single().endsWith("_a.png"))
        // With the permission already granted, a non-image data URL is decoded into Downloads;
        // aGk= is "hi".
        invoke("MkFileDownload", """{"fileData":"data:text/plain;base64,aGk=","filename":"a.txt"}""")
        assertEquals("hi", downloads.listFiles()!!.single { it.name.endsWith("_a.txt") }.readText())
        // Data that is not a data URL is written as text to a .csv file in Downloads, and the
        // toast names its path.
        invoke("MkFileDownload", """{"fileData":"a,b\n1,2","filename":"t"}""")
        val csv = downloads.listFiles()!!.single { it.name.endsWith(".csv") }
        assertEquals("a,b\n1,2", csv.readText())
        assertEquals("已保存到${csv.path}", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun saveImageSavesEachUrlToTheAlbumAfterThePermission() {
        // Each URL is saved under its own file name.
        invoke("MKSaveImage", """{"urls":["$base/p1.png","$base/p2.png"]}""")
        confirmAndGrant()
        assertEquals(listOf("p1.png", "p2.png"), album.list()!!.sorted())
        assertEquals("/p2.png", File(album, "p2.png").readText())
    }

    @Test
    fun shareByType() {
        installWeChat()
        // One external storage, as on a device (Robolectric gives the public folders another root).
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath())
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        // isCircle true is sent to WeChat as scene 1.
        invoke("MKShare", """{"type":"wechat","url":"https://x.example/w","title":"T","isCircle":true,"platforms":"wechat"}""")
        var sent = started().extras!!
        assertEquals("https://x.example/w", sent.getString("_wxwebpageobject_webpageUrl"))
        assertEquals(1, sent.getInt("_wxapi_sendmessagetowx_req_scene"))
        // The image is downloaded and sent as image data; the echoed body shows which URL was
        // fetched.
        invoke("MKShare", """{"type":"images","urls":["$base/i.png"],"shareType":"wechat"}""")
        sent = started().extras!!
        assertEquals("/i.png", String(sent.getByteArray("_wximageobject_imageData")!!))
        invoke("MKShare", """{"type":"link","url":"https://x.example/p","title":"T","thumb":"$base/t.png","shareType":"system"}""")
        // The system link share starts later than the others, so the test polls for up to about 5
        // seconds.
        repeat(50) { if (shadowOf(app).peekNextStartedActivity() == null) { Thread.sleep(100); settle() } }
        val link = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Title and URL are shared as one text, title first.
        assertEquals("T\nhttps://x.example/p", link.getStringExtra(Intent.EXTRA_TEXT))
        // The content is written to f.csv and shared through the app's file provider under album.
        invoke("MKShare", """{"type":"file","content":"x,y","fileName":"f.csv"}""")
        val file = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("content://im.maka.dorronex.fileprovider/album/f.csv", file.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
        // A file given by URL is downloaded and sent straight to WeChat's package, with a
        // file-provider URI.
        invoke("MKShare", """{"type":"file","url":"$base/d.pdf","fileName":"d.pdf"}""")
        val toWeChat = started()
        assertEquals("com.tencent.mm", toWeChat.`package`)
        assertEquals("content://im.maka.dorronex.fileprovider/album/d.pdf", toWeChat.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
    }
}
