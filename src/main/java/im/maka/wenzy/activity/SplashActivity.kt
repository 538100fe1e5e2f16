/*
 * Picks the first screen after an optional delay. A Runnable on the main handler routes by login
 * state and finishes the splash. onDestroy removes the Runnable, so a splash closed early never
 * navigates.
 */
package im.maka.wenzy.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.appcompat.app.AppCompatActivity

import com.common.base.router.internal.RouterManager
import com.maka.user.data.user.DefaultUserRepo

/**
 * The launcher: waits the "delay" extra (ms, none by default), then opens the main screen when a
 * user is logged in, else the login page.
 */
class SplashActivity : AppCompatActivity() {

    private val handler = Handler(Looper.getMainLooper())

    private val goOn = Runnable {
        // Login state is read when the delay ends, not at creation, so a logout during the wait is
        // seen.
        val path = if (DefaultUserRepo.getInstance().isLogin) "/activity/mainActivity" else "/login/loginActivity"
        RouterManager.getInstance().build(path).navigation(this)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handler.postDelayed(goOn, intent.getLongExtra("delay", 0L))
    }

    override fun onDestroy() {
        handler.removeCallbacks(goOn)
        super.onDestroy()
    }
}
