package com.valdario.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class Utils {

    /**
     * Unwraps the context until an Activity is found; null when the context has none.
     */
    public static Activity getActivity(Context context) {
        // A null context or a base context that is not a wrapper ends the loop, and the result is
        // null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * 160 dpi is the baseline density, so 20 dp at 480 dpi gives 60 px.
     */
    public static int dipToPixels(Context context, int dip) {
        // The result is rounded to the nearest pixel: 1 dp at density 1.5 gives 2 px, not 1.
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }
}
