/*
 * Stateless helper that asks NotificationManagerCompat whether notifications are switched on for
 * this app.
 */
package im.maka.wenzy.base.utils

import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentActivity

object AppPermissionUtils {

    /**
     * Whether the user lets the app post notifications.
     */
    fun isNotificationEnabled(activity: FragmentActivity): Boolean =
        NotificationManagerCompat.from(activity).areNotificationsEnabled()
}
