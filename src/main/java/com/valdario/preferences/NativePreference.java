/*
 * Provides a preference row that hosts a native ad loaded with the Google Mobile Ads AdLoader. The
 * constructors only create an empty RelativeLayout, which onCreateView returns. initNativeAd must
 * be called separately to request an ad, and the load callback passes it to setNative, which
 * inflates the ad layout into that container. The ad appears after a one-second spinner, styled
 * from color and boolean resources, with its headline, call-to-action and media views registered
 * before setNativeAd binds it.
 */
package com.valdario.preferences;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.valdario.LiveWallpaperApplication;
import com.valdario.R;
import com.valdario.helpers.NativeAdSettings;
import com.valdario.helpers.Utils;

public class NativePreference extends Preference{

    RelativeLayout rlParent;
    Activity mActivity;
    Preference mPreference;


    public NativePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NativePreference(Context context) {
        super(context);
        init();
    }

    private void init() {
        mActivity = Utils.getActivity(getContext());
        mPreference = this;

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        int DMwidth = metrics.widthPixels;

        int DMheight = metrics.heightPixels;
        int densityDpi = metrics.densityDpi;
        double DMwidthInches = (double) DMwidth / densityDpi;
        double DMheightInches = (double) DMheight / densityDpi;
        double screenDiagonal = Math.sqrt(DMwidthInches * DMwidthInches + DMheightInches * DMheightInches);

        int dstHeight;

        if(screenDiagonal > 6){
            dstHeight = Math.round(DMwidth * 4.0F / 10.0F);
        } else {
            dstHeight = Math.round(DMwidth * 7.0F / 10.0F);
        }

        // The container returned by onCreateView; it stays empty until setNative adds the ad
        // layout.
        rlParent = new RelativeLayout(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlParent.setLayoutParams(layoutParams);

        // The row is not selectable, so tapping it does not count as a preference click.
        setSelectable(false);
    }

    /**
     * Not called by either constructor, so the row shows an empty container until a caller runs
     * it; the ad unit id comes from R.string.admob_native.
     */
    public void initNativeAd(){
        AdLoader.Builder builder = new AdLoader.Builder(getContext(), getContext().getString(R.string.admob_native));
        // Only the loaded callback is registered, so a failed load leaves the row empty and is not
        // retried here.
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                setNative(unifiedNativeAd);
            }
        });

        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private void setNative(final NativeAd unifiedNativeAd){
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and added to rlParent at the end of this method, before the
        // delayed styling runs.
        View adContainer = inflater.inflate(R.layout.ad_mob_native, null);
        final NativeAdView nativeContainer = adContainer.findViewById(R.id.nativeContainer);

        final ProgressBar progressBarP = adContainer.findViewById(R.id.progressBarP);
        // The spinner shows and the ad view stays invisible during the delay; the runnable swaps
        // them.
        progressBarP.setVisibility(View.VISIBLE);
        nativeContainer.setVisibility(View.INVISIBLE);

        // Handler() uses the calling thread's Looper, so the runnable runs 1000 ms later on the
        // thread that delivered the ad.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {

                progressBarP.setVisibility(View.GONE);
                nativeContainer.setVisibility(View.VISIBLE);

                // Gathers the styling resources into one NativeAdSettings object, which is read
                // back when the call-to-action background is built.
                NativeAdSettings nativeAdSetting = new NativeAdSettings();

                nativeAdSetting.setBgdColor(getContext().getResources().getColor(R.color.nativeSettingsBgdColor));
                nativeAdSetting.setTitleColor(getContext().getResources().getColor(R.color.nativeSettingsTitleColor));

                nativeAdSetting.setCtaBgdColor(getContext().getResources().getColor(R.color.nativeSettingsCtaBgdColor));
                nativeAdSetting.setCtaStrokeColor(getContext().getResources().getColor(R.color.nativeSettingsCtaStrokeColor));
                nativeAdSetting.setCtaTextColor(getContext().getResources().getColor(R.color.nativeSettingsCtaTextColor));
                nativeAdSetting.setStroke(getContext().getResources().getBoolean(R.bool.nativeSettingsCtaStroke));
                nativeAdSetting.setRadius(getContext().getResources().getBoolean(R.bool.nativeSettingsCtaRadius));

                MediaView mediaView = nativeContainer.findViewById(R.id.mediaContainer);

                TextView tvHeadline = nativeContainer.findViewById(R.id.nativeTitle);
                TextView tvCTA = nativeContainer.findViewById(R.id.nativeCTA);
                RelativeLayout nativeAdLabelContainer = nativeContainer.findViewById(R.id.nativeAdLabelContainer);

                GradientDrawable drawableCta = new GradientDrawable();
                drawableCta.setShape(GradientDrawable.RECTANGLE);
                // Corner radius 5 dp and stroke width 3 dp, converted to pixels; each is applied
                // only when its boolean resource is true.
                if (nativeAdSetting.isRadius()) {
                    float radius = LiveWallpaperApplication.convertDpToPixel(5, getContext());
                    drawableCta.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
                }
                drawableCta.setColor(nativeAdSetting.getCtaBgdColor());
                if (nativeAdSetting.isStroke()) {
                    drawableCta.setStroke((int) LiveWallpaperApplication.convertDpToPixel(3, getContext()), nativeAdSetting.getCtaStrokeColor());
                }
                tvCTA.setBackground(drawableCta);

                tvCTA.setTextColor(nativeAdSetting.getCtaTextColor());
                tvHeadline.setTextColor(nativeAdSetting.getTitleColor());
                nativeContainer.setBackgroundColor(nativeAdSetting.getBgdColor());

                // The registered views let the ad view report clicks and impressions for them, so
                // they are assigned before setNativeAd at the end.
                nativeContainer.setHeadlineView(tvHeadline);
                nativeContainer.setCallToActionView(tvCTA);
                nativeContainer.setMediaView(mediaView);


                // Builds a bold white 12 sp "AD" label with 5 dp padding on a semi-transparent
                // black, square-cornered background, replacing whatever the layout put in
                // nativeAdLabelContainer.
                TextView textView = new TextView(getContext());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(params);
                textView.setText("AD");

                int padding = (int)LiveWallpaperApplication.convertDpToPixel(5, getContext());
                textView.setPadding(padding, padding, padding, padding);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                textView.setTypeface(null, Typeface.BOLD);

                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                gradientDrawable.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
                gradientDrawable.setColor(Color.parseColor("#77000000"));

                nativeAdLabelContainer.setBackground(gradientDrawable);

                textView.setTextColor(Color.WHITE);

                nativeAdLabelContainer.removeAllViews();
                nativeAdLabelContainer.addView(textView);

                // Headline and call-to-action text come from the ad itself; the registered
                // MediaView is filled when setNativeAd runs.
                tvHeadline.setText(unifiedNativeAd.getHeadline());
                tvCTA.setText(unifiedNativeAd.getCallToAction());
                nativeContainer.setNativeAd(unifiedNativeAd);
            }
        }, 1000);

        // Added right away, so the spinner is visible in the row while the delayed styling waits.
        rlParent.addView(adContainer);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // Returns the same rlParent each time and ignores the superclass view, so ad content added
        // later shows without rebinding.
        super.onCreateView(parent);
        return rlParent;
    }
}
