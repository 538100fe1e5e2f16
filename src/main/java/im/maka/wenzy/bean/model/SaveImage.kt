package im.maka.wenzy.bean.model

/**
 * MKSaveImage's params: the images to save to the album.
 */
data class SaveImage(var urls: List<String>? = null)
