/*
 * Result listener for PermissionManager.requestPermissions. Subclasses implement both outcomes,
 * and one of the two is called for each answered request.
 */
package com.maka.core.utils.permission

/**
 * The answer to a runtime-permission request: onGranted when every permission asked for is
 * granted, else onDenied with the first one refused.
 */
abstract class PermissionCallback {

    abstract fun onGranted()

    abstract fun onDenied(permission: String)
}
