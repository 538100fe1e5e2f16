// Stand-in for ByteDance's AppConvert SDK (com.bytedance.ads.convert), not the real SDK: the
// bridge activity the manifest declares disabled and AttributionModule enables after consent.
package com.bytedance.ads.convert;

import android.app.Activity;

public class BDBridgeActivity extends Activity {
}
