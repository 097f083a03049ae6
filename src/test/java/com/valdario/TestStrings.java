package com.valdario;

import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

/** Resources that answer some string ids with other values: the app's settings, tried in tests. */
public class TestStrings {
    /**
     * Arguments alternate id and value. An odd count runs past the end of the array, and an id
     * that is not an Integer, or a value that is not a String, fails the cast.
     */
    public static Resources with(Resources base, Object... idsAndValues) {
        Map<Integer, String> values = new HashMap<>();
        for (int i = 0; i < idsAndValues.length; i += 2) {
            values.put((Integer) idsAndValues[i], (String) idsAndValues[i + 1]);
        }
        return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                // Only getString(int) is answered from the map; other resource reads return the
                // app's own values.
                return values.containsKey(id) ? values.get(id) : super.getString(id);
            }
        };
    }
}
