package im.maka.wenzy.bean.model

/**
 * MKPhotoSelected's params: the asset id (file path) of a photo that MKPhotoList listed.
 */
data class SelectedPhotoBean(var assetId: String? = null)
