package com.mimevo.power.flashlight.call.sms.callsmsalert;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.Ringtone;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

public class AudioPlay {

	static Ringtone ringtone;
	static Uri notification;
	private static Handler mHandler = new Handler();
	public static boolean isplayingAudio = false;
	private static Camera camera;
	private static Parameters parameters;
	private static SharedPreferences prefs;

	// Re-opens the torch every FlashIntensityTimer milliseconds while "Ringing" is set.
	private static Runnable onEveryInterval = new Runnable() {
		public void run() {
			try {
				if (camera != null) {
					camera.release();
					camera = null;
				}
				// With no stored value this defaults to true, so the torch keeps cycling until a
				// call state writes false.
				Boolean Ringing = prefs.getBoolean("Ringing", true);
				if (Ringing.equals(true)) {
					lightTorch();
					// Re-posts only while Ringing is set, so the run that finds it false ends the loop.
					mHandler.postDelayed(onEveryInterval,
							(prefs.getInt("FlashIntensityTimer", 0)));
				} else {
					stopFlashing();
				}

			} catch (Exception e) {
			}
		}
	};

	public static void startFlashing(Context c) {

		prefs = c.getSharedPreferences("com.example.flashalertoncallsms",
				Context.MODE_PRIVATE);
		if (!c.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			Log.e("err", "Device has no camera!");

		} else {
			// A loop that is already running is removed first, so repeated ringing events leave one.
			mHandler.removeCallbacks(onEveryInterval);
			mHandler.post(onEveryInterval);
		}

	}

	private static void lightTorch() {

				try {
					camera = Camera.open();
					parameters = camera.getParameters();

					parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
					camera.setParameters(parameters);
					camera.startPreview();
				} catch (Exception e) {
				}

	}

	public static void stopFlashing() {

		// Queued runs are removed before the camera is closed so none can reopen it afterwards.
		mHandler.removeCallbacks(onEveryInterval);
		if (camera != null) {
			camera.stopPreview();
			camera.release();
		}

	}
}
