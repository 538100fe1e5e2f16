/*
 * Declares what a web-page bridge must supply: the hosting activity and WebView, title and
 * status-bar control, call dispatch from the page, and forwarding of activity results.
 */
package im.maka.wenzy.base.webview

import android.content.Intent
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.common.webview.JsPara

interface BaseJsInterfaceImp {
    val context: FragmentActivity
    val webView: WebView

    fun configTitleBar(visibility: Boolean, params: String)
    fun setStatusBarFullScreen()
    fun appInvoke(jsPara: JsPara)
    fun activityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
