/*
 * Shares a page's share info to a platform once write-storage permission is held. When invoked, it
 * builds a project model from the share info, maps the share type to a presenter code, and then
 * requests the permission. If the permission is not yet held, an explanatory dialog comes first,
 * and the request is made only from that dialog's second button. On a grant, code 5 goes to the
 * system share and any other code to platform sharing. On a denial, an error toast appears.
 */
package im.maka.wenzy.base.webview

import android.Manifest
import android.content.DialogInterface
import android.graphics.Bitmap
import com.common.base.template.bean.MyProjectModel
import com.common.base.utils.ToastUtils2
import com.maka.core.utils.permission.PermissionCallback
import com.maka.core.utils.permission.PermissionManager
import com.maka.user.data.user.DefaultUserRepo
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import im.maka.wenzy.bean.model.ShareInfo
import im.maka.wenzy.utils.AlertDialogUtils

class ShareLinkBlock(
    private val shareInfo: ShareInfo,
    private val jsInterface: JsInterface
) : Function1<Bitmap?, Unit> {
    override fun invoke(bitmap: Bitmap?) {
        // Sets fixed category, type and editor-version values plus the logged-in uid. Title,
        // description, cover image and viewer URL are copied straight from the share info.
        val myProjectModel = MyProjectModel().apply {
            secondaryCategoryId = "7"
            type = "maka"
            editorVersion = "7"
            uid = DefaultUserRepo.instance.loginUid
            title = shareInfo.title
            description = shareInfo.content
            firstImage = shareInfo.thumb
            viewerUrl = shareInfo.url
        }
        // Maps the page's share type to the presenter code: wechat 0, wechatTimeline 1, qq 2,
        // system 5. Any other value is 0.
        val shareType = when (shareInfo.shareType) {
            "wechat" -> 0
            "wechatTimeline" -> 1
            "qq" -> 2
            "system" -> 5
            else -> 0
        }

        // The permission check picks the path. Missing permission shows the dialog first. Held
        // permission goes straight to requestPermissions, with the same grant and deny handling.
        if (!PermissionManager.getInstance().hasPermission(jsInterface.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE))
            // The first listener only tracks the click for analytics. The second requests the
            // permission and then tracks the click.
            AlertDialogUtils.showDialog(
                jsInterface.getContext(),
                "幼伴申请文件访问权限",
                "以便您能够将图片、文件等下载保存到本地以防丢失，拒绝或取消权限不影响其他服务",
                "取消",
                "授权",
                { dialog: DialogInterface?, which: Int ->
                    SensorsDataAutoTrackHelper.trackDialog(
                        dialog,
                        which
                    )
                },
                { dialog: DialogInterface?, which: Int ->
                    PermissionManager.getInstance()
                        .requestPermissions(
                            jsInterface.getContext(),
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            object : PermissionCallback() {
                                override fun onDenied(permission: String) {
                                    ToastUtils2.showError("保存失败！因为没有读写存储的权限\n请在系统权限设置中找到幼伴app开启存储权限")
                                }

                                override fun onGranted() {
                                    // For example, "system" maps to 5 and takes shareSystem with
                                    // the model title, while "qq" maps to 2 and calls
                                    // shareToPlatform(2, model). A null presenter skips sharing
                                    // silently.
                                    if (shareType == 5) {
                                        jsInterface.sharePresenter?.shareSystem(myProjectModel.title, myProjectModel)
                                    } else {
                                        jsInterface.sharePresenter?.shareToPlatform(shareType, myProjectModel)
                                    }
                                }
                            })
                    SensorsDataAutoTrackHelper.trackDialog(
                        dialog,
                        which
                    )
                })
        else PermissionManager.getInstance().requestPermissions(jsInterface.getContext(),
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            object : PermissionCallback() {
                override fun onDenied(permission: String) {
                    ToastUtils2.showError("保存失败！因为没有读写存储的权限\n请在系统权限设置中找到幼伴app开启存储权限")
                }

                // This repeats the dialog path's grant handling, so both copies must change
                // together.
                override fun onGranted() {
                    if (shareType == 5) {
                        jsInterface.sharePresenter?.shareSystem(myProjectModel.title, myProjectModel)
                    } else {
                        jsInterface.sharePresenter?.shareToPlatform(shareType, myProjectModel)
                    }
                }
            })
    }
}
