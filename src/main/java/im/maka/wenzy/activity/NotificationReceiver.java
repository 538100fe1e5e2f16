/*
 * Broadcast receiver whose onReceive is empty, so any broadcast delivered to it has no effect.
 */
package im.maka.wenzy.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
