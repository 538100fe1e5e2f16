/*
 * Hosts the main screen: a locked ViewPager of tab fragments with a bottom tab bar, plus a WebView
 * that pages reach through a JavaScript bridge. The pager, tab styling, tab clicks, LiveData
 * observers and WebView setup are all built inside the block given to the view model's user-info
 * check, so none of them exist until that block runs. Callers steer the pager through a
 * "tabPosition" extra, read in onStart, onResume and onActivityResult, or through the public
 * pageSelection LiveData; trackEvent loads a tracking URL in the WebView.
 */
package im.maka.wenzy.activity

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.widget.TextView
import android.graphics.Typeface

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager

import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.GsonUtils
import com.common.base.utils.ToastUtil
import com.common.webview.JsPara

import im.maka.wenzy.R
import im.maka.wenzy.base.MakaApplicationLike
import im.maka.wenzy.base.utils.system.AppInfoUtils
import im.maka.wenzy.base.activity.TBaseActivity
import im.maka.wenzy.base.webview.JsInterface
import im.maka.wenzy.base.webview.JsInterfaceImp
import im.maka.wenzy.bean.model.ImageBean
import im.maka.wenzy.bean.model.TrackEvent
import im.maka.wenzy.bean.model.WorkResult
import im.maka.wenzy.databinding.ActivityMainBinding
import im.maka.wenzy.fragment.XiezuoFragment
import im.maka.wenzy.utils.ActivityInitUtil
import im.maka.wenzy.vm.MainViewModel

import java.net.URLEncoder

import kotlin.system.exitProcess

@Route(path = "/activity/mainActivity")
class MainActivity : TBaseActivity<ActivityMainBinding>() {
    /**
     * 第一次按下的时间
     */
    private var lastBackPressTime: Long = 0

    /**
     * 有效的间隔时间
     */
    private val backIntervalMillis = 3000

    /**
     * Latest intent delivered to onNewIntent; it is not cleared, so onResume reapplies its
     * tabPosition on every later resume.
     */
    private var pendingIntent: Intent? = null

    /**
     * 切换到指定tab的参数
     */
    val pageSelection = MutableLiveData<MainViewModel.TabSelection>()
    val trackEvent = MutableLiveData<TrackEvent>()

    /**
     * Built lazily on first access, which is the binding in onCreate.
     */
    private val model: MainViewModel by lazy { MainViewModel() }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initData() {

    }

    override fun initListeners() {

    }

    /**
     * The UI setup runs only if and when requireUserInfo invokes block; the second lambda is
     * empty, so the other outcome does nothing here.
     */
    private fun launchAfterUserInfo(block: () -> Unit) {
        model.requireUserInfo(block) { }
    }

    override fun initViews() {
        ActivityInitUtil.init(this)
        launchAfterUserInfo {
            val fragmentList = mutableListOf<Fragment>()

            fragmentList.add(
                XiezuoFragment().apply {
                    arguments = Bundle().apply {
                        putBoolean("isReg", intent.getBooleanExtra("isReg", false))
                    }
                }
            )

            val tabNorRes = mutableListOf<Int>().apply {
                add(R.mipmap.xiezuo_nor)
            }
            val tabSelRes = mutableListOf<Int>().apply {
                add(R.mipmap.xiezuo_sel)
            }

            // Replaces the no-op default so tab styling starts working only after setup; only
            // TextView children are styled, and child index i is treated as page i.
            checkBlock = { p: Int ->
                val childCount = getBinding().tabContainer.childCount
                for (i in 0 until childCount) {
                    val v = getBinding().tabContainer.getChildAt(i)
                    if (v is TextView) {
                        if (i == p) {
                            v.isSelected = true
                            v.typeface = Typeface.DEFAULT_BOLD
                        } else {
                            v.isSelected = false
                            v.typeface = Typeface.DEFAULT
                        }
                    }
                }
            }

            // Every fragment is created up front and kept in fragmentList, so getItem returns the
            // same instance for a position each time.
            getBinding().viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
                override fun getCount(): Int = fragmentList.size

                override fun getItem(position: Int): Fragment = fragmentList[position]
            }

            getBinding().viewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                override fun onPageSelected(position: Int) {
                    checkBlock(position)
                }

            })

            // Tab i switches the pager to page i; this assumes the tab children are in the same
            // order as fragmentList.
            val tabCount = getBinding().tabContainer.childCount
            for (i in 0 until tabCount) {
                getBinding().tabContainer.getChildAt(i).setOnClickListener {
                    getBinding().viewPager.currentItem = i
                }
            }



            // A limit equal to the page count keeps every fragment alive instead of recreating it
            // on swipe.
            getBinding().viewPager.offscreenPageLimit = fragmentList.size
            getBinding().viewPager.setLocked(true)
            // Styles the first tab as selected, because setting up the adapter does not fire
            // onPageSelected for page 0.
            checkBlock(0)

            pageSelection.observe(this) {
                // Negative positions are ignored, so posting -1 leaves the current tab unchanged.
                if (it == null || it.position < 0) return@observe

                getBinding().viewPager.setCurrentItem(it.position)
            }

            trackEvent.observe(this) {
                if (it == null) return@observe

                if (!it.url.isNullOrEmpty()) {
                    // A null obj is serialised as an empty object, "{}"; if encoding throws, data
                    // is sent empty rather than failing the load.
                    val obj = try {
                        URLEncoder.encode(
                            GsonUtils.toJson(it.obj ?: Any()),
                            "utf-8"
                        )
                    } catch (e: Throwable) {
                        ""
                    }
                    // Example: url "/t", type "click", obj {"a":1} gives
                    // "/t?type=click&data=%7B%22a%22%3A1%7D"; a null type becomes "none".
                    val url =
                        "${it.url}?type=${it.type ?: "none"}&data=${obj}"
                    getBinding().wb.loadUrl(url)
                }
            }

            setupWebView()
        }
    }

    private fun setupWebView() {
        val activity = this@MainActivity
        // Most bridge callbacks are empty here; the bridge mainly supplies the WebView, this
        // activity as context and the lifecycle scope.
        val jsInterface = JsInterface(object : JsInterfaceImp() {

            override fun getPhotoListNew(
                start: Int,
                limit: Int,
                album: String
            ): ArrayList<ImageBean>? {
                return arrayListOf()
            }

            override fun getWorkDetail(block: (WorkResult) -> Unit) {
            }
            override fun getWebView(): WebView = getBinding().wb

            override fun appInvoke(jsPara: JsPara) {
            }

            override fun getScope(): LifecycleCoroutineScope = activity.lifecycleScope

            override fun setStatusBarFullScreen() {
            }

            override fun configTitleBar(visibility: Boolean, params: String) {
            }

            override fun getContext(): FragmentActivity {
                return activity
            }

            override fun activityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            }
        })
        // Appends the app version to the existing user agent so the loaded pages can detect the
        // Android app and its version.
        getBinding().wb.settings.userAgentString =
            getBinding().wb.settings.userAgentString + " MAKA_Android/" + AppInfoUtils.getVersionName(
                MakaApplicationLike.getAppContext()
            )
        // Pages call the bridge as window.androidApi.
        getBinding().wb.addJavascriptInterface(jsInterface, "androidApi")
    }

    override fun getPageTitle(): String? {
        return null
    }

    override fun getRequestParams(): HashMap<String, String>? {
        return null
    }

    override fun onResume() {
        super.onResume()
        model.refresh(this)
        // Switches without animation; a missing value cannot occur here because hasExtra is
        // checked, so the default 0 is unused.
        if (pendingIntent != null && pendingIntent!!.hasExtra("tabPosition")) {
            val tabPosition = pendingIntent!!.getIntExtra("tabPosition", 0)
            getBinding().viewPager.setCurrentItem(tabPosition, false)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        pendingIntent = intent
    }

    override fun onStart() {
        super.onStart()
        if (intent.hasExtra("tabPosition")) {
            val tabPosition = intent.getIntExtra("tabPosition", 0)
            getBinding().viewPager.setCurrentItem(tabPosition, false)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding is used only after super.onCreate, which the base class presumably needs to
        // set it up.
        getBinding().setViewModel(model)
    }

    /**
     * 更新底部tab的选中样式
     */
    private var checkBlock: (Int) -> Unit = { }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Lets a finishing child activity choose the tab by returning a "tabPosition" extra in its
        // result.
        if (data != null && data.hasExtra("tabPosition")) {
            val tabPosition = data.getIntExtra("tabPosition", 0)
            getBinding().viewPager.setCurrentItem(tabPosition, false)
        }
    }

    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()

        // Example: a first press at 10000 ms stores the time and shows the tip; a second at 12500
        // (2500 < 3000) exits the process, while one at 13000 (not < 3000) counts as a new first
        // press.
        if (currentTime - lastBackPressTime < backIntervalMillis) {
            super.onBackPressed()
            exitProcess(0)
        } else {
            lastBackPressTime = currentTime
            ToastUtil.show(R.string.maka_out_tip)
        }
    }
}
