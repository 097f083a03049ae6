/*
 * Lets the user pick a playback volume in a dialog while a looping preview of the saved sound
 * plays. On bind, it reads the stored volume (0 to 1), maps it onto the seek bar and starts the
 * saved sound looping. Dragging the bar rescales the volume and applies it to the player. On
 * close, it reports the bar's ratio to the change listener, stores it only on a positive result,
 * and releases the player.
 */
package com.valdario.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.valdario.LiveWallpaperApplication;
import com.valdario.R;

public class VolumeDialogPreference extends DialogPreference {
	// UI controls
	SeekBar volumeSeekBar;
	Context context;

	// get a reference to the relevant shared preferences
	SharedPreferences prefs;

	// sound related
	private MediaPlayer mediaPlayer;
	float volume;

	public VolumeDialogPreference(Context oContext, AttributeSet attrs) {
		super(oContext, attrs);
		prefs = getSharedPreferences();
		context = oContext;
	}

	@Override
	protected void onBindDialogView(View view) {
		// restore the saved preferences
		prefs = getSharedPreferences();
		volume = prefs.getFloat("volume", 1.0f);

		// init the seek bar
		volumeSeekBar = view.findViewById(R.id.volumeSeekBar);
		// Progress is the volume times the bar's max, truncated; for example, 0.555 with a max of
		// 100 gives 55.
		volumeSeekBar.setProgress((int) (volume * volumeSeekBar.getMax()));
		volumeSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
												  int progress, boolean fromUser) {
						// The float cast keeps the fraction, so with a max of 100, progress 37
						// gives 0.37.
						volume = (float) progress / seekBar.getMax();
						if (mediaPlayer != null)
							mediaPlayer.setVolume(volume, volume);
					}
				});

		String selectedSound = prefs.getString("optionSound",
											   context.getString(R.string.firstSound));
		// This unboxes the map's value, so a saved name missing from the map yields null and fails
		// to unbox.
		int soundResId = LiveWallpaperApplication.mapOfSounds.get(selectedSound);
		mediaPlayer = MediaPlayer.create(context, soundResId);
		mediaPlayer.setVolume(volume, volume);
		mediaPlayer.setLooping(true);
		mediaPlayer.start();

		super.onBindDialogView(view);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		// set the new value

		float newVolume = (float) volumeSeekBar.getProgress()
				/ volumeSeekBar.getMax();
		// The listener is told on both positive and negative closes, before anything is saved.
		callChangeListener(newVolume);

		if (positiveResult) {
			// store the new value in preferences

			SharedPreferences.Editor editor = prefs.edit();
			editor.putFloat("volume", newVolume);
			editor.commit();

		}

		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			// Nulling the field keeps the progress listener from touching a released player.
			mediaPlayer = null;
		}
	}
}
