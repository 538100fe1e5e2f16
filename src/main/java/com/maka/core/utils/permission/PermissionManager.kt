/*
 * Checks go straight to ContextCompat. A request registers a one-shot launcher under a fresh key
 * and launches it. On the system's answer it unregisters the launcher and reports the first
 * refused permission, in array order.
 */
package com.maka.core.utils.permission

import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import java.util.concurrent.atomic.AtomicInteger

/**
 * Checks and asks for runtime permissions. A request goes to the system through the activity's
 * result registry; permissions already granted answer without asking.
 */
class PermissionManager private constructor() {

    /**
     * Gives each registration a distinct key, so overlapping requests never share a launcher.
     */
    private val requests = AtomicInteger()

    fun hasPermission(activity: FragmentActivity, permission: String): Boolean =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * True for an empty array, since all() holds on no elements.
     */
    fun hasPermissions(activity: FragmentActivity, permissions: Array<String>): Boolean =
        permissions.all { hasPermission(activity, it) }

    fun requestPermissions(activity: FragmentActivity, permissions: Array<String>, callback: PermissionCallback) {
        // lateinit lets the result callback refer to the launcher it is registered with, so it can
        // unregister it.
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        launcher = activity.activityResultRegistry.register(
            "permissions#" + requests.incrementAndGet(), ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher.unregister()
            // A permission missing from the result map counts as refused. For example, with [A, B]
            // where only B comes back false, onDenied(B) is called.
            val denied = permissions.firstOrNull { result[it] != true }
            if (denied == null) callback.onGranted() else callback.onDenied(denied)
        }
        launcher.launch(permissions)
    }

    companion object {
        private val instance = PermissionManager()

        fun getInstance(): PermissionManager = instance
    }
}
