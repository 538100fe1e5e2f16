/*
 * Reads and writes ints in one private preferences file, "share_pref". putInt uses apply, so the
 * value is saved in the background and the next getInt sees it at once.
 */
package com.common.core.sharepref

import android.content.Context

/**
 * Small values kept in the app's preferences.
 */
object SharePrefUtils {

    private const val PREFS = "share_pref"

    fun getInt(context: Context, key: String, defValue: Int): Int =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(key, defValue)

    fun putInt(context: Context, key: String, value: Int) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(key, value).apply()
    }
}
