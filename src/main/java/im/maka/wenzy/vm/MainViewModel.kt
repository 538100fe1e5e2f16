/*
 * Keeps no state. requireUserInfo asks DefaultUserRepo's singleton for the login state on every
 * call, and refresh runs window.freshPageData() in the activity's wb view with a null callback, so
 * the script's result is dropped.
 */
package im.maka.wenzy.vm

import androidx.lifecycle.ViewModel
import com.maka.user.data.user.DefaultUserRepo
import im.maka.wenzy.activity.MainActivity

class MainViewModel : ViewModel() {

    /**
     * Asks the main screen for the page at [position].
     */
    data class TabSelection(val position: Int)

    /**
     * Runs [block] when a user is logged in, else [fail].
     */
    fun requireUserInfo(block: () -> Unit, fail: () -> Unit) {
        if (DefaultUserRepo.getInstance().isLogin) block() else fail()
    }

    /**
     * Asks the main screen's web page to refresh its data, as MKPageRefreshPageWhenNeeded does.
     */
    fun refresh(activity: MainActivity) {
        activity.getBinding().wb.evaluateJavascript("window.freshPageData()", null)
    }
}
