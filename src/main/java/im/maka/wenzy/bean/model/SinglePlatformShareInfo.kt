/*
 * Gson fills these read-only fields from the page's JSON by name, except that the isCircle key
 * lands in the private field circle, which callers read through isCircle().
 */
package im.maka.wenzy.bean.model

import com.google.gson.annotations.SerializedName

/**
 * MKShare's params as some pages send them: [platforms] is one string instead of a list.
 */
class SinglePlatformShareInfo(
    val type: String? = null,
    @SerializedName("isCircle") private val circle: Boolean? = null,
    val url: String? = null,
    val title: String? = null,
    val content: String? = null,
    val format: String? = null,
    val thumb: String? = null,
    val fileName: String? = null,
    val platforms: String? = null,
    val shareType: String? = null,
    val urls: List<String>? = null
) {
    fun isCircle(): Boolean? = circle
}
