/*
 * Shows a preference dialog that lists numbered backgrounds as rows of name, lock icon and radio
 * button, and stores the chosen one under the "optionBackground" key. The constructor starts
 * loading an interstitial ad and a rewarded ad. onBindDialogView then builds the rows. Unlocked
 * rows get a listener that saves the choice and then either shows the interstitial or closes the
 * dialog. Locked rows get one that offers a rewarded video or a locked notice. Lock flags live in
 * a separate preferences file keyed by BGD_PREFIX plus the 1-based index, and the two unlock
 * methods clear them. Each dismissal reports the selection through callChangeListener and tells
 * the hosting activity.
 */
package com.valdario.preferences;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.valdario.LiveWallpaperApplication;
import com.valdario.R;
import com.valdario.activity.HomeActivity;
import com.valdario.helpers.NativeAdSettings;

import java.util.Random;

public class PartSelectableList extends DialogPreference {
    SharedPreferences prefs;
    InterstitialAd interstitialAd;
    Context context;
    LayoutInflater mInflater;
    /**
     * Both alerts are built on first use and then reused; the isShowing check before show() keeps
     * repeated taps from stacking them.
     */
    AlertDialog lockBackgroundDialog;
    AlertDialog watchVideoToUnlockDialog;

    boolean isNativeAdAddedToList;

    IBackgroundsDialogChanges backgroundsDialogChangesListener;
    /**
     * Parallel arrays indexed 0 to TOTAL_NUM_OF_GIFS-1: index i holds the display name
     * "<optionBackground text> i+1" and the stored value "bg"+(i+1).
     */
    String[] bgNames;
    String[] bgValues;
    /**
     * These view arrays run parallel to bgValues; each row's index, kept as a string tag, links
     * the row to its radio button and lock icon.
     */
    LinearLayout[] rbBgRow;
    RadioButton[] rbBg;
    TextView[] tvBg;
    ImageView[] lock;
    View.OnClickListener bgOnClickListener;
    LinearLayout bgSelectionMain;
    RelativeLayout rlNativeItemRoot;
    /**
     * Current selection such as "bg3"; it is compared case-insensitively against bgValues to
     * decide which radio button is checked.
     */
    String selectedBg;

    private RewardedAd mRewardedAd;

    /**
     * Zero-based row index of the locked background whose video was last offered; it is read when
     * the reward arrives.
     */
    int clickedBackgroundID;

    String NATIVE_AD_PREFIX = "native_ad_preference_list_prefix_";

    /**
     * Implemented by the hosting activity to learn when the background dialog closes.
     */
    public static interface IBackgroundsDialogChanges {
        void onDialogDismissed();
    }

    public PartSelectableList(Context cntxt, AttributeSet attrs) {
        super(cntxt, attrs);
        prefs = getSharedPreferences();
        context = cntxt;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The context must be an Activity that implements IBackgroundsDialogChanges, or this cast
        // throws ClassCastException while the preference is being created.
        backgroundsDialogChangesListener = (IBackgroundsDialogChanges) (Activity) context;

        initRewardedAd();

        AdRequest adRequest = new AdRequest.Builder().build();
        // Once loaded, the ad's callbacks close the background dialog after the user dismisses the
        // interstitial, and they null the field as soon as the ad shows, so one loaded ad is shown
        // at most once. A failed load leaves the field null, and row taps then just close the
        // dialog.
        InterstitialAd.load(context, context.getString(R.string.admob_interstital), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // The dialog may already be gone, dismissed when the ad stopped
                                // the screen.
                                if (getDialog() != null) {
                                    getDialog().dismiss();
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                interstitialAd = null;
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                    }
                });
    }

    /**
     * Loads a single rewarded ad into mRewardedAd; the field is nulled on a failed load or after
     * the user dismisses the ad. Only the constructor calls this, so once the ad is used, locked
     * rows fall back to the locked notice.
     */
    private void initRewardedAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(context, "ca-app-pub-3940256099942544/5224354917",
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        mRewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                mRewardedAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                            }
                        });
                    }
                });
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        builder.setPositiveButton(null, null);
    }

    @Override
    protected void onBindDialogView(View v) {
        prefs = getSharedPreferences();

        // With TOTAL_NUM_OF_GIFS of 3 this gives the names "<label> 1" to "<label> 3" and the
        // values "bg1" to "bg3".
        bgNames = new String[LiveWallpaperApplication.TOTAL_NUM_OF_GIFS];
        bgValues = new String[LiveWallpaperApplication.TOTAL_NUM_OF_GIFS];
        String bgName = context.getResources().getString(R.string.optionBackground);
        for (int i = 0; i < bgNames.length; i++) {
            bgNames[i] = bgName + " " + (i + 1);
            bgValues[i] = "bg" + (i + 1);
        }

        // Falls back to the first background when nothing is stored yet.
        selectedBg = prefs.getString("optionBackground", bgValues[0]);
        int len = bgNames.length;

        bgSelectionMain = v.findViewById(R.id.bgSelectionMain);
        rlNativeItemRoot = v.findViewById(R.id.rlNativeItemRoot);

        rbBgRow = new LinearLayout[len];
        rbBg = new RadioButton[len];
        tvBg = new TextView[len];
        lock = new ImageView[len];

        // Every row shares a single params object of each kind, so changing one of them changes
        // all rows.
        LinearLayout.LayoutParams rbBgRowParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rbBgRowParams.setMargins(20, 5, 20, 5);
        rbBgRowParams.gravity = Gravity.CENTER;

        // With a base width of zero, the text and the lock icon split the row's leftover width 8:2
        // by weight; the radio button keeps its wrapped width.
        LinearLayout.LayoutParams tvBgParams = new LinearLayout.LayoutParams
                (0, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvBgParams.leftMargin = 5;
        tvBgParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        tvBgParams.weight = 8f;

        LinearLayout.LayoutParams rbBgParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rbBgParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

        LinearLayout.LayoutParams lockBgParams = new LinearLayout.LayoutParams
                (0, LinearLayout.LayoutParams.WRAP_CONTENT);
        rbBgParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        lockBgParams.weight = 2f;

        // A row's tag holds its 0-based index as a string, so tag "2" selects "bg3". If parsing
        // fails, the previous selection is kept and saved again.
        bgOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int tag = Integer.parseInt((String) v.getTag());
                    selectedBg = "bg" + (tag + 1);
                } catch (Exception e) {
                    Log.i("MyWallp", "selectedBg parsing int exception");
                }

                updateCheckedButton();

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("optionBackground", selectedBg);
                // commit() writes synchronously, so the value is stored before the dialog closes
                // and onDismiss reports it.
                editor.commit();

                // show interstitial ad with specified frequency
                if (context.getResources().getInteger(R.integer.chooseBackgroundFrequency) >
                        (new Random().nextInt(100)) && interstitialAd != null) {
                    interstitialAd.show((Activity) context);
                } else {
                    getDialog().dismiss();
                }
            }
        };

        // Locked rows offer a video only while a rewarded ad is loaded, and the row tag gives the
        // index to unlock; with no ad loaded, the user only gets the locked notice.
        View.OnClickListener bgLockOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRewardedAd != null) {
                    try {
                        showWatchVideoAlert(Integer.parseInt((String) v.getTag()));
                    } catch (Exception e) {

                    }
                } else {
                    showLockAlert();
                }
            }
        };

        // Each row holds name, lock icon and radio button in that order; the text and radio button
        // are not clickable, so taps reach the row's listener.
        for (int i = 0; i < len; i++) {
            rbBgRow[i] = new LinearLayout(context);
            rbBgRow[i].setLayoutParams(rbBgRowParams);
            rbBgRow[i].setOrientation(LinearLayout.HORIZONTAL);
            rbBgRow[i].setClickable(true);

            tvBg[i] = new TextView(context);
            tvBg[i].setTextSize(20);
            tvBg[i].setLayoutParams(tvBgParams);
            tvBg[i].setClickable(false);
            tvBg[i].setText(bgNames[i]);

            lock[i] = new ImageView(context);
            lock[i].setLayoutParams(lockBgParams);
            lock[i].setImageResource(R.drawable.katanac1);
            lock[i].setAdjustViewBounds(true);

            rbBg[i] = new RadioButton(context);
            rbBg[i].setLayoutParams(rbBgParams);
            rbBg[i].setClickable(false);

            // A missing flag counts as unlocked. A locked row gets a disabled radio button and a
            // visible lock icon. An unlocked row hides the icon with INVISIBLE, so it still takes
            // its weighted space and the names stay aligned.
            SharedPreferences adLockSp = context.getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
            boolean adIsLocked = adLockSp.getBoolean(LiveWallpaperApplication.BGD_PREFIX + (i + 1), false);

            if (adIsLocked) {
                rbBgRow[i].setOnClickListener(bgLockOnClickListener);
                rbBg[i].setEnabled(false);
            } else {
                rbBgRow[i].setOnClickListener(bgOnClickListener);
                lock[i].setVisibility(View.INVISIBLE);
            }

            // The tag is set on both kinds of row because both listeners parse it.
            rbBgRow[i].setTag("" + i);
            rbBgRow[i].addView(tvBg[i]);
            rbBgRow[i].addView(lock[i]);
            rbBgRow[i].addView(rbBg[i]);

            bgSelectionMain.addView(rbBgRow[i]);
        }

        // Marks the stored selection once every radio button exists.
        updateCheckedButton();

        super.onBindDialogView(v);
    }

    /**
     * Empties the ad slot and requests a single native ad, which setNative places when it arrives.
     * rlNativeItemRoot is only found in onBindDialogView, so that must run first.
     */
    public void initNativeAd() {
        rlNativeItemRoot.removeAllViews();

        AdLoader.Builder nativeAdLoader = new AdLoader.Builder(getContext(), getContext().getString(R.string.admob_native))
                .forNativeAd(nativeAd -> {
                    setNative(nativeAd);
                });

        AdLoader adLoader = nativeAdLoader.build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private void setNative(NativeAd nativeAd) {
        // The inflated view goes into the slot at once with only its progress bar visible. After a
        // one-second delay, the bar is hidden and the ad view is styled, bound and shown.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.ad_mob_native, null);

        NativeAdView nativeAdView = view.findViewById(R.id.nativeContainer);
        ProgressBar progressBar = view.findViewById(R.id.progressBarP);

        progressBar.setVisibility(View.VISIBLE);
        nativeAdView.setVisibility(View.INVISIBLE);

        new Handler().postDelayed(() -> {
            progressBar.setVisibility(View.GONE);
            nativeAdView.setVisibility(View.VISIBLE);

            // Colors and the stroke and radius switches come from resources, so the ad's look is
            // changed there.
            NativeAdSettings nas = new NativeAdSettings();
            nas.setBgdColor(getContext().getResources().getColor(R.color.nativeSettingsBgdColor));
            nas.setTitleColor(getContext().getResources().getColor(R.color.nativeSettingsTitleColor));
            nas.setCtaBgdColor(getContext().getResources().getColor(R.color.nativeSettingsCtaBgdColor));
            nas.setCtaStrokeColor(getContext().getResources().getColor(R.color.nativeSettingsCtaStrokeColor));
            nas.setCtaTextColor(getContext().getResources().getColor(R.color.nativeSettingsCtaTextColor));
            nas.setStroke(getContext().getResources().getBoolean(R.bool.nativeSettingsCtaStroke));
            nas.setRadius(getContext().getResources().getBoolean(R.bool.nativeSettingsCtaRadius));

            MediaView mediaPlaceHolder = nativeAdView.findViewById(R.id.mediaContainer);
            TextView tvTitle = nativeAdView.findViewById(R.id.nativeTitle);
            TextView tvCTA = nativeAdView.findViewById(R.id.nativeCTA);
            RelativeLayout nativeAdLabelContainer = nativeAdView.findViewById(R.id.nativeAdLabelContainer);

            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);

            // Corner radii take eight values, an x and a y radius for each of the four corners; 5
            // dp is converted to pixels for the screen density.
            if (nas.isRadius()) {
                float radius = LiveWallpaperApplication.convertDpToPixel(5, getContext());
                gd.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
            }

            gd.setColor(nas.getCtaBgdColor());
            if (nas.isStroke()) {
                // The optional call-to-action border is 3 dp wide, drawn in the stroke color.
                gd.setStroke((int) LiveWallpaperApplication.convertDpToPixel(3, getContext()), nas.getCtaStrokeColor());
            }

            tvCTA.setBackground(gd);
            tvCTA.setTextColor(nas.getCtaTextColor());

            tvTitle.setTextColor(nas.getTitleColor());

            nativeAdView.setBackgroundColor(nas.getBgdColor());

            // Registering the headline, call-to-action and media views lets the ad SDK manage
            // them; setNativeAd comes last so that the views are filled in before the ad is bound.
            nativeAdView.setHeadlineView(tvTitle);
            nativeAdView.setCallToActionView(tvCTA);
            nativeAdView.setMediaView(mediaPlaceHolder);

            // nativeAdLabel
            TextView tvAdLabel = new TextView(getContext());
            tvAdLabel.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            tvAdLabel.setText("AD");
            int padding = (int) LiveWallpaperApplication.convertDpToPixel(5, getContext());
            tvAdLabel.setPadding(padding, padding, padding, padding);
            tvAdLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tvAdLabel.setTypeface(null, Typeface.BOLD);

            GradientDrawable nativeAdLabelBackground = new GradientDrawable();
            nativeAdLabelBackground.setShape(GradientDrawable.RECTANGLE);
            nativeAdLabelBackground.setCornerRadii(new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f});
            // Semi-transparent black, with alpha 0x77, behind the white "AD" text.
            nativeAdLabelBackground.setColor(Color.parseColor("#77000000"));

            nativeAdLabelContainer.setBackground(nativeAdLabelBackground);
            tvAdLabel.setTextColor(Color.WHITE);

            // add it to Native Ad screen
            nativeAdLabelContainer.removeAllViews();
            nativeAdLabelContainer.addView(tvAdLabel);


            tvTitle.setText(nativeAd.getHeadline());
            tvCTA.setText(nativeAd.getCallToAction());

            nativeAdView.setNativeAd(nativeAd);
        }, 1000);

        rlNativeItemRoot.addView(view);
    }

    /**
     * Clears every button, then checks the first whose value matches selectedBg ignoring case. If
     * nothing matches, for example a stored "bg9" when there are only 5 rows, all buttons stay
     * unchecked.
     */
    void updateCheckedButton() {
        for (int i = 0; i < rbBg.length; i++) {
            rbBg[i].setChecked(false);
        }

        for (int i = 0; i < rbBg.length; i++) {
            if (selectedBg.equalsIgnoreCase(bgValues[i])) {
                rbBg[i].setChecked(true);
                break;
            }
        }
    }

    /**
     * The alert's only button just closes it, and setCancelable(false) stops the back key or an
     * outside tap from closing it.
     */
    private void showLockAlert() {
        if (lockBackgroundDialog == null) {
            lockBackgroundDialog = new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.alert_background_locked_title))
                    .setMessage(context.getString(R.string.alert_background_locked_message))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setCancelable(false)
                    .setIcon(R.drawable.ic_launcher)
                    .create();
        }

        if (!lockBackgroundDialog.isShowing()) {
            lockBackgroundDialog.show();
        }
    }

    /**
     * The index goes into a field rather than into the reused dialog, because the dialog's button
     * listener is created once and must act on the latest row tapped.
     */
    private void showWatchVideoAlert(final int clickedBackgroundID_) {
        clickedBackgroundID = clickedBackgroundID_;

        if (watchVideoToUnlockDialog == null) {
            watchVideoToUnlockDialog = new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.alert_background_locked_title))
                    .setMessage(context.getString(R.string.alert_watch_video_to_unlock_message))
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        // Checked again because the ad may have been dismissed and nulled between
                        // opening this alert and pressing yes.
                        if (mRewardedAd != null) {
                            Activity oActivity = (Activity) context;

                            // The reward callback unlocks and selects the row while the background
                            // dialog stays open.
                            mRewardedAd.show(oActivity, rwdItem -> {
                                unlockBackgroundOnWatchedVideo();

                                Toast.makeText(getContext(), getContext().getString(R.string.background_unlocked_by_watching_video), Toast.LENGTH_SHORT).show();
                            });
                        }
                    })
                    .setNegativeButton(android.R.string.no, (dialog, which) -> {
                    })
                    .setCancelable(false)
                    .setIcon(R.drawable.ic_launcher)
                    .create();
        }

        if (!watchVideoToUnlockDialog.isShowing()) {
            watchVideoToUnlockDialog.show();
        }
    }

    /**
     * Clears the lock flag with apply(), which writes asynchronously, and commits the row as the
     * selection. It then gives the row the normal listener, hides its icon and leaves only its
     * radio button checked. Example: clickedBackgroundID 4 clears BGD_PREFIX+"5" and stores "bg5".
     */
    public void unlockBackgroundOnWatchedVideo() {
        context.getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(LiveWallpaperApplication.BGD_PREFIX + (clickedBackgroundID + 1), false)
                .apply();

        selectedBg = "bg" + (clickedBackgroundID + 1);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("optionBackground", selectedBg);
        editor.commit();

        rbBgRow[clickedBackgroundID].setTag("" + clickedBackgroundID);
        rbBgRow[clickedBackgroundID].setOnClickListener(bgOnClickListener);
        lock[clickedBackgroundID].setVisibility(View.INVISIBLE);
        rbBg[clickedBackgroundID].setChecked(true);
        for (int i = 0; i < rbBg.length; i++) {
            rbBg[i].setChecked(false);
        }
        rbBg[clickedBackgroundID].setChecked(true);
    }

    /**
     * Unlocks the 0-based index both on screen and in storage without changing the selection. The
     * view arrays must already exist from onBindDialogView, and the index must lie inside them.
     */
    public void unlockBackgroundOnNotificationReceived(int indexOfUnlockedBgd) {
        rbBgRow[indexOfUnlockedBgd].setOnClickListener(bgOnClickListener);
        lock[indexOfUnlockedBgd].setVisibility(View.INVISIBLE);

        context.getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(LiveWallpaperApplication.BGD_PREFIX + (indexOfUnlockedBgd + 1), false)
                .apply();
    }

    /**
     * Tracks whether this preference's dialog is open; isShowing() returns it.
     */
    boolean bgDialogIsShowing = false;

    @Override
    protected void showDialog(Bundle state) {
        // The flag is set only after super.showDialog has built the dialog and bound its view.
        super.showDialog(state);

        bgDialogIsShowing = true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reports the selection on every dismissal, even if it did not change. The return value is
        // ignored, and the value was already committed, so a listener cannot veto it.
        callChangeListener(selectedBg);

        bgDialogIsShowing = false;

        isNativeAdAddedToList = false;

        if (backgroundsDialogChangesListener != null) {
            backgroundsDialogChangesListener.onDialogDismissed();
        }
    }

    public boolean isShowing() {
        return bgDialogIsShowing;
    }
}
