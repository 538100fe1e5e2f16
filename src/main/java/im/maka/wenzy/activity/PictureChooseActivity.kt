/*
 * Acts as a thin wrapper around an image selector library: it registers Glide as the selector's
 * image loader, opens a single-image picker with camera support, passes an OK result back
 * unchanged to its caller, and finishes on any result, so a cancel returns no data.
 */
package im.maka.wenzy.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.yuyh.library.imgsel.ISNav
import com.yuyh.library.imgsel.config.ISListConfig

import im.maka.wenzy.R

class PictureChooseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ISNav.getInstance().init { context, path, imageView ->
            Glide.with(context).load(path).into(imageView)
        }

        val config = ISListConfig.Builder()
            .multiSelect(false)
            .rememberSelected(false)
            .statusBarColor(Color.parseColor("#141414"))
            .backResId(R.mipmap.icon_new_back)
            .title("选择图片")
            .titleColor(Color.WHITE)
            .titleBgColor(Color.parseColor("#141414"))
            .needCrop(false)
            .needCamera(true)
            .maxNum(1)
            .build()
        // The request code 999 must match the check in onActivityResult.
        ISNav.getInstance().toListActivity(this, config, 999)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
         if (requestCode == 999 && resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data)
        }
        // Runs for every result, so this screen never stays open after the picker closes.
        finish()
    }
}
