/*
 * The colors change only from API 23 (M) up, where the light-status-bar flag exists; older devices
 * keep their bar. Assigning systemUiVisibility replaces any flags set before.
 */
package im.maka.wenzy.utils

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View

object ActivityInitUtil {

    /**
     * Gives the page a white status bar with dark icons.
     */
    fun init(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.window.statusBarColor = Color.WHITE
            activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }
}
