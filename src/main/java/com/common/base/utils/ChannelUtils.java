/*
 * Reads the channel from the current AppConstants config on each call, so a changed config shows
 * on the next call.
 */
package com.common.base.utils;

import android.content.Context;

import com.maka.core.constants.AppConstants;

public class ChannelUtils {

    /**
     * The distribution channel, a server setting shipped with the app ("channel").
     */
    public static String getChannel(Context context) {
        return AppConstants.config.get().channel;
    }
}
