/*
 * Settings screen for the edge lighting effect: each control starts from the SharedPreferences
 * file named by Myapp.packageId and writes every change straight back, so there is no save step on
 * exit. onCreate wires four effect sliders, two notch-size sliders, a notch switch, an image
 * toggle for the notch panel and four color swatches whose picker dialogs store colors under
 * "color.1" to "color.4". The switch and the image toggle both write "enablenotch", but only the
 * image toggle also writes "ntc" through MyUtils, and "ntc" sets the panel's starting visibility.
 * Back navigation finishes any running MainActivity and starts a new one.
 */
package com.talnevio.edgeborderlightingwaves;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

public class SettingActivity extends Activity
{

	/**
	 * Each bind call below reassigns these, so after onCreate they hold the last bar bound; the
	 * listeners never read them.
	 */
	SeekBar notchSizeBar, effectSeekBar;
	SwitchCompat notchSwitch;
	SharedPreferences prefs,sharedPreferences;
	RelativeLayout notchSettingLayout;
	boolean notchEnabled;
	/**
	 * Static, and set to the instance in onCreate; it keeps pointing at that instance until
	 * another onCreate replaces it.
	 */
	public static Activity currentActivity;
	int colorValue0,colorValue1,colorValue2,colorValue3;
	GradientDrawable colorBackground0, colorBackground1, colorBackground2, colorBackground3;
	TextView colorText0,colorText1,colorText2,colorText3;
	ImageView backy,notchToggle;
	/**
	 * Starts from the "ntc" flag in MyUtils.pref and decides both the toggle image and whether the
	 * notch panel is shown.
	 */
	private boolean notchToggleOn;
	/**
	 * Scratch values that bindNotchSeekBar's switch fills for the bar being bound and reads right
	 * after.
	 */
	int defaultProgress;
	SeekBar seekBar;
	/**
	 * Starting color of every picker dialog; all four swatches share it, so it holds the last
	 * color picked on any swatch, or yellow before the first pick.
	 */
	int pickedColor = Color.YELLOW;

	/**
	 * Gives the bar at id its stored value under key, or a per-bar default (speed 10, thickness
	 * 20, both curves 70), then saves every later change. setProgress runs before the listener is
	 * attached, so restoring the value does not write it back; an id outside the switch keeps its
	 * layout progress but is still saved on change.
	 */
	private void bindEffectSeekBar(int id, final String key){

		effectSeekBar = findViewById(id);
		switch (id)
		{
			case R.id.animation_Speed:
				effectSeekBar.setProgress(prefs.getInt(key, 10));
				break;

			case R.id.ThicknessSize:
				effectSeekBar.setProgress(prefs.getInt(key, 20));
				break;

			case R.id.Curve_Bottom:
				effectSeekBar.setProgress(prefs.getInt(key, 70));
				break;

			case R.id.Curve_Top:
				effectSeekBar.setProgress(prefs.getInt(key, 70));
				break;
		}
		effectSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Fires for user drags and programmatic changes alike; each call replaces the
				// stored value, and apply() queues the write without blocking the UI thread.
				prefs.edit().putInt(key, progress).apply();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}
		});
	}

	/**
	 * Same restore-then-save pattern for the notch sliders, with height defaulting to 50 and width
	 * to 100. The switch must fill seekBar, sharedPreferences and defaultProgress before they are
	 * read for setProgress.
	 */
	private void bindNotchSeekBar(int id, final String key)
	{

		notchSizeBar = findViewById(id);
		switch (id)
		{
			case R.id.seekBarNotchHeight:
				seekBar = notchSizeBar;
				sharedPreferences = prefs;
				defaultProgress = 50;
				break;
			case R.id.seekBarNotchWidth:
				seekBar = notchSizeBar;
				sharedPreferences = prefs;
				defaultProgress = 100;
				break;
		}

		seekBar.setProgress(sharedPreferences.getInt(key, defaultProgress));

		notchSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				prefs.edit().putInt(key, progress).apply();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}
		});

	}

	/**
	 * Finishes the MainActivity held in its static instance field, if there is one, then starts a
	 * new MainActivity and closes this screen.
	 */
	private void openMainActivity(){

		if (MainActivity.instance != null) {
			MainActivity.instance.finish();
		}

		startActivity(new Intent(SettingActivity.this, MainActivity.class));
		finish();
	}

	@Override
	public void onBackPressed()
	{
		// super.onBackPressed() already finishes this activity; openMainActivity then starts the
		// main screen and calls finish() again.
		super.onBackPressed();
		openMainActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// Hides the status bar for this window.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		currentActivity = this;
		backy = findViewById(R.id.backy);
		notchToggle = findViewById(R.id.notchswitch);

		backy.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				onBackPressed();
			}
		});

		// Sizes the notch toggle against a 1080x1920 reference: on a 720x1280 screen it gets
		// 720*160/1080 = 106 by 1280*90/1920 = 60 pixels. Multiplying before dividing leaves
		// integer truncation to the last step.
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				getResources().getDisplayMetrics().widthPixels * 160 / 1080,
				getResources().getDisplayMetrics().heightPixels * 90 / 1920
		);
		notchToggle.setLayoutParams(params);

		// All preferences on this screen except "ntc" go through this file, so it must be set
		// before the swatch and slider setup below.
		prefs = getSharedPreferences(Myapp.packageId, Context.MODE_PRIVATE);

		notchSwitch = findViewById(R.id.switchNotch);
		notchSettingLayout = findViewById(R.id.notchsetting_layout);

		// Each swatch gets its own GradientDrawable, which lets the picked listeners cast its
		// background back and recolor it in place.
		colorBackground0 = new GradientDrawable();
		colorBackground1 = new GradientDrawable();
		colorBackground2 = new GradientDrawable();
		colorBackground3 = new GradientDrawable();

		colorText0 =findViewById(R.id.txt_color);
		// Stored values are ARGB ints; these fully opaque fallbacks apply until a color is picked.
		colorValue0 = prefs.getInt("color.1", Color.argb(255, 236, 243, 27));
		colorBackground0.setColor(colorValue0);
		colorText0.setBackground(colorBackground0);

		colorText1 =findViewById(R.id.txt_color1);
		colorValue1 = prefs.getInt("color.2", Color.argb(255, 42, 146, 65));
		colorBackground1.setColor(colorValue1);
		colorText1.setBackground(colorBackground1);

		colorText2 = findViewById(R.id.txt_color2);
		colorValue2 = prefs.getInt("color.3", Color.argb(255, 180, 6, 183));
		colorBackground2.setColor(colorValue2);
		colorText2.setBackground(colorBackground2);

		colorText3 =findViewById(R.id.txt_color3);
		colorValue3 = prefs.getInt("color.4", Color.argb(255, 38, 36, 122));
		colorBackground3.setColor(colorValue3);
		colorText3.setBackground(colorBackground3);



		bindEffectSeekBar(R.id.animation_Speed, "animationspeed");
		bindEffectSeekBar(R.id.ThicknessSize, "thiknesssize");
		bindEffectSeekBar(R.id.Curve_Bottom, "curvebottom");
		bindEffectSeekBar(R.id.Curve_Top, "curvetop");

		// Width is bound before height; each call overwrites notchSizeBar and the scratch fields.
		bindNotchSeekBar(R.id.seekBarNotchWidth, "notchwidth");
		bindNotchSeekBar(R.id.seekBarNotchHeight, "notchheight");

		// The switch starts from "enablenotch", while the image toggle and panel below start from
		// the separate "ntc" flag.
		notchEnabled = prefs.getBoolean("enablenotch", false);
		// Checking the switch before its listener is attached keeps startup from rewriting
		// "enablenotch" or changing the panel.
		notchSwitch.setChecked(notchEnabled);

		notchSwitch.setOnCheckedChangeListener(new NotchCheckedListener(this));

		// MyUtils is constructed here, before its static pref and editor are used below.
		new MyUtils(SettingActivity.this);
		notchToggleOn = MyUtils.pref.getBoolean("ntc", false);

		int imageId = notchToggleOn ? R.drawable.presed : R.drawable.unpresed;
		int visibility = notchToggleOn ? View.VISIBLE : View.GONE;

		notchSettingLayout.setVisibility(visibility);
		notchToggle.setImageResource(imageId);

		notchToggle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{

				// Flips notchToggleOn, then stores it under "enablenotch" and "ntc" and shows the matching
				// image and panel.
				notchToggleOn = !notchToggleOn;

				if (notchToggleOn)
				{
					notchToggle.setImageResource(R.drawable.presed);
					prefs.edit().putBoolean("enablenotch", notchToggleOn).apply();
					notchSettingLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					notchToggle.setImageResource(R.drawable.unpresed);
					prefs.edit().putBoolean("enablenotch", notchToggleOn).apply();
					notchSettingLayout.setVisibility(View.GONE);
				}

				// commit() writes "ntc" synchronously, unlike the apply() used for "enablenotch".
				MyUtils.editor.putBoolean("ntc", notchToggleOn);
				MyUtils.editor.commit();
			}
		});

		colorText0.setOnClickListener(new ColorSwatch1ClickListener(this));
		colorText1.setOnClickListener(new ColorSwatch2ClickListener(this));
		colorText2.setOnClickListener(new ColorSwatch3ClickListener(this));
		colorText3.setOnClickListener(new ColorSwatch4ClickListener(this));
	}

	/**
	 * Only calls the default; preferences are loaded in onCreate and not again here.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
	}


	/**
	 * Handles the SwitchCompat: stores the new state under "enablenotch" and shows or hides the
	 * notch panel. It leaves "ntc" and the toggle image unchanged and uses the outer activity's
	 * fields, not its stored activity.
	 */
	class NotchCheckedListener implements CompoundButton.OnCheckedChangeListener
	{
		final SettingActivity activity;

		NotchCheckedListener(SettingActivity settingActivity) {
			activity = settingActivity;
		}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
	{
		notchEnabled = isChecked;

		if(notchEnabled) {

			prefs.edit().putBoolean("enablenotch", notchEnabled).apply();
			notchSettingLayout.setVisibility(View.VISIBLE);

		} else {

			prefs.edit().putBoolean("enablenotch", notchEnabled).apply();
			notchSettingLayout.setVisibility(View.GONE);

		}
	}
}

	/**
	 * Opens a presets-only picker (no custom colors, no alpha slider, shades shown) seeded with
	 * pickedColor; the nested listener recolors the first swatch and stores the choice under
	 * "color.1".
	 */
	class ColorSwatch1ClickListener implements View.OnClickListener
	{

		final SettingActivity activity;

		ColorSwatch1ClickListener(SettingActivity settingActivity) {
			activity = settingActivity;
		}

		public void onClick(View v) {

			ColorPickerDialog dialog = ColorPickerDialog.newBuilder()
					.setDialogType(ColorPickerDialog.TYPE_PRESETS)
					.setDialogTitle(0)
					.setAllowPresets(true)
					.setAllowCustom(false)
					.setShowAlphaSlider(false)
					.setShowColorShades(true)
					.setColor(pickedColor)
					.create();

			dialog.setColorPickerDialogListener(new ColorSwatch1PickedListener(this));
			// All four swatch dialogs use the tag "default_color" on the activity's fragment
			// manager.
			dialog.show(activity.getFragmentManager(), "default_color");
		}

		class ColorSwatch1PickedListener implements
				ColorPickerDialogListener {

			final ColorSwatch1ClickListener parent;

			ColorSwatch1PickedListener(ColorSwatch1ClickListener l) {
				parent = l;
			}

			@Override
			public void onColorSelected(int res, int color) {

				// Updating pickedColor first makes the next dialog on any swatch open at this
				// color.
				parent.activity.pickedColor = color;
				((GradientDrawable)parent.activity.colorText0.getBackground()).setColor(parent.activity.pickedColor);
				prefs.edit().putInt("color.1", parent.activity.pickedColor).apply();
			}

			/**
			 * Closing the dialog without a pick leaves the swatch and the stored color as they
			 * were.
			 */
			@Override
			public void onDialogDismissed(int dialog_id) {

			}
		}
	}

	class ColorSwatch2ClickListener implements View.OnClickListener
	{

		final SettingActivity activity;

		ColorSwatch2ClickListener(SettingActivity settingActivity) {
			activity = settingActivity;
		}

		public void onClick(View v) {

			ColorPickerDialog dialog = ColorPickerDialog.newBuilder()
					.setDialogType(ColorPickerDialog.TYPE_PRESETS)
					.setDialogTitle(0)
					.setAllowPresets(true)
					.setAllowCustom(false)
					.setShowAlphaSlider(false)
					.setShowColorShades(true)
					.setColor(pickedColor)
					.create();

			dialog.setColorPickerDialogListener(new ColorSwatch2PickedListener(this));
			dialog.show(activity.getFragmentManager(), "default_color");
		}

		class ColorSwatch2PickedListener implements
				ColorPickerDialogListener {

			final ColorSwatch2ClickListener parent;

			ColorSwatch2PickedListener(ColorSwatch2ClickListener l) {
				parent = l;
			}

			@Override
			public void onColorSelected(int res, int color) {

				parent.activity.pickedColor = color;
				((GradientDrawable)parent.activity.colorText1.getBackground()).setColor(parent.activity.pickedColor);
				// Stored under "color.2", the key onCreate reads for colorText1.
				prefs.edit().putInt("color.2", parent.activity.pickedColor).apply();
			}

			@Override
			public void onDialogDismissed(int dialog_id) {

			}
		}
	}

	class ColorSwatch3ClickListener implements View.OnClickListener
	{

		final SettingActivity activity;

		ColorSwatch3ClickListener(SettingActivity settingActivity) {
			activity = settingActivity;
		}

		public void onClick(View v) {

			ColorPickerDialog dialog = ColorPickerDialog.newBuilder()
					.setDialogType(ColorPickerDialog.TYPE_PRESETS)
					.setDialogTitle(0)
					.setAllowPresets(true)
					.setAllowCustom(false)
					.setShowAlphaSlider(false)
					.setShowColorShades(true)
					.setColor(pickedColor)
					.create();

			dialog.setColorPickerDialogListener(new ColorSwatch3PickedListener(this));
			dialog.show(activity.getFragmentManager(), "default_color");
		}

		class ColorSwatch3PickedListener implements
				ColorPickerDialogListener {

			final ColorSwatch3ClickListener parent;

			ColorSwatch3PickedListener(ColorSwatch3ClickListener l) {
				parent = l;
			}

			@Override
			public void onColorSelected(int res, int color) {

				parent.activity.pickedColor = color;
				((GradientDrawable)parent.activity.colorText2.getBackground()).setColor(parent.activity.pickedColor);
				// Stored under "color.3", the key onCreate reads for colorText2.
				prefs.edit().putInt("color.3", parent.activity.pickedColor).apply();
			}

			@Override
			public void onDialogDismissed(int dialog_id) {

			}
		}
	}

	class ColorSwatch4ClickListener implements View.OnClickListener
	{

		final SettingActivity activity;

		ColorSwatch4ClickListener(SettingActivity settingActivity) {
			activity = settingActivity;
		}

		public void onClick(View v) {

			ColorPickerDialog dialog = ColorPickerDialog.newBuilder()
					.setDialogType(ColorPickerDialog.TYPE_PRESETS)
					.setDialogTitle(0)
					.setAllowPresets(true)
					.setAllowCustom(false)
					.setShowAlphaSlider(false)
					.setShowColorShades(true)
					.setColor(pickedColor)
					.create();

			dialog.setColorPickerDialogListener(new ColorSwatch4PickedListener(this));
			dialog.show(activity.getFragmentManager(), "default_color");
		}

		class ColorSwatch4PickedListener implements
				ColorPickerDialogListener {

			final ColorSwatch4ClickListener parent;

			ColorSwatch4PickedListener(ColorSwatch4ClickListener l) {
				parent = l;
			}

			@Override
			public void onColorSelected(int res, int color) {

				parent.activity.pickedColor = color;
				((GradientDrawable)parent.activity.colorText3.getBackground()).setColor(parent.activity.pickedColor);
				// Stored under "color.4", the key onCreate reads for colorText3.
				prefs.edit().putInt("color.4", parent.activity.pickedColor).apply();
			}

			@Override
			public void onDialogDismissed(int dialog_id) {

			}
		}
	}
	
}
