/*
 * Stand-in for com.shawnlin:number-picker, which no public registry serves (stubs/, see README):
 * it hands on to android.widget.NumberPicker, which does the picking.
 */
package com.shawnlin.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

public class NumberPicker extends android.widget.NumberPicker {
    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
