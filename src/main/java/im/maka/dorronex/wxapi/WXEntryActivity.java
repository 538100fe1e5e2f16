/*
 * A trampoline activity: it passes its launch intent to the live WechatModule's API, with the
 * module as the event handler. It then finishes at once, whether or not a module was found.
 */
package im.maka.dorronex.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.dorronex.wechat.WechatModule;

import java.lang.ref.WeakReference;

/** WeChat starts this activity with its response; it hands the intent to the current WechatModule. */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeakReference<WechatModule> ref = WechatModule.current;
        WechatModule module = ref != null ? ref.get() : null;
        if (module != null && module.api != null) {
            module.api.handleIntent(getIntent(), module);
        }
        finish();
    }
}
