/*
 * Robolectric tests of the call alert path. The settings screen sets the call option and interval,
 * then a ringing state is broadcast, and the tests inspect the camera held in AudioPlay's static
 * field. While ringing, the Ringing flag is set and each interval releases the camera and opens a
 * new one. Going off hook clears the flag and releases the last camera, leaving no task queued and
 * a single phone-state registration. With the call option off, no torch is opened.
 */
package com.mimevo.power.flashlight.call.sms.callsmsalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.SeekBar;
import com.mimevo.power.flashlight.call.sms.R;
import com.mimevo.power.flashlight.call.sms.SettingActivity;
import java.time.Duration;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ServiceReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences(
			"com.example.flashalertoncallsms", Context.MODE_PRIVATE);
	private final TelephonyManager telephony = app.getSystemService(TelephonyManager.class);

	@Before
	public void setUp() {
		// These static fields are not reset between tests, so each test clears them first.
		ReflectionHelpers.setStaticField(AudioPlay.class, "camera", null);
		ReflectionHelpers.setStaticField(ServiceReceiver.class, "listener", null);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
	}

	private static Camera torch() {
		return ReflectionHelpers.getStaticField(AudioPlay.class, "camera");
	}

	private static void idleFor(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	// Sets a 200 ms interval and the call option on the settings screen, then rings the phone.
	private void ring(boolean callOption) {
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		((CheckBox) settings.findViewById(R.id.checkBox1)).setChecked(callOption);
		((SeekBar) settings.findViewById(R.id.seekBar1)).setProgress(2);
		// Clicking the torch is what stores the interval: progress 2 gives 200 ms. Idling 200 ms
		// lets this test flash end before the phone rings.
		settings.findViewById(R.id.tourch).performClick();
		idleFor(200);

		// The shadow reports ringing; the broadcast reaches the receiver, and idle() runs the work
		// it posts.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void ringingFlashesEachIntervalUntilOffHook() {
		ring(true);
		assertTrue(prefs.getBoolean("Ringing", false));
		Camera first = torch();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, first.getParameters().getFlashMode());
		// After one 200 ms interval the first camera must be released and a different one opened
		// and previewing.
		idleFor(200);
		assertTrue(shadowOf(first).isReleased());
		assertNotSame(first, torch());
		assertTrue(shadowOf(torch()).isPreviewing());

		Camera last = torch();
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		assertFalse(prefs.getBoolean("Ringing", true));
		idleFor(200);
		assertTrue(shadowOf(last).isReleased());
		// ZERO here means nothing remains queued, so the flashing loop has stopped.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
		// The off-hook broadcast adds no second listener beside the one that heard the ringing.
		assertEquals(1, ((Map<?, ?>) ReflectionHelpers.getField(shadowOf(telephony),
				"phoneStateRegistrations")).size());
	}

	@Test
	public void ringingWithTheCallOptionOffNeverOpensTheTorch() {
		ring(false);
		// 1000 ms covers five 200 ms intervals, and none of them may open the torch.
		idleFor(1000);
		assertNull(torch());
	}
}
