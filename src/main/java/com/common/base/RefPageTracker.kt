/*
 * Each getter reads one LogContext key, so every getter returns a non-null string.
 */
package com.common.base

/**
 * Where the user came from: the page and object of the last event reported, as LogReporter keeps
 * them in LogContext ("" when none is kept).
 */
object RefPageTracker {

    /**
     * All getters share this lookup, so they read the same LogContext instance that LogReporter
     * writes.
     */
    private fun get(key: String): String = LogContext.holder.getInstance().get(key)

    @JvmStatic fun getRefPageType(): String = get("page_type")
    @JvmStatic fun getRefPageId(): String = get("page_id")
    @JvmStatic fun getRefPageInstId(): String = get("page_inst_id")
    @JvmStatic fun getRefObjectType(): String = get("object_type")
    @JvmStatic fun getRefObjectId(): String = get("object_id")
    @JvmStatic fun getRefObjectInstId(): String = get("object_inst_id")
    @JvmStatic fun getRefEventId(): String = get("event_id")
}
