package im.maka.wenzy.bean.model

/**
 * An event for the main screen's web view: it loads [url] with [type] and [obj] as JSON.
 */
data class TrackEvent(var url: String? = null, var type: String? = null, var obj: Any? = null)
