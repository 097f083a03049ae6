/*
 * A settings row that shows privacy-policy text from resources and, when tapped, asks the system
 * to open the privacy-policy URL from resources. The constructor inflates the content once, and
 * onCreateView returns that same layout.
 */
package com.valdario.preferences;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdario.R;

public class PrivacyPolicyPreference extends Preference {
 
    TextView txtPrivacyPolicy;
    RelativeLayout rlParent;
    View privacyPolicyHolder;
    
    public PrivacyPolicyPreference(Context cntxt) {
        super(cntxt);
        init();
    }
 
    private void init() {
        LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		privacyPolicyHolder = li.inflate(R.layout.pravicy_policy, null, false);
	    txtPrivacyPolicy = privacyPolicyHolder.findViewById(R.id.txtPrivacyPolicy);
	    txtPrivacyPolicy.setText(getContext().getString(R.string.privacyPolicyText));
		txtPrivacyPolicy.setTextColor(getContext().getResources().getColor(R.color.privacyPolicyTextColorSettings));

		rlParent = new RelativeLayout(getContext());
		rlParent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		rlParent.addView(privacyPolicyHolder);
		rlParent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Nothing is opened when the URL string is empty, and a failure to start the
				// activity is caught so the tap simply does nothing.
				String privacyPolicyUrl = v.getContext().getString(R.string.privacyPolicyUrl);

				if (privacyPolicyUrl != null && privacyPolicyUrl.length() > 0) {
					try
					{
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrl));
						getContext().startActivity(intent);
					}
					catch(Exception e) {
					}
				}
			}
		});
    }
 
    @Override
    protected View onCreateView(ViewGroup parent) {
        // The view built by super is not used; the row is always the rlParent made in init.
        super.onCreateView(parent);
        
        return rlParent;
    }
}
