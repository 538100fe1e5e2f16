package im.maka.wenzy.bean.model

/**
 * MKPhotoList's params: a page of the album [albumId], [limit] photos from [start].
 */
data class PhotoBean(
    var start: Int = 0,
    var limit: Int = 0,
    var albumId: String? = null
)
