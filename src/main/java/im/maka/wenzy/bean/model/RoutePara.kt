package im.maka.wenzy.bean.model

/**
 * MKRouter's params: [type] "APPLETS" opens a mini program, else [url] is a page of the app or a web
 * page; [refInfo] is the JSON of the page's RefBean.
 */
data class RoutePara(
    var type: String? = null,
    var url: String? = null,
    var refInfo: String? = null
)
