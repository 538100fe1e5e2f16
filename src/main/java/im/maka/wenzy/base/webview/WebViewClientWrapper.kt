package im.maka.wenzy.base.webview

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * A web view client that keeps how far the page has loaded: 0 not started, 1 loading, 2 loaded.
 */
open class WebViewClientWrapper : WebViewClient() {

    private var status = 0

    fun getStatus(): Int = status

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        status = 1
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        status = 2
    }
}
