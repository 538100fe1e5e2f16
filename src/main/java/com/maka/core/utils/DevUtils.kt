/*
 * Singleton wrapper that answers whether this is a debug build by asking SystemUtils.
 */
package com.maka.core.utils

import im.maka.wenzy.base.utils.system.SystemUtils

class DevUtils private constructor() {

    /**
     * Debug mode is a debuggable build.
     */
    fun isDebugMode(): Boolean = SystemUtils.isDebug()

    companion object {
        @JvmField
        val instance = DevUtils()
    }
}
