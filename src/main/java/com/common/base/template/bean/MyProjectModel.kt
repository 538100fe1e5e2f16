/*
 * A mutable set of nullable strings that all start as null. Any field may be missing, so readers
 * check each one before use.
 */
package com.common.base.template.bean

/**
 * A project (work) as it is shared: its viewer link with title, description and first image.
 */
class MyProjectModel {
    var secondaryCategoryId: String? = null
    var type: String? = null
    var editorVersion: String? = null
    var uid: String? = null
    var title: String? = null
    var description: String? = null
    var firstImage: String? = null
    var viewerUrl: String? = null
}
