// Stand-in for ByteDance's AppConvert SDK (com.bytedance.ads.convert), not the real SDK.
package com.bytedance.ads.convert.config;

public final class BDConvertConfig {
    private boolean autoSendLaunchEvent = true, playSessionEnable = true, enableOAID = true, enableIPFetch = true, enableLog = true;

    public void setAutoSendLaunchEvent(boolean value) { autoSendLaunchEvent = value; }
    public void setPlaySessionEnable(boolean value) { playSessionEnable = value; }
    public void setEnableOAID(boolean value) { enableOAID = value; }
    public void setEnableIPFetch(boolean value) { enableIPFetch = value; }
    public void setEnableLog(boolean value) { enableLog = value; }
}
