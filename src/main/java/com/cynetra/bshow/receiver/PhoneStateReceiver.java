/*
 * Turns phone call broadcasts into handler messages: 4001 carries the dialled number of an
 * outgoing call. 4002, 4003 and 4004 carry the incoming number when it rings, is answered or goes
 * idle. The static isRinging flag links those broadcasts, so 4003 and 4004 are sent only for a
 * call that rang first. If handler is null, the flags and number are still updated but nothing is
 * sent.
 */
package com.cynetra.bshow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PhoneStateReceiver extends BroadcastReceiver
{
	public static boolean isRinging = false;
	public static String incomingNumber = null;
	public static Handler handler = null;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL"))
		{
			// An outgoing call clears the ringing flag, so the later OFFHOOK and IDLE broadcasts
			// of that call send no incoming-call messages.
			isRinging = false;
			String number = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
			Log.e("PhoneStateReceiver", "[onReceive OutGoingCall] call OUT : " + number);
			
			if (handler != null) {
				Message msg = handler.obtainMessage();
				msg.what = 4001;
				msg.obj = number;
				handler.sendMessage(msg);
			}
		}
		else
		{
			switch (manager.getCallState())
			{
			case (TelephonyManager.CALL_STATE_RINGING) :
				isRinging = true;
				incomingNumber = intent.getStringExtra("incoming_number");
				Log.e("PhoneStateReceiver", "[onReceive InComingCall] RINGING : " + incomingNumber);
				
				if (handler != null) {
					Message msg = handler.obtainMessage();
					msg.what = 4002;
					msg.obj = incomingNumber;
					handler.sendMessage(msg);
				}
				
				break;
				
			case (TelephonyManager.CALL_STATE_OFFHOOK) :
				// isRinging stays true after the answer, so the IDLE broadcast at hang-up still
				// sends 4004 and then clears it.
				if (isRinging)
				{
					Log.e("PhoneStateReceiver", "[onReceive InComingCall] ACCEPT : " + incomingNumber);
					
					if (handler != null) {
						Message msg = handler.obtainMessage();
						msg.what = 4003;
						msg.obj = incomingNumber;
						handler.sendMessage(msg);
					}
				}
				
				break;
				
			case (TelephonyManager.CALL_STATE_IDLE) :
				if (isRinging)
				{
					isRinging = false;
					Log.i("PhoneStateReceiver", "[onReceive InComingCall] IDLE : " + incomingNumber);
					if (handler != null) {
						Message msg = handler.obtainMessage();
						msg.what = 4004;
						msg.obj = incomingNumber;
						handler.sendMessage(msg);
					}
				}
				break;
			}
		}
	}
}
