package im.maka.wenzy.base.utils

import android.media.MediaScannerConnection
import android.os.Environment
import android.util.Base64
import androidx.fragment.app.FragmentActivity
import java.io.File
import java.io.IOException
import java.net.URLDecoder

object FileUtils {

    private val PICTURE_EXTENSIONS = setOf("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic")

    /**
     * Writes the data of a data: url ("data:[<mime>][;base64],<data>") to dir/fileName; null when
     * the url is no data: url or the file cannot be written.
     */
    fun saveDataUrlFile(dataUrl: String, fileName: String, dir: String): File? {
        val comma = dataUrl.indexOf(',')
        if (!dataUrl.startsWith("data:") || comma < 0) return null
        val data = dataUrl.substring(comma + 1)
        return try {
            val bytes = if (dataUrl.substring(0, comma).endsWith(";base64")) {
                Base64.decode(data, Base64.DEFAULT)
            } else {
                URLDecoder.decode(data, "utf-8").toByteArray()
            }
            File(dir, fileName).also {
                it.parentFile?.mkdirs()
                it.writeBytes(bytes)
            }
        } catch (e: IOException) {
            null
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    fun isPictureFile(path: String): Boolean =
        File(path).extension.lowercase() in PICTURE_EXTENSIONS

    /**
     * Copies the picture into the album (DCIM/MAKA) and has the media scanner index it; the block
     * gets the saved path, or null when it could not be saved.
     */
    fun saveImage(activity: FragmentActivity, path: String, block: (String?) -> Unit) {
        val album = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "MAKA")
        val target = File(album, File(path).name)
        if (copyFile(path, target.absolutePath)) {
            MediaScannerConnection.scanFile(activity, arrayOf(target.absolutePath), null, null)
            block(target.absolutePath)
        } else {
            block(null)
        }
    }

    fun copyFile(from: String, to: String): Boolean = try {
        File(to).parentFile?.mkdirs()
        File(from).copyTo(File(to), overwrite = true)
        true
    } catch (e: IOException) {
        false
    }
}
