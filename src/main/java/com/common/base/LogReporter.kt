/*
 * report stamps the event time, records the event's place in LogContext, then serializes the base
 * info and the event together and posts them on ThreadUtil's executor. The JSON and the URL are
 * fixed on the calling thread, so later changes to the event do not reach the post.
 */
package com.common.base

import com.google.gson.Gson
import com.maka.core.constants.AppConstants
import im.maka.wenzy.base.MakaApplicationLike
import im.maka.wenzy.base.utils.ThreadUtil
import log.Logger
import java.io.IOException

/**
 * Reports the app's events: each is sent with the base info as JSON ({"base":..,"event":..}) to
 * the log endpoint of the server settings, off the main thread. Its object and page types and ids
 * become the LogContext of later events.
 */
object LogReporter {

    private const val TAG = "LogReporter"

    fun report(event: MakaLogEventBean) {
        // A time the caller set is kept; a null or empty one becomes the current time in
        // milliseconds, as text.
        if (event.event_time.isNullOrEmpty()) {
            event.event_time = System.currentTimeMillis().toString()
        }
        // A null type or id leaves the earlier value in LogContext, because put skips nulls.
        LogContext.holder.getInstance().run {
            put("object_type", event.object_type)
            put("page_type", event.page_type)
            put("object_id", event.object_id)
            put("page_id", event.page_id)
        }
        val json = Gson().toJson(mapOf("base" to LogBaseProvider.getLogBase(), "event" to event))
        val url = AppConstants.config.get().logUrl
        ThreadUtil.execute {
            try {
                MakaApplicationLike.getHttpClient().postJson(url, json)
            } catch (e: IOException) {
                Logger.debug(TAG, "not sent to $url: $e")
            }
        }
    }
}
