package im.maka.wenzy.bean.model

/**
 * MKShare's params. [type] is "wechat", "images", "link" or "file"; [shareType] the platform
 * ("wechat", "wechatTimeline", "qq", "system").
 */
data class ShareInfo(
    var type: String? = null,
    var isCircle: Boolean? = null,
    var url: String? = null,
    var title: String? = null,
    var content: String? = null,
    var format: String? = null,
    var thumb: String? = null,
    var fileName: String? = null,
    var platforms: ArrayList<String>? = null,
    var shareType: String? = null,
    var urls: List<String>? = null
)
