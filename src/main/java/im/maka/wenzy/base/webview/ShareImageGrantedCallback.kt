/*
 * Once storage permission is granted, shares the share info as a link with the given share type.
 * Denial only shows an error toast.
 */
package im.maka.wenzy.base.webview

import com.common.base.utils.ToastUtils2
import com.maka.core.utils.permission.PermissionCallback
import im.maka.wenzy.bean.model.ShareInfo

class ShareImageGrantedCallback(
    private val jsInterface: JsInterface,
    private val shareType: Int,
    private val shareInfo: ShareInfo
) : PermissionCallback() {
    override fun onDenied(permission: String) {
        ToastUtils2.showError("保存失败！因为没有读写存储的权限\n请在系统权限设置中找到幼伴app开启存储权限")
    }

    override fun onGranted() {
        val sharePresenter = jsInterface.sharePresenter
        sharePresenter?.shareLink(
            shareType,
            shareInfo.title,
            shareInfo.urls!![0]
        )
    }
}
