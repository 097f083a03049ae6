/*
 * Home screen of a live wallpaper app: it builds the menu, picks which of four wallpaper
 * components stays enabled, and sends the user to the system live wallpaper preview. onCreate
 * reads resource flags and strings to lay out the rows, hide social links with no configured id,
 * and optionally load a native ad that is revealed after a short delay. It also loads a banner and
 * preloads one interstitial into a shared field. onClick routes each row tap; the set row may show
 * the interstitial first. Every path to the preview ends in goToLWPPreview, which uses the
 * componentToStart chosen in onCreate.
 */
package com.valdario.activity;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.valdario.LiveWallpaperApplication;
import com.valdario.R;
import com.valdario.engine.GIFCleanSoundWallpaperActivity;
import com.valdario.engine.GIFCleanWallpaperActivity;
import com.valdario.engine.GifDropsSoundWallpaperActivity;
import com.valdario.engine.GifDropsWallpaperActivity;
import com.valdario.helpers.LoadingManager;
import com.valdario.helpers.NativeAdSettings;
import com.valdario.notification.AlarmService;

import java.util.Random;

/**
 * The activity is the click listener for every menu row, and onClick dispatches on the tapped
 * view's id.
 */
public class HomeActivity extends Activity implements View.OnClickListener {

    // constants
    public static String SHARED_PREFS_NAME;

    // main UI
    TextView txtPrivacyPolicy, rateLabelT, shareLabelT, moreLabelT, faceLabelT, googleLabelT, twitterLabelT, instagramLabelT, setT;
    LinearLayout mainL, llButtons;
    RelativeLayout rlAdViewHolder;
    View moreAppsTopSpaceItem;
    RelativeLayout themeR;
    /**
     * Created in onCreate and then driven by the lifecycle methods below, which forward onResume,
     * onPause and onStop to it.
     */
    private LoadingManager mLoadingManager;
    LayoutInflater mInflater;
    /**
     * Set to 0 when the display is taller than it is wide, and 1 otherwise; it is measured once in
     * onCreate.
     */
    int orientation;
    /**
     * True between onResume and onStop.
     */
    boolean isInActivity;
    /**
     * Read from the "PrviPut" preference, which defaults to true, and cleared once the first-run
     * work in onCreate is done.
     */
    public boolean firstTime;
    /**
     * The wallpaper component handed to the live wallpaper chooser; it stays null when
     * particles_mode matches none of the four mode names.
     */
    ComponentName componentToStart;

    /**
     * Null until a load succeeds, and set back to null once the ad is shown or fails to show, so
     * each loaded ad is used at most once.
     */
    InterstitialAd interstitialAd;
    /**
     * The banner; it is created in onCreate and destroyed in onDestroy.
     */
    AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws when the
        // content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_home);

        // The native ad panel is filled only when the nativeHome flag is true; otherwise the
        // nativeI layout keeps whatever visibility the XML gives it.
        if (getResources().getBoolean(R.bool.nativeHome)) {
            //native ad
            final RelativeLayout nativeLayout = findViewById(R.id.nativeI);

            // Loading is asynchronous, and the lambda below runs on the UI thread once an ad has
            // arrived.
            AdLoader.Builder builder = new AdLoader.Builder(HomeActivity.this, getString(R.string.admob_native));
            builder.forNativeAd(ad -> {
                // Colors are copied from resources into the settings object and read back from it
                // further down when the views are styled.
                NativeAdSettings settings = new NativeAdSettings();
                settings.setBgdColor(ContextCompat.getColor(HomeActivity.this, R.color.first_screen_native_background_color));
                settings.setTitleColor(ContextCompat.getColor(HomeActivity.this, R.color.first_screen_native_title_text_color));
                settings.setCtaTextColor(ContextCompat.getColor(HomeActivity.this, R.color.first_screen_native_action_button_text_color));
                settings.setCtaBgdColor(ContextCompat.getColor(HomeActivity.this, R.color.first_screen_native_action_button_background_color));

                settings.setStroke(true);
                settings.setCtaStrokeColor(ContextCompat.getColor(HomeActivity.this, R.color.first_screen_native_action_button_stroke_color));

                settings.setRadius(true);


                nativeLayout.setVisibility(View.VISIBLE);

                // This local adView is the NativeAdView and shadows the banner field of the same
                // name inside the lambda.
                NativeAdView adView = nativeLayout.findViewById(R.id.nativeContainer);

                MediaView img = nativeLayout.findViewById(R.id.mediaContainer);

                TextView title = nativeLayout.findViewById(R.id.nativeTitle);

                TextView cta = nativeLayout.findViewById(R.id.nativeCTA);


                RelativeLayout nativeAdLabelContainer = nativeLayout.findViewById(R.id.nativeAdLabelContainer);


                // call-to-action button background
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.RECTANGLE);
                if (settings.isRadius()) {

                    // The radius is 5 dp converted to pixels; setCornerRadii takes x/y pairs for
                    // the four corners, so the same value fills all eight slots.
                    float radius = LiveWallpaperApplication.convertDpToPixel(5, HomeActivity.this);
                    shape.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
                }
                shape.setColor(settings.getCtaBgdColor());
                if (settings.isStroke()) {
                    // The stroke is 3 dp wide, cast to an int, so a fractional pixel width such as
                    // 7.5 becomes 7.
                    shape.setStroke((int) LiveWallpaperApplication.convertDpToPixel(3, HomeActivity.this), settings.getCtaStrokeColor());

                }
                cta.setBackground(shape);


                cta.setTextColor(settings.getCtaTextColor());
                title.setTextColor(settings.getTitleColor());

                nativeLayout.setBackgroundColor(settings.getBgdColor());

                // Registering the headline and CTA views lets the ads SDK treat taps on them as ad
                // clicks.
                adView.setHeadlineView(title);
                adView.setCallToActionView(cta);

                adView.setMediaView(img);

                // The "AD" badge is built in code rather than in the layout.
                TextView adLabelText = new TextView(HomeActivity.this);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                adLabelText.setLayoutParams(params);
                adLabelText.setText("AD");
                int adLabelMargin = (int) LiveWallpaperApplication.convertDpToPixel(5, HomeActivity.this);
                adLabelText.setPadding(adLabelMargin, adLabelMargin, adLabelMargin, adLabelMargin);

                adLabelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                adLabelText.setTypeface(null, Typeface.BOLD);

                GradientDrawable shape2 = new GradientDrawable();
                shape2.setShape(GradientDrawable.RECTANGLE);
                // All-zero radii give square corners; the ARGB color puts a translucent black
                // behind the badge.
                shape2.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
                shape2.setColor(Color.parseColor("#77000000"));

                nativeAdLabelContainer.setBackground(shape2);

                adLabelText.setTextColor(Color.WHITE);
                // Clearing the container first keeps a second loaded ad from stacking a second
                // badge.
                nativeAdLabelContainer.removeAllViews();
                nativeAdLabelContainer.addView(adLabelText);


                int margin = (int) LiveWallpaperApplication.convertDpToPixel(10, HomeActivity.this);
                // Adds 10 dp of padding above and below the panel.
                nativeLayout.setPadding(0, margin, 0, margin);

                // show a progress bar for a moment before revealing the ad
                final ProgressBar progressBar = nativeLayout.findViewById(R.id.progressBarP);
                progressBar.setVisibility(View.VISIBLE);
                // The panel itself is already visible, but the ad view stays invisible so that
                // only the spinner shows during the delay.
                adView.setVisibility(View.INVISIBLE);
                // The delay is in milliseconds, so the spinner shows for two seconds.
                final int time = 2000;
                // Posting to the main looper keeps the view updates on the UI thread. The text is
                // filled in and setNativeAd is called only after the delay, so the ad is bound to
                // its view at the moment it becomes visible.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        title.setText(ad.getHeadline());
                        cta.setText(ad.getCallToAction());

                        adView.setNativeAd(ad);

                        adView.setVisibility(View.VISIBLE);
                    }
                }, time);


            });


            // The failure callback only calls super, so when no ad loads the panel is never made
            // visible by this code.
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                }
            }).build();

            adLoader.loadAd(new AdRequest.Builder().build());

            //native end
        }

        // The manager must exist before onResume runs, because onResume and the other lifecycle
        // methods call it without a null check.
        mLoadingManager = new LoadingManager();
        mLoadingManager.initStartInterstitial(this);


        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        llButtons = findViewById(R.id.llButtons);
        // Center is the default; the resource is compared case-insensitively, so "left" or "Right"
        // also match, and any other value keeps center alignment.
        int align = Gravity.CENTER;
        if (getString(R.string.main_layout_align).equalsIgnoreCase("LEFT")) {
            align = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        } else if (getString(R.string.main_layout_align).equalsIgnoreCase("RIGHT")) {
            align = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        }
        ((TextView) findViewById(R.id.textView2)).setGravity(align);
        ((TextView) findViewById(R.id.textView3)).setGravity(align);
        ((TextView) findViewById(R.id.shareLabelT)).setGravity(align);
        ((TextView) findViewById(R.id.rateLabelT)).setGravity(align);
        ((TextView) findViewById(R.id.moreLabelT)).setGravity(align);
        ((TextView) findViewById(R.id.faceLabelT)).setGravity(align);
        ((TextView) findViewById(R.id.googleLabelT)).setGravity(align);
        ((TextView) findViewById(R.id.twitterLabelT)).setGravity(align);
        ((TextView) findViewById(R.id.instagramLabelT)).setGravity(align);
        ((TextView) findViewById(R.id.txtPrivacyPolicy)).setGravity(align);
        ((TextView) findViewById(R.id.setT)).setGravity(align);
        // count of hidden social buttons, used to weight the empty space
        int hiddenSocialRows = 0;
        // The Facebook row is hidden only when both the page id and the channel are empty, because
        // openFbPage can work from either one.
        if (getString(R.string.faceID).equalsIgnoreCase("") && getString(R.string.faceChannel).equalsIgnoreCase("")) {
            findViewById(R.id.faceLabelT).setVisibility(View.GONE);
            hiddenSocialRows++;
        }
        // The other social rows also hide their spacer views, while the Facebook row has no spacer
        // to hide.
        if (getString(R.string.googlePlusId).equalsIgnoreCase("")) {
            findViewById(R.id.googleLabelT).setVisibility(View.GONE);
            findViewById(R.id.googleLabelTSpace).setVisibility(View.GONE);
            hiddenSocialRows++;
        }
        if (getString(R.string.twitterUserName).equalsIgnoreCase("")) {
            findViewById(R.id.twitterLabelT).setVisibility(View.GONE);
            findViewById(R.id.twitterLabelTSpace).setVisibility(View.GONE);
            hiddenSocialRows++;
        }
        if (getString(R.string.instagramChannel).equalsIgnoreCase("")) {
            findViewById(R.id.instagramLabelT).setVisibility(View.GONE);
            findViewById(R.id.instagramLabelTSpace).setVisibility(View.GONE);
            hiddenSocialRows++;
        }
        // One hidden row is not counted, and each further one adds 10 to the weight: with three
        // hidden rows the count drops to 2 and the weight is 20, while zero or one hidden row
        // gives 0.
        LinearLayout.LayoutParams emptySpaceLParams = (LinearLayout.LayoutParams) findViewById(R.id.emptySpace).getLayoutParams();
        if (hiddenSocialRows > 0) {
            hiddenSocialRows--;
        }
        emptySpaceLParams.weight = hiddenSocialRows * 10;

        // Each mode disables the other three wallpaper components. DONT_KILL_APP stops the app
        // process from being killed by the change. The chosen component is not enabled here, so it
        // keeps whatever state it already has.
        PackageManager pm = getApplicationContext().getPackageManager();
        if (getString(R.string.particles_mode).equalsIgnoreCase("GIF_CLEAN")) {
            this.componentToStart = new ComponentName(getApplicationContext(), GIFCleanWallpaperActivity.class);
            pm.setComponentEnabledSetting(new ComponentName(getApplicationContext(), GifDropsWallpaperActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(new ComponentName(getApplicationContext(), GIFCleanSoundWallpaperActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(new ComponentName(getApplicationContext(), GifDropsSoundWallpaperActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        } else if (getString(R.string.particles_mode).equalsIgnoreCase("GIF_DROPS")) {
            this.componentToStart = new ComponentName(getApplicationContext(), GifDropsWallpaperActivity.class);
            pm.setComponentEnabledSetting(new ComponentName(getApplicationContext(), GIFCleanWallpaperActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(new ComponentName(getApplicationContext(), GIFCleanSoundWallpaperActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(new ComponentName(getApplicationContext(), GifDropsSoundWallpaperActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        } else if (getString(R.string.particles_mode).equalsIgnoreCase("GIF_CLEAN_SOUND")) {
            pm.setComponentEnabledSetting(new ComponentName(getApplicationContext(), GIFCleanWallpaperActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(new ComponentName(getApplicationContext(), GifDropsWallpaperActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(new ComponentName(getApplicationContext(), GifDropsSoundWallpaperActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            this.componentToStart = new ComponentName(getApplicationContext(), GIFCleanSoundWallpaperActivity.class);
        } else if (getString(R.string.particles_mode).equalsIgnoreCase("GIF_DROPS_SOUND")) {
            pm.setComponentEnabledSetting(new ComponentName(getApplicationContext(), GIFCleanWallpaperActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(new ComponentName(getApplicationContext(), GIFCleanSoundWallpaperActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(new ComponentName(getApplicationContext(), GifDropsWallpaperActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            this.componentToStart = new ComponentName(getApplicationContext(), GifDropsSoundWallpaperActivity.class);
        }

        DisplayMetrics dm = getBaseContext().getResources().getDisplayMetrics();
        rlAdViewHolder =  findViewById(R.id.Baner);
        mainL = findViewById(R.id.main);
        // Pixel diagonal divided by densityDpi gives a size in inches. For a 1080x1920 screen at
        // 480 dpi, sqrt(1166400 + 3686400) ≈ 2203 px, and 2203 / 480 ≈ 4.6, which is under 6, so
        // the screen is locked to portrait.
        double dDiagonalPix = Math.sqrt(dm.widthPixels * dm.widthPixels + dm.heightPixels * dm.heightPixels);
        // lock small screens to portrait
        if (dDiagonalPix / dm.densityDpi < 6.0d) {
            // Screens of 6 inches or more keep the orientation the sensor or manifest chooses.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        if (dm.widthPixels < dm.heightPixels) {
            orientation = 0;
        } else {
            orientation = 1;
        }


        int versionCode;
        // The file name is whatever the static SHARED_PREFS_NAME holds when onCreate runs.
        SharedPreferences preferences = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
        this.firstTime = preferences.getBoolean("PrviPut", true);


        // A missing value reads as 1, which is below 110 and so counts as an old install.
        versionCode = preferences.getInt("versionCode", 1);

        // The alarm starts on the first run, or when the stored code is below 110. Both
        // preferences are then rewritten, so this block does not run again until they are cleared.
        // apply saves to disk in the background.
        if (firstTime || versionCode < 110) {
            new AlarmService(HomeActivity.this).startAlarm();
            firstTime = false;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("versionCode", 110);
            editor.putBoolean("PrviPut", false);
            editor.apply();
        }

        // main UI
        themeR = findViewById(R.id.themeR);
        // The theme row opens SettingsActivity through onClick.
        themeR.setOnClickListener(HomeActivity.this);
        txtPrivacyPolicy = findViewById(R.id.txtPrivacyPolicy);
        txtPrivacyPolicy.setTextColor(this.getResources().getColor(R.color.privacyPolicyTextColorHome));
        txtPrivacyPolicy.setText(R.string.privacyPolicyText);
        txtPrivacyPolicy.setOnClickListener(HomeActivity.this);


        rateLabelT = findViewById(R.id.rateLabelT);
        rateLabelT.setOnClickListener(this);

        shareLabelT = findViewById(R.id.shareLabelT);
        shareLabelT.setOnClickListener(this);

        moreLabelT = findViewById(R.id.moreLabelT);
        moreLabelT.setOnClickListener(this);

        faceLabelT = findViewById(R.id.faceLabelT);
        if (faceLabelT != null) {
            // Rows hidden as GONE above still get the listener, but a GONE view receives no taps.
            faceLabelT.setOnClickListener(this);
        }

        twitterLabelT = findViewById(R.id.twitterLabelT);
        if (twitterLabelT != null) {
            twitterLabelT.setOnClickListener(this);
        }

        googleLabelT = findViewById(R.id.googleLabelT);
        if (googleLabelT != null) {
            googleLabelT.setOnClickListener(this);
        }

        setT = findViewById(R.id.setT);
        setT.setOnClickListener(this);

        instagramLabelT = findViewById(R.id.instagramLabelT);
        if (instagramLabelT != null) {
            instagramLabelT.setOnClickListener(this);
        }
        moreAppsTopSpaceItem = findViewById(R.id.moreAppsTopSpaceItem);

        //this displays the admob banner
        adView = new AdView(this);
        // SMART_BANNER sizes the banner to the screen width, and it is loaded into the Baner
        // holder.
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getString(R.string.admob_banner));
        rlAdViewHolder.addView(adView);
        AdRequest request = new AdRequest.Builder()

                .build();
        adView.loadAd(request);

        // Preloading at the end of onCreate gives the interstitial time to be ready before the
        // user taps the set row.
        initInterstitialAd();

    }

    /**
     * Loads an interstitial asynchronously into the field. It is called again after each show, so
     * a fresh ad is on the way while the user sees the preview.
     */
    private void initInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, getString(R.string.admob_interstital), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {

                // The callback is attached before any show, so every show outcome leads to the
                // preview or to a reload.
                interstitialAd = ad;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when ad fails to show: the ad is spent and the tap goes on to the
                        // preview.
                        interstitialAd = null;
                        goToLWPPreview();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Set the ad reference to null so you don't show the
                        // ad a second time, then load the next one.
                        interstitialAd = null;
                        // The next ad is loaded when this one appears, not when it is dismissed;
                        // dismissal only opens the preview.
                        initInterstitialAd();
                    }


                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when the ad is dismissed.

                        goToLWPPreview();

                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // After a failure the field stays null, so set taps go straight to the preview; no
                // retry is made here.
                interstitialAd = null;
            }
        });
    }

    /**
     * When faceID is set, this tries the app link by page id first. Otherwise, or when no app
     * handles that link, it builds a web address from faceChannel. A bare handle is appended to
     * the site's base address, while a value that already starts with "http" is used as it is. A
     * failure on the second attempt is swallowed.
     */
    private void openFbPage() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (!getString(R.string.faceID).equalsIgnoreCase("")) {
            intent.setData(Uri.parse("fb://page/" + getString(R.string.faceID)));
        } else {
            String faceChannel = getString(R.string.faceChannel);
            if (!faceChannel.startsWith("http")) {
                faceChannel = "https://www.facebook.com/" + getString(R.string.faceChannel);
            }
            intent.setData(Uri.parse(faceChannel));
        }

        try {
            startActivity(intent);
        } catch (Exception e) {
            // fall back to the web page
            String faceChannel = getString(R.string.faceChannel);
            if (!faceChannel.startsWith("http")) {
                faceChannel = "https://www.facebook.com/" + getString(R.string.faceChannel);
            }
            intent.setData(Uri.parse(faceChannel));
            try {
                startActivity(intent);
            } catch (Exception e2) {
            }
        }
    }

    private boolean isIntentAvailable(Context context, Intent intent) {
        // Returns true when at least one activity resolves the intent; MATCH_DEFAULT_ONLY counts
        // only activities that accept CATEGORY_DEFAULT, which is the set startActivity can launch.
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }


    /**
     * Opens the system live wallpaper preview for componentToStart. If no activity handles the
     * request, the exception is caught and the tap does nothing.
     */
    private void goToLWPPreview() {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentToStart);
        try {
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the screen as in front before the manager resumes.
        this.isInActivity = true;
        mLoadingManager.onResume();


    }

    @Override
    public void onPause() {
        // The manager pauses before super.onPause, which is the reverse of the order used in
        // onResume.
        mLoadingManager.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        // The flag is cleared before the manager stops.
        this.isInActivity = false;
        mLoadingManager.onStop();
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        // The banner goes with the screen.
        adView.destroy();
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        // One try block covers every branch, so any failure to start an activity ends the click
        // silently.
        int id = v.getId();
        try {
            if (id == R.id.themeR)// go to settings
            {
                startActivity(new Intent(HomeActivity.this, SettingsActivity.class));
            } else if (id == R.id.rateLabelT) {
                // The market: scheme needs a store app; without one, the outer catch swallows the
                // error.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } else if (id == R.id.shareLabelT) {

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                // A null title gives the system chooser its default heading.
                startActivity(Intent.createChooser(shareIntent, null));
            } else if (id == R.id.moreLabelT) {
                LiveWallpaperApplication.handleMoreApps(getApplicationContext());
            } else if (id == R.id.faceLabelT) {
                openFbPage();
            } else if (id == R.id.twitterLabelT) {
                try {
                    // Tries the app scheme first, and the catch falls back to the web profile for
                    // the same user name.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + getString(R.string.twitterUserName))));
                } catch (Exception e2) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/" + getString(R.string.twitterUserName))));
                }
            } else if (id == R.id.googleLabelT) {
                // The community id is appended to a fixed web path; the row is hidden in onCreate
                // when that id is empty.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/communities/" + getString(R.string.googlePlusId))));
            } else if (id == R.id.setT) {

                //handle random interstitial if it is loaded
                if (getResources().getInteger(R.integer.setBackgroundFrequency) > (new Random().nextInt(100))) {
                    // If no ad is loaded, the tap goes straight to the preview; when an ad shows,
                    // the preview opens from the dismissal callback instead.
                    if (interstitialAd != null)
                        interstitialAd.show(this);
                    else
                        goToLWPPreview();
                } else {
                    goToLWPPreview();
                }

            } else if (id == R.id.instagramLabelT) {

                Uri uri = Uri.parse("http://instagram.com/_u/"
                        + getString(R.string.instagramChannel));

                Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);

                // Restricting the intent to the Instagram package lets isIntentAvailable tell
                // whether the app is installed; if it is not, the plain web profile opens.
                instagramIntent.setPackage("com.instagram.android");

                if (isIntentAvailable(getApplicationContext(), instagramIntent)) {
                    startActivity(instagramIntent);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("http://instagram.com/"
                                    + getString(R.string.instagramChannel))));

                }
            } else if (id == R.id.txtPrivacyPolicy) {

                String url = getString(R.string.privacyPolicyUrl);
                // An empty URL makes the tap do nothing.
                if (url != null && url.length() > 0) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    this.startActivity(browserIntent);
                }

            }
        } catch (Exception e) {
        }

    }


}
