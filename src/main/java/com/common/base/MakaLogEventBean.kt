/*
 * Holds one log event as a flat set of string fields, all defaulting to empty, and implements
 * Serializable so the whole record can be written as Java-serialized data.
 */
package com.common.base

import java.io.Serializable

/**
 * As a data class, equality, hashCode, toString and copy cover all 23 properties; each is a
 * mutable var that can also be set to null.
 */
data class MakaLogEventBean (
        var event_type:String? = "",
        var object_type:String? = "",
        var object_id:String? = "",
        var object_order:String? = "",
        var parent_type:String? = "",
        var parent_id:String? = "",
        var toward_type:String? = "",
        var toward_val:String? = "",
        var searchword:String? = "",
        var filter_id:String? = "",
        var floor_tag_type:String? = "",
        var share_type:String? = "",
        var resource_id:String? = "",
        var event_time:String? = "",
        var category:String? = "",
        var selection:String? = "",
        var mode:String? = "",
        var works_type:String? = "",
        var work_specs:String? = "",
        var template_id:String? = "",
        var page_type:String? = "",
        var page_id:String? = "",
        var url:String? = ""


) : Serializable
