/*
 * Builds a preference row from two inflated layouts, a text item and an "Ad" label pinned to the
 * top-right corner, stacked in one RelativeLayout. The row is built once in the constructor, and
 * every onCreateView call returns the same view. Tapping the text opens a store search for the
 * publisher name in R.string.moreWallpapers, trying the market: URI first and the web search URL
 * second.
 */
package com.valdario.preferences;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdario.R;

public class MoreAppsPreference extends Preference implements View.OnClickListener{

    RelativeLayout rlParent;
    LinearLayout llMustViewAdTextHolder;
    TextView txtNativeAdText;
    TextView txtPreferenceText;
    View moreAppsHolder, mustIncludeView;

    RelativeLayout rlMustViewHolder;

    public MoreAppsPreference(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        moreAppsHolder = inflater.inflate(R.layout.more_apps_custom_item, null, false);
        txtPreferenceText = moreAppsHolder.findViewById(R.id.txtPreferenceText);
        txtPreferenceText.setOnClickListener(this);

        mustIncludeView = inflater.inflate(R.layout.must_include, null, false);
        llMustViewAdTextHolder = mustIncludeView.findViewById(R.id.llMustViewAdTextHolder);
        llMustViewAdTextHolder.setBackground(null);
        txtNativeAdText = mustIncludeView.findViewById(R.id.txtNativeAdText);
        rlMustViewHolder = mustIncludeView.findViewById(R.id.rlMustViewHolder);

        txtNativeAdText.setText("Ad");
        txtNativeAdText.setTextColor(getContext().getResources().getColor(R.color.more_apps_text_color));

        rlParent = new RelativeLayout(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlParent.setLayoutParams(layoutParams);
        rlParent.addView(moreAppsHolder);
        // addView gives these parentless inflated views default RelativeLayout.LayoutParams, which
        // the casts below depend on; the rules then place the label at the top-right over the text
        // item.
        rlParent.addView(mustIncludeView);

        ((RelativeLayout.LayoutParams) mustIncludeView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout.LayoutParams) mustIncludeView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);

        rlParent.setBackgroundColor(getContext().getResources().getColor(R.color.more_apps_background_color));
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        super.onCreateView(parent);
        // Returns the view built in init instead of the superclass view, so the same layout is
        // reused on each call.
        return rlParent;
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.txtPreferenceText) {
            Intent moreApps = new Intent(Intent.ACTION_VIEW);
            moreApps.setData(Uri.parse("market://search?q=pub:" + getContext().getString(R.string.moreWallpapers)));
            try {
                getContext().startActivity(moreApps);
            } catch (Exception e) {
                // Any exception from the first launch, such as no app handling market: URIs, falls
                // through to the web search URL; a failure there is ignored and the tap does
                // nothing.
                try {
                    moreApps.setData(Uri.parse("http://play.google.com/store/search?q=pub:" + getContext().getString(R.string.moreWallpapers)));
                    getContext().startActivity(moreApps);
                } catch (Exception f) {

                }

            }
        }
    }
}
