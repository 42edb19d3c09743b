/*
 * Robolectric tests of the settings screen, each starting its own activity through start(). The
 * call and SMS boxes start ticked, and each click stores only its own key in the shared
 * preferences file, which a later activity reads back. With the camera feature reported, the torch
 * button puts the camera in torch mode and saves the seekbar progress times 100 ms. The camera is
 * then released once that interval has passed. Without the feature, no camera is opened and
 * nothing is saved; a camera that rejects its parameters is still released.
 */
package com.mimevo.power.flashlight.call.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	/**
	 * Same file name the activity is expected to write, so the tests can read what it saved.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences("com.example.flashalertoncallsms", Context.MODE_PRIVATE);

	private SettingActivity start() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	@Test
	public void optionsStartTickedAndEachBoxSavesItsOwnKey() {
		SettingActivity first = start();
		assertTrue(first.chk_box_call.isChecked());
		assertTrue(first.chk_box_sms.isChecked());

		first.chk_box_call.performClick();
		assertFalse(prefs.getBoolean("chk_box_call", true));
		// Clicking the call box must write only its own key, leaving the SMS key absent.
		assertFalse(prefs.contains("chk_box_sms"));
		first.chk_box_sms.performClick();
		assertFalse(prefs.getBoolean("chk_box_sms", true));

		// A fresh activity must restore both unticked states from the preferences, proving they
		// were persisted and not just held in the first instance.
		SettingActivity second = start();
		assertFalse(second.chk_box_call.isChecked());
		assertFalse(second.chk_box_sms.isChecked());
	}

	@Test
	public void torchLightsForTheSeekbarIntervalAndSavesIt() {
		// The activity is expected to open a camera only when this feature is reported; the test
		// without it checks the opposite.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		SettingActivity activity = start();
		activity.inSeekBar.setProgress(3);
		activity.tourch.performClick();

		// Reads the private field named cam, so renaming it in SettingActivity breaks this test.
		Camera cam = ReflectionHelpers.getField(activity, "cam");
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, cam.getParameters().getFlashMode());
		assertTrue(shadowOf(cam).isPreviewing());
		assertEquals(300, prefs.getInt("FlashIntensityTimer", -1));
		// Progress 3 gives 300 ms: after 299 ms the camera must still be held, and one more
		// millisecond must release it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299));
		assertFalse(shadowOf(cam).isReleased());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertTrue(shadowOf(cam).isReleased());
	}

	@Test
	public void torchWithoutCameraOpensAndSavesNothing() {
		// The camera feature is not set here, so the click must neither open a camera nor store an
		// interval.
		SettingActivity activity = start();
		activity.inSeekBar.setProgress(3);
		activity.tourch.performClick();

		assertNull(ReflectionHelpers.getField(activity, "cam"));
		assertFalse(prefs.contains("FlashIntensityTimer"));
	}

	// A camera that opens but refuses the torch, as on a device without one.
	@Implements(Camera.class)
	public static class NoTorchCamera extends ShadowCamera {
		/**
		 * Replaces Camera.setParameters so that any attempt to switch on torch mode throws.
		 */
		@Implementation
		protected void setParameters(Camera.Parameters parameters) {
			throw new RuntimeException("setParameters failed");
		}
	}

	@Test
	@Config(shadows = NoTorchCamera.class)
	public void torchThatCannotLightStillReleasesTheCamera() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		SettingActivity activity = start();
		activity.tourch.performClick();
		Camera cam = ReflectionHelpers.getField(activity, "cam");
		// idle() runs only tasks already due without moving the clock, so the release must follow
		// the failure at once rather than after an interval.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(cam).isReleased());
	}
}
