/*
 * Router service registered at /service/jump. jump opens the main screen and passes the given
 * bundle as its extras. init needs no setup.
 */
package im.maka.wenzy.base.router

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.common.base.router.services.webview.JumpProvider

@Route(path = "/service/jump")
class JumpProviderImpl : JumpProvider {

    override fun init(context: Context?) {
    }

    override fun jump(activity: FragmentActivity, bundle: Bundle) {
        ARouter.getInstance().build("/activity/mainActivity").with(bundle).navigation(activity)
    }
}
