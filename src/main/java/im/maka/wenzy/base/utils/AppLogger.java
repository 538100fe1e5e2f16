/*
 * A static holder with no methods; any code with access may replace the logger.
 */
package im.maka.wenzy.base.utils;

import log.Logger;

/**
 * The logger that log.Logger writes through; null until the app's setup installs one.
 */
public class AppLogger {

    public static Logger logger;
}
