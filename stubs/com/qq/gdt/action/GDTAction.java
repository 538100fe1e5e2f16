// Stand-in for Tencent's GDT action SDK (com.qq.gdt.action), not the real SDK. It sends nothing.
package com.qq.gdt.action;

import android.content.Context;

public final class GDTAction {
    private static String userActionSetId;

    public static void init(Context context, String userActionSetId, String appSecretKey) { GDTAction.userActionSetId = userActionSetId; }

    public static void start() {
        if (userActionSetId == null) throw new IllegalStateException("GDTAction is not initialised");
    }
}
