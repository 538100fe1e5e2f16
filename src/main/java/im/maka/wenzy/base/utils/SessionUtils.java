package im.maka.wenzy.base.utils;

import android.webkit.CookieManager;

public class SessionUtils {

    /**
     * Ends the web session: the web views' cookies are removed.
     */
    public static void clearSession() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }
}
