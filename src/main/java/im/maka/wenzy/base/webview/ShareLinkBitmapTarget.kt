/*
 * Adapts a Glide bitmap load to a single callback. A loaded bitmap is passed on and a failed load
 * passes null, so the callback hears about either outcome.
 */
package im.maka.wenzy.base.webview

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

class ShareLinkBitmapTarget(private val block: (bitmap: Bitmap?) -> Unit): SimpleTarget<Bitmap>() {

    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        block.invoke(null)
    }

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        block.invoke(resource)
    }
}
