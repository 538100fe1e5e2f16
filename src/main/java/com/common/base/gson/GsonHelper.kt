/*
 * Hands out one shared Gson instance, created when the object is first used.
 */
package com.common.base.gson

import com.google.gson.Gson

/**
 * The app's one Gson.
 */
object GsonHelper {

    private val gson = Gson()

    @JvmStatic
    fun get(): Gson = gson
}
