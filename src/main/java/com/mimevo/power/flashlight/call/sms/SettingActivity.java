/*
 * A settings screen that saves whether call and SMS flash alerts are on and lets the user test the
 * torch. Both checkboxes write their state straight to a private preferences file, under keys that
 * ServiceReceiver reads. The seek bar only sets the in-memory delay. The torch button lights the
 * flash for that delay and then saves it as "FlashIntensityTimer", which AudioPlay uses as its
 * repeat interval.
 */
package com.mimevo.power.flashlight.call.sms;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

public class SettingActivity extends Activity {

	CheckBox chk_box_call;
	CheckBox chk_box_sms;
	SeekBar inSeekBar;
	Button tourch;
	/**
	 * Stays 0 until the seek bar moves, so an early button press releases the camera at once and
	 * stores 0.
	 */
	private int delay=0;
	private SharedPreferences prefs;
	private Camera cam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Height and width are in pixels and are applied before setContentView inflates the
		// layout.
		params.height = 100;
		params.width = 100;
		getWindow().setAttributes(params);
		setContentView(R.layout.setting_lay);

		prefs = getSharedPreferences("com.example.flashalertoncallsms",
				Context.MODE_PRIVATE);
		chk_box_call = (CheckBox) findViewById(R.id.checkBox1);
		chk_box_sms = (CheckBox) findViewById(R.id.checkBox2);
		inSeekBar = (SeekBar) findViewById(R.id.seekBar1);

		tourch = (Button) findViewById(R.id.tourch);

		// Both default to true, so alerts stay on until a box is unchecked.
		Boolean call = prefs.getBoolean("chk_box_call", true);
		Boolean sms = prefs.getBoolean("chk_box_sms", true);
		tourch.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				FlashIntensity( delay);

			}
			

		});

		
		
		
		// Saved state is restored before the listeners are attached, so restoring it causes no
		// preference write.
		chk_box_call.setChecked(call);
		chk_box_sms.setChecked(sms);

		chk_box_call
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						prefs.edit().putBoolean("chk_box_call", isChecked)
								.commit();

					}
				});

		chk_box_sms
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						prefs.edit().putBoolean("chk_box_sms", isChecked)
								.commit();

					}
				});

		inSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Each step is 100 ms; progress 15 gives 1500 ms.
						delay=(progress*100);
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	
	
	
	// Turns the torch on for "de" milliseconds and stores that duration as the flash interval.
	private void FlashIntensity(int de) {

		
		try {
			if (!getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA)) {
				Log.e("err", "Device has no camera!");

				return;
			}

			cam = Camera.open();

			// Created on the UI thread, so the release runnable runs on that thread's looper.
			Handler h = new Handler();

			Runnable r = new Runnable() {
				public void run() {

					if (cam != null) {
						cam.stopPreview();
						cam.release();
						cam = null;
					}
				}
			};
			
			// Posted before the torch is set, so a camera that cannot light is still released.
			h.postDelayed(r, de);
			Parameters p = cam.getParameters();
			p.setFlashMode(Parameters.FLASH_MODE_TORCH);
			cam.setParameters(p);
			cam.startPreview();
			
		} catch (Exception e) {
		}
		// Reached after a swallowed camera exception, but skipped by the no-camera return above.
		prefs.edit().putInt("FlashIntensityTimer", de).commit();

	}

}
