package im.maka.wenzy.bean.model

/**
 * MKUserWakeOpenNotiPermission's params: the page type that asks for the notification permission.
 */
data class OpenNotiPermissionBean(var ref_page_type: String? = null)
