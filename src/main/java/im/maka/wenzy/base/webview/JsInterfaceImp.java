package im.maka.wenzy.base.webview;

import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleCoroutineScope;

import com.common.webview.JsPara;

import java.util.ArrayList;

import im.maka.wenzy.bean.model.ImageBean;
import im.maka.wenzy.bean.model.WorkResult;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The host of the web bridge: the page that owns the web view. Java, so that Kotlin callers may
 * use both getContext() and context.
 */
public abstract class JsInterfaceImp {

    public abstract ArrayList<ImageBean> getPhotoListNew(int start, int limit, String album);

    public abstract void getWorkDetail(Function1<? super WorkResult, Unit> block);

    public abstract WebView getWebView();

    /**
     * Commands that the bridge does not handle itself.
     */
    public abstract void appInvoke(JsPara jsPara);

    public abstract LifecycleCoroutineScope getScope();

    public abstract void setStatusBarFullScreen();

    public abstract void configTitleBar(boolean visibility, String params);

    public abstract FragmentActivity getContext();

    public abstract void activityResult(int requestCode, int resultCode, Intent data);
}
