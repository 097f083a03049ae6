package com.valdario.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.valdario.LiveWallpaperApplication;
import com.valdario.R;
import com.valdario.helpers.Utils;

import java.util.Random;

public class SoundDialogPreference extends DialogPreference
{
	// UI controls
	RadioButton rbSound1, rbSound2, rbSound3, rbSound[];
	RadioGroup rgSoundSelection;

	// get a reference to the relevant shared preferences
	SharedPreferences prefs;
	Context context;

	// sound
	MediaPlayer mediaPlayer;
	String selectedSound;
	int selectedSoundResId;
	float volume;
	int rbSoundId_1 = 0, rbSoundId_2 = 0, rbSoundId_3 = 0;

	InterstitialAd interstitialAd;
	View currentSelectedSoundItem;

	public SoundDialogPreference(Context oContext, AttributeSet attrs)
	{
		super(oContext, attrs);
		prefs = getSharedPreferences();
		context = oContext;
		initInterstitial();
	}

	private void initInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();

		InterstitialAd.load(context,context.getString(R.string.admob_interstital), adRequest,
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(InterstitialAd ad) {
						interstitialAd = ad;
						interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
							@Override
							public void onAdDismissedFullScreenContent() {
								// Plays the sound whose click triggered the ad, then loads a fresh
								// ad for later clicks.
								trySound(currentSelectedSoundItem);
								initInterstitial();
							}

							@Override
							public void onAdFailedToShowFullScreenContent(AdError adError) {
								// The ad is spent: the click plays its sound at once.
								interstitialAd = null;
								trySound(currentSelectedSoundItem);
							}

							@Override
							public void onAdShowedFullScreenContent() {
								// A shown interstitial cannot be shown again; clearing it keeps
								// clicks on the direct-play path until the reload in the dismiss
								// callback succeeds.
								interstitialAd = null;
								if (mediaPlayer != null && mediaPlayer.isPlaying() )
									mediaPlayer.stop();
							}
						});
					}

					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						// With no ad loaded, every click plays the sound directly.
						interstitialAd = null;
					}
				});
	}


    @Override
	protected void onBindDialogView(View view)
	{
	    // restore the saved preferences
	    prefs = getSharedPreferences();
	    volume = prefs.getFloat("volume", 1.0f);
	    selectedSound = prefs.getString("optionSound", context.getString(R.string.firstSound));
	    // Fallback when the saved sound matches no button; updateSelectedSoundResId leaves this
	    // value unchanged in that case.
	    selectedSoundResId = R.raw.sound_1;


	    // set a pointer to the sound selection radio group
	    rgSoundSelection = view.findViewById(R.id.radio_sound_selection);

		View.OnClickListener soundClickListener = new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the interstitial only when the configured frequency beats a random roll in
				// 0..99, so a frequency of 0 never shows it and 100 or more shows it whenever one
				// is loaded. The cast requires the dialog's context to be an Activity.
				if (getContext().getResources().getInteger(R.integer.chooseSoundFrequency)  > new Random().nextInt(100) && interstitialAd != null ) {
					// Remembered so the sound can be played once the ad is dismissed, because the
					// click itself does not play it on this path.
					currentSelectedSoundItem = v;
					interstitialAd.show((Activity)context);


				} else trySound(v);
			}
		};


		// sound selection - dynamically create radio buttons based on loaded mapOfSounds
		int radioButtonCount =  LiveWallpaperApplication.mapOfSounds.size();

		// One button per entry in the shared sound map; tags are "sound_1".."sound_N", so the map
		// keys must use the same names for lookups to succeed.
		this.rbSound = new RadioButton[radioButtonCount];
		for (int index = 0; index < radioButtonCount; index++)
		{
			// create a new radio button for the current sound and populate its attributes
			this.rbSound[index] = new RadioButton(context);
			this.rbSound[index].setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			this.rbSound[index].setText(this.context.getString(R.string.Sound) + " " + (index + 1));
			this.rbSound[index].setTag("sound_" + (index + 1));
			this.rbSound[index].setOnClickListener(soundClickListener);
			this.rgSoundSelection.addView(this.rbSound[index]);
			// add left margin
			RadioGroup.LayoutParams params = (RadioGroup.LayoutParams) this.rbSound[index]
					.getLayoutParams();
			// The layout params exist only after addView, so the margin must be set after the
			// button is added.
			params.leftMargin =   Utils.dipToPixels(this.getContext(), 20);
		}

		//refresh the check state according to the saved sound
		updateCheckedButton();
		updateSelectedSoundResId();

	    super.onBindDialogView(view);
	}

	void updateCheckedButton()
	{
		rgSoundSelection.clearCheck();
		int index = 0;

		for (; index < rbSound.length; index++)
		{
			// Case-insensitive match of the saved value against the button tags; if nothing
			// matches, no button stays checked.
			if (selectedSound.equalsIgnoreCase((String)rbSound[index].getTag()))
			{
				break;
			}
		}

		// no button matches the selected sound
		if (index >= rbSound.length)
		{
			return;
		}

		rbSound[index].setChecked(true);

	}

	void updateSelectedSoundResId()
	{
		int index = 0;
		for (; index < rbSound.length; index++)
		{
			if (selectedSound.equalsIgnoreCase((String)rbSound[index].getTag()))
			{
				break;
			}
		}

		// no button matches the selected sound
		if (index >= rbSound.length)
		{
			return;
		}

		rbSound[index].setChecked(true);
		// Throws when the tag is missing from the sound map, because unboxing a null Integer
		// fails.
		selectedSoundResId =  LiveWallpaperApplication.mapOfSounds.get((String)rbSound[index].getTag());
	}

	/**
	 * sound item click: select and play the sound
	 */
	public void trySound(View v)
	{

		selectedSound = (String)((RadioButton)v).getTag();
		updateSelectedSoundResId();
		// Releases the previous player first so that quick clicks never overlap two sounds or leak
		// players.
		releaseMediaPlayer();
		startMediaPlayer();

	}

	/**
	 * user closed the dialog
	 */
	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		super.onDialogClosed(positiveResult);

		// set the new value
		callChangeListener(selectedSound);
		// The change listener is notified even on cancel, but the value is stored only when the
		// dialog is confirmed.
		if (positiveResult)
		{

			// store the new settings in the preferences
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("optionSound", selectedSound);
			editor.commit();

		}

		// release the media player
		releaseMediaPlayer();

	}

	/**
	 * play the sound
	 */
	void startMediaPlayer()
	{
		// create returns null when the resource cannot be prepared, and the next calls would then
		// throw.
		mediaPlayer = MediaPlayer.create(context, selectedSoundResId);
		mediaPlayer.setVolume(volume, volume);
		mediaPlayer.setLooping(false);
		mediaPlayer.start();
	}

	/**
	 * release the media player
	 */
	void releaseMediaPlayer()
	{
		if (mediaPlayer != null)
		{
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
