package cn.selnorex.pedometer.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import cn.selnorex.pedometer.service.MyPushMsgService;

/**
 * Wakes MyPushMsgService when the phone rings, so an incoming call reaches the band even when no
 * screen of the app is open. The service's own call-state listener then sends the call, and the
 * missed call when the ringing ends unanswered.
 */
public class CallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())
				&& TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
			context.startService(new Intent(context, MyPushMsgService.class));
		}
	}
}
