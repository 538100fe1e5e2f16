/*
 * Receives JPush callbacks. A custom message and an opened notification each clear the launcher
 * badge and report the same click event. That event's object and page ids are read from the shared
 * LogContext holder instance rather than from the message. Registration sends a broadcast with a
 * fixed action. Tag, alias, mobile-number and settings results go unchanged to the JPush base
 * class, and the remaining callbacks are empty.
 */
package im.maka.wenzy.activity;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.common.base.LogContext;
import com.common.base.LogReporter;
import com.common.base.MakaLogEventBean;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * JPush callback receiver. Only custom messages and opened notifications have effects: both call
 * ShortcutBadger.removeCount and report the same open-from-notification click event.
 */
public class PushMessageService extends JPushMessageReceiver {

	private static final String TAG = "PushMessageService";

	@Override
	public void onMessage(Context context, CustomMessage customMessage) {
		// The message content is never read: only the badge reset and the fixed click report
		// happen.
		ShortcutBadger.removeCount(context);
		MakaLogEventBean makaLogEventBean = new MakaLogEventBean();
		makaLogEventBean.setEvent_type("click");
		makaLogEventBean.setObject_type("open_app_from_noti");
		makaLogEventBean.setPage_type("open_app_from_noti");
		LogContext.Holder holder = LogContext.holder;
		// Object and page ids are whatever the LogContext holder instance returns for the keys
		// "object_type" and "page_type" at this moment, so they reflect context stored elsewhere,
		// not anything in this message.
		makaLogEventBean.setObject_id(holder.getInstance().get("object_type"));
		makaLogEventBean.setPage_id(holder.getInstance().get("page_type"));
		LogReporter.INSTANCE.report(makaLogEventBean);

	}

	@Override
	public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        // Same steps as onMessage. A change to the event fields has to be made in both methods to
        // keep the two reports identical.
        ShortcutBadger.removeCount(context);
		MakaLogEventBean makaLogEventBean = new MakaLogEventBean();
		makaLogEventBean.setEvent_type("click");
		makaLogEventBean.setObject_type("open_app_from_noti");
		makaLogEventBean.setPage_type("open_app_from_noti");
		LogContext.Holder holder = LogContext.holder;
		makaLogEventBean.setObject_id(holder.getInstance().get("object_type"));
		makaLogEventBean.setPage_id(holder.getInstance().get("page_type"));
		LogReporter.INSTANCE.report(makaLogEventBean);
	}

	@Override
	public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
	}

	@Override
	public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
	}

	@Override
	public void onRegister(Context context, String registrationId) {
		// Only the signal is broadcast: registrationId is not put into the intent, so listeners
		// for this action learn that registration happened but not the id.
		Intent intent = new Intent("com.jiguang.demo.register");
		context.sendBroadcast(intent);
	}

	@Override
	public void onConnected(Context context, boolean isConnected) {
	}

	@Override
	public void onCommandResult(Context context, CmdMessage cmdMessage) {
	}

	@Override
	public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
		// Each of these result callbacks only defers to the JPush base implementation.
		super.onTagOperatorResult(context, jPushMessage);
	}

	@Override
	public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
		super.onCheckTagOperatorResult(context, jPushMessage);
	}

	@Override
	public void onAliasOperatorResult(Context context,  JPushMessage jPushMessage) {
		super.onAliasOperatorResult(context, jPushMessage);
	}

	@Override
	public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
		super.onMobileNumberOperatorResult(context, jPushMessage);
	}

	@Override
	public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
		super.onNotificationSettingsCheck(context, isOn, source);
	}

	@Override
	public void onMultiActionClicked(Context context, Intent intent) {
		// This expects the intent to carry an extras Bundle. A missing action key gives null, and
		// the method returns at once.
		String nKey = intent.getExtras().getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");
		if (nKey == null) return;

		// The notification action keys are checked but trigger no action
		if (!nKey.equals( "my_extra1" ) && !nKey.equals( "my_extra2" )) {
			nKey.equals( "my_extra3" );
		}
	}
}
