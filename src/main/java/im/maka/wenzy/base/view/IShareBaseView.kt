package im.maka.wenzy.base.view

import android.content.DialogInterface

/**
 * What a share shows: a progress dialog while it is prepared, then its outcome.
 */
interface IShareBaseView {
    fun hideDialog()
    fun showDialog(cancelListener: DialogInterface.OnCancelListener?)
    fun onShareSuccess()
    fun onShareFail(msg: String?)
}
