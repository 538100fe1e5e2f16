/*
 * Builds a new MakaLogBase on each call from the app context, the user repository and Build, so a
 * login change shows in the next event. The device id and the Build fields fall back to "" when
 * null.
 */
package com.common.base

import android.annotation.SuppressLint
import android.os.Build
import android.provider.Settings
import com.common.base.utils.ChannelUtils
import com.maka.user.data.user.DefaultUserRepo
import im.maka.wenzy.base.MakaApplicationLike
import im.maka.wenzy.base.utils.system.AppInfoUtils

/**
 * The base info of every event: device, app version, channel and logged-in user.
 */
object LogBaseProvider {

    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getLogBase(): MakaLogBase {
        val context = MakaApplicationLike.getAppContext()
        val user = DefaultUserRepo.getInstance()
        // ANDROID_ID can be null, hence the fallback; it also serves as the distinct id of a user
        // with no uid.
        val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        return MakaLogBase(
            uid = user.loginUid,
            distinct_id = user.loginUid.ifEmpty { deviceId },
            is_login = user.isLogin.toString(),
            platform = "Android",
            app_version = AppInfoUtils.getVersionName(context),
            channel_id = ChannelUtils.getChannel(context),
            device_id = deviceId,
            manufacturer = Build.MANUFACTURER ?: "",
            model = Build.MODEL ?: "",
            os = Build.BRAND ?: "",
            os_version = Build.VERSION.RELEASE ?: ""
        )
    }
}
