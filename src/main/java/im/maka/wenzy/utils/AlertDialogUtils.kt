/*
 * Builds and shows the dialog in one chain and keeps no reference to it. ifEmpty swaps only an
 * empty label for the default, so "" gets 取消 or 确定, while any other text, even a single space, is
 * shown as given.
 */
package im.maka.wenzy.utils

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity

object AlertDialogUtils {

    /**
     * Shows a two-button dialog; an empty button text stands for 取消 or 确定.
     */
    fun showDialog(
        activity: FragmentActivity,
        title: String,
        message: String,
        negText: String,
        posText: String,
        negListener: DialogInterface.OnClickListener,
        posListener: DialogInterface.OnClickListener
    ) {
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setNegativeButton(negText.ifEmpty { "取消" }, negListener)
            .setPositiveButton(posText.ifEmpty { "确定" }, posListener)
            .show()
    }
}
