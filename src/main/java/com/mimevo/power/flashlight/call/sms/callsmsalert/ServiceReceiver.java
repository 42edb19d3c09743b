package com.mimevo.power.flashlight.call.sms.callsmsalert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class ServiceReceiver extends BroadcastReceiver {

	public static String str;
	private SharedPreferences prefs;
	private static PhoneStateListener listener;

	
	public void onReceive(final Context context, Intent intent) {
		TelephonyManager telephony = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// Only the first broadcast registers the listener, which fires right away with the current
		// state and then hears every later change itself.
		if (listener != null)
			return;
		telephony.listen(listener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				
				prefs = context.getSharedPreferences("com.example.flashalertoncallsms",
						Context.MODE_PRIVATE);
				
				str = incomingNumber;
				super.onCallStateChanged(state, incomingNumber);
				switch (state) {
				// Idle and off-hook both clear Ringing, which makes the AudioPlay loop call
				// stopFlashing on its next run.
				case TelephonyManager.CALL_STATE_IDLE:
					prefs.edit().putBoolean("Ringing", false).commit();
					break;

				case TelephonyManager.CALL_STATE_RINGING:
					
					prefs = context.getSharedPreferences("com.example.flashalertoncallsms",
							Context.MODE_PRIVATE);
					// Only the call option is checked here; when it is off, Ringing is left
					// unchanged and no flashing starts.
					Boolean call = prefs.getBoolean("chk_box_call", true);

					if (call) {
					prefs.edit().putBoolean("Ringing", true).commit();
					// The application context is passed because AudioPlay keeps static state
					// beyond the life of this receiver.
					AudioPlay.startFlashing(context.getApplicationContext());
					}
					break;

				case TelephonyManager.CALL_STATE_OFFHOOK:
					prefs.edit().putBoolean("Ringing", false).commit();
					break;

				default:
					break;
				}

			}
		}, PhoneStateListener.LISTEN_CALL_STATE);
		
	}

}
