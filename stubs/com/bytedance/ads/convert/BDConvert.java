// Stand-in for ByteDance's AppConvert SDK (com.bytedance.ads.convert), not the real SDK; written in
// Java so that AttributionModule's BDConvert.INSTANCE and config setters resolve. It sends nothing.
package com.bytedance.ads.convert;

import android.app.Application;
import android.content.Context;

import com.bytedance.ads.convert.config.BDConvertConfig;

public final class BDConvert {
    public static final BDConvert INSTANCE = new BDConvert();
    private BDConvertConfig config;

    public void init(Application application, BDConvertConfig config) { this.config = config; }

    public void sendLaunchEvent(Context context) {
        if (config == null) throw new IllegalStateException("BDConvert is not initialised");
    }
}
