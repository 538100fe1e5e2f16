/*
 * Subclasses supply println. debug always writes at Log.DEBUG and reads AppLogger.logger into a
 * local once, so the null check and the call see the same logger.
 */
package log;

import android.util.Log;

import im.maka.wenzy.base.utils.AppLogger;

/**
 * A log destination. The static methods write through AppLogger.logger and drop the line while
 * none is installed.
 */
public abstract class Logger {

    public abstract void println(int priority, String tag, String message);

    public static void debug(String tag, String message) {
        Logger logger = AppLogger.logger;
        if (logger != null) {
            logger.println(Log.DEBUG, tag, message);
        }
    }
}
