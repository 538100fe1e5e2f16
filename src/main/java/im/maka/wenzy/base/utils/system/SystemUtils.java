package im.maka.wenzy.base.utils.system;

import android.content.pm.ApplicationInfo;

import im.maka.wenzy.base.MakaApplicationLike;

public class SystemUtils {

    /**
     * True for a debuggable build.
     */
    public static boolean isDebug() {
        return (MakaApplicationLike.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
