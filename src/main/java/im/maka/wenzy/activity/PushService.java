/*
 * Subclass of JPush's JCommonService that adds nothing, so all its behavior comes from the library
 * base class.
 */
package im.maka.wenzy.activity;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {

}
