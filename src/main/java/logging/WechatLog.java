/*
 * Maps each ILog level onto the android.util.Log method of the same letter, passing tag and
 * message through. Nothing is filtered, buffered or reformatted.
 */
package logging;

import android.util.Log;

import com.tencent.mm.opensdk.utils.ILog;

/** Passes the WeChat SDK's log lines to the Android log. */
public final class WechatLog implements ILog {

    @Override
    public void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    @Override
    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
