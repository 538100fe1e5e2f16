package im.maka.wenzy.bean.model

/**
 * A picture of the album list (MKPhotoList): its path as [assetId] and what the page shows.
 */
data class ImageBean(var assetId: String? = null, var image: String? = null)
