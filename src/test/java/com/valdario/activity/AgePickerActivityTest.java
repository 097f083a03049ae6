/*
 * Tests the age gate. Agreeing on a real age range stores an age and opens home, the placeholder
 * is refused, a stored age skips the gate, and the policy link opens the privacy URL. storedAge
 * reads userAge from the shared preferences file and returns -1 when nothing is stored.
 */
package com.valdario.activity;

import android.app.Application;
import android.content.Intent;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.valdario.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AgePickerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private int storedAge() {
        return app.getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, 0).getInt("userAge", -1);
    }

    @Test
    public void agreeingOnAnAgeRangeStoresItAndOpensHome() {
        AgePickerActivity activity = Robolectric.buildActivity(AgePickerActivity.class).setup().get();
        NumberPicker picker = activity.findViewById(R.id.agePicker);
        // Picker value 5 is stored as age 18.
        picker.setValue(5);
        activity.findViewById(R.id.btnIAgree).performClick();

        assertEquals(18, storedAge());
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theGateRefusesThePlaceholderAndBlinksThePicker() {
        AgePickerActivity activity = Robolectric.buildActivity(AgePickerActivity.class).setup().get();
        NumberPicker picker = activity.findViewById(R.id.agePicker);
        // The index getValue() - 1 assumes the picker's minimum is 1.
        assertEquals("- -", picker.getDisplayedValues()[picker.getValue() - 1]);

        activity.findViewById(R.id.btnIAgree).performClick();
        // Alpha drops as soon as the click is refused; after one second of looper time it is back
        // at 1.
        assertTrue(picker.getAlpha() < 1f);
        shadowOf(app.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        assertEquals(1f, picker.getAlpha(), 0f);
        // A refused click stores nothing, starts nothing and keeps the gate open.
        assertEquals(-1, storedAge());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aStoredAgeGoesStraightOnToHome() {
        // Written before the activity is built, so its onCreate already sees the stored age.
        app.getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, 0).edit().putInt("userAge", 26).commit();
        AgePickerActivity activity = Robolectric.buildActivity(AgePickerActivity.class).setup().get();

        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePrivacyLinkOpensThePolicy() {
        AgePickerActivity activity = Robolectric.buildActivity(AgePickerActivity.class).setup().get();
        TextView description = activity.findViewById(R.id.txtPolicyAgreementDescription);
        Spannable text = (Spannable) description.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The first clickable span must cover exactly the privacy-and-terms text.
        assertEquals(activity.getString(R.string.txt_privacy_and_terms),
                text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());

        // Calls the span directly instead of simulating a touch.
        links[0].onClick(description);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.privacyPolicyUrl), intent.getDataString());
    }
}
