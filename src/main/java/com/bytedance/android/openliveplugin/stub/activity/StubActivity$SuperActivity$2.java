/*
 * Reports a window focus change to the live room service when run, passing a token taken from the
 * hosting proxy activity and the canonical class name of the activity it wraps; nothing is sent
 * when either the service or the wrapped activity is absent.
 */
package com.bytedance.android.openliveplugin.stub.activity;

import com.bytedance.android.live.base.api.IOuterLiveRoomService;
import com.bytedance.android.live.base.api.JavaCallsUtils;
import com.bytedance.android.openliveplugin.LivePluginHelper;
import com.bytedance.pangle.activity.GenerateProxyActivity;

class StubActivity$SuperActivity$2 implements Runnable {
    final StubActivity.SuperActivity superActivity;

    StubActivity$SuperActivity$2(StubActivity.SuperActivity superActivity) {
        this.superActivity = superActivity;
    }

    @Override
    public void run() {
        IOuterLiveRoomService outerLiveRoomService = LivePluginHelper.getLiveRoomService();
        if (outerLiveRoomService != null) {
            GenerateProxyActivity proxyActivity = this.superActivity;
            // Without a wrapped activity there is no class name to report, so the call is skipped.
            if (proxyActivity.mTargetActivity != null) {
                try {
                    outerLiveRoomService.callExpandMethod("report_window_focus_change", JavaCallsUtils.getField(proxyActivity, "mToken"), this.superActivity.mTargetActivity.getClass().getCanonicalName());
                } catch (Throwable ignored) {
                    // Reporting is best-effort; failures are ignored.
                }
            }
        }
    }
}
