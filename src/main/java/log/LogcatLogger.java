/*
 * Forwards every line unchanged to android.util.Log at the caller's priority.
 */
package log;

import android.util.Log;

/**
 * Writes to logcat.
 */
public class LogcatLogger extends Logger {

    @Override
    public void println(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
