/*
 * Drives SettingsActivity as a user would. tap() finds a preference's row in the list and clicks
 * it, then idle() lets two seconds of main-looper time pass so that dialogs, ad loads and players
 * settle. The background dialog is read through its row views, where a row's child 1 shows or
 * hides its lock. Choosing an unlocked row stores bgN, a locked row leads to a video offer or the
 * locked alert, and a daily unlock reaches an open dialog. Sound and volume are checked through
 * the players the create listener collects, and the store and privacy rows through the next
 * started activity's data.
 */
package com.valdario.preferences;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.valdario.AppStartTest;
import com.valdario.R;
import com.valdario.activity.HomeActivity;
import com.valdario.activity.SettingsActivity;
import com.valdario.notification.AlarmReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Set before each test by openSettings and used by every helper that finds preferences.
     */
    private SettingsActivity settings;

    @Before
    public void openSettings() {
        // Same media setup as the engine tests: every source reports 60000 ms and the players are
        // collected in creation order.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // setup takes the activity through create, start and resume, so the preference list and
        // its adapter exist.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, 0);
    }

    private void idle() {
        // Unlike plain idle, idleFor moves the clock two seconds ahead, so delayed tasks also run.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Taps the preference's row in the settings list, as a user does. */
    private <T extends Preference> T tap(String key) {
        Preference preference = settings.findPreference(key);
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Adapter items are the preference objects themselves, so the row is matched by
            // identity.
            if (adapter.getItem(i) == preference) {
                // The click is made with no view, passing the position as both position and id.
                list.performItemClick(null, i, i);
                idle();
                @SuppressWarnings("unchecked") T tapped = (T) preference;
                return tapped;
            }
        }
        // Fails the test when the preference has no row in the list.
        throw new AssertionError("no row for " + key);
    }

    private ViewGroup backgroundRow(PartSelectableList list, int index) {
        return (ViewGroup) ((ViewGroup) list.getDialog().findViewById(R.id.bgSelectionMain)).getChildAt(index);
    }

    private int lockVisibility(PartSelectableList list, int index) {
        // Child 1 of a row is the view whose visibility marks the lock.
        return backgroundRow(list, index).getChildAt(1).getVisibility();
    }

    @Test
    public void choosingAnUnlockedBackgroundStoresItAndCloses() {
        PartSelectableList list = tap("optionBackground");
        assertTrue(list.isShowing());
        // Six rows: index 2 (bg3) is unlocked and index 3 (bg4) locked, matching backgrounds_4
        // being locked by default.
        assertEquals(6, ((ViewGroup) list.getDialog().findViewById(R.id.bgSelectionMain)).getChildCount());
        assertEquals(View.INVISIBLE, lockVisibility(list, 2));
        assertEquals(View.VISIBLE, lockVisibility(list, 3));
        // The native ad holder has one child once the ad load has been answered.
        assertEquals(1, ((ViewGroup) list.getDialog().findViewById(R.id.rlNativeItemRoot)).getChildCount());

        // Row index 1 stores "bg2", one more than the index.
        backgroundRow(list, 1).performClick();
        idle();
        assertEquals("bg2", prefs().getString("optionBackground", null));
        assertFalse(list.isShowing());
    }

    @Test
    public void aLockedBackgroundUnlocksByRewardedVideoThenShowsTheLockedAlert() {
        PartSelectableList list = tap("optionBackground");
        List<Object> told = new ArrayList<>();
        // Records each value the dialog reports, to check at the end that only the unlocked choice
        // was reported.
        list.setOnPreferenceChangeListener((preference, value) -> told.add(value));
        backgroundRow(list, 4).performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.alert_watch_video_to_unlock_message), shadowOf(offer).getMessage().toString());
        // Accepting the offer runs the rewarded video; idle lets the reward reach the dialog.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(prefs().getBoolean("backgrounds_5", true));
        assertEquals("bg5", prefs().getString("optionBackground", null));
        assertEquals(View.INVISIBLE, lockVisibility(list, 4));
        assertEquals(app.getString(R.string.background_unlocked_by_watching_video), ShadowToast.getTextOfLatestToast());

        // the watched video is not reloaded
        backgroundRow(list, 5).performClick();
        // Row 5 (bg6) is still locked and the video was already used, so the locked alert appears
        // instead of the offer.
        AlertDialog locked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.alert_background_locked_message), shadowOf(locked).getMessage().toString());
        assertTrue(prefs().getBoolean("backgrounds_6", false));

        locked.dismiss();
        list.getDialog().dismiss();
        idle();
        // Only bg5 was reported; the locked row and dismissing the dialogs added nothing.
        assertEquals(List.of("bg5"), told);
    }

    @Test
    public void aDailyUnlockReachesTheOpenBackgroundDialog() {
        PartSelectableList list = tap("optionBackground");
        // An intent whose action is only the package name makes the receiver unlock the next
        // background; the open dialog then clears row 3's lock.
        new AlarmReceiver().onReceive(app, new Intent(app.getPackageName()));
        idle();

        assertEquals(View.INVISIBLE, lockVisibility(list, 3));
        backgroundRow(list, 3).performClick();
        idle();
        assertEquals("bg4", prefs().getString("optionBackground", null));
    }

    @Test
    public void choosingASoundPlaysItAndOkStoresIt() {
        SoundDialogPreference sound = tap("optionSound");
        RadioGroup group = sound.getDialog().findViewById(R.id.radio_sound_selection);
        // Two sounds are offered, and the first is checked when nothing is stored.
        assertEquals(2, group.getChildCount());
        assertTrue(((RadioButton) group.getChildAt(0)).isChecked());

        // Picking a button plays its sound as a preview; the choice is stored only when OK is
        // pressed.
        group.getChildAt(1).performClick();
        idle();
        MediaPlayer playing = players.get(players.size() - 1);
        assertTrue(playing.isPlaying());
        assertEquals(R.raw.sound_2, shadowOf(playing).getSourceResId());

        ((AlertDialog) sound.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("sound_2", prefs().getString("optionSound", null));
    }

    @Test
    public void volumePlaysTheChosenSoundLoopingAndOkStoresTheBar() {
        // Stored before the dialog opens, so the volume dialog plays this sound on a loop.
        prefs().edit().putString("optionSound", "sound_2").commit();
        DialogPreference volume = tap("volume");
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(R.raw.sound_2, shadowOf(player).getSourceResId());
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());

        ((SeekBar) volume.getDialog().findViewById(R.id.volumeSeekBar)).setProgress(40);
        // A bar value of 40 gives a volume of 0.4, so the bar counts in hundredths.
        assertEquals(0.4f, shadowOf(player).getLeftVolume(), 0.001f);

        ((AlertDialog) volume.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // OK stores the bar's value as a float under "volume".
        assertEquals(0.4f, prefs().getFloat("volume", 0f), 0.001f);
    }

    @Test
    public void moreAppsRowFallsBackToTheWebStoreWithoutTheStoreApp() {
        String web = "http://play.google.com/store/search?q=pub:Example Publisher";
        // browserOnly is given the store's web search address; the test expects that address to be
        // opened instead of the store scheme.
        AppStartTest.browserOnly(app, web);
        Preference more = ((PreferenceCategory) settings.findPreference("recommended")).getPreference(0);
        // The click goes to the row's text view, which handles it, not to the list row.
        more.getView(null, settings.getListView()).findViewById(R.id.txtPreferenceText).performClick();
        assertEquals(web, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void moreAppsAndPrivacyRowsOpenTheStoreAndThePolicy() {
        ListView list = settings.getListView();
        Preference more = ((PreferenceCategory) settings.findPreference("recommended")).getPreference(0);
        more.getView(null, list).findViewById(R.id.txtPreferenceText).performClick();
        // Without browserOnly, the store's market scheme is opened.
        assertEquals("market://search?q=pub:Example Publisher", shadowOf(app).getNextStartedActivity().getDataString());

        Preference privacy = ((PreferenceCategory) settings.findPreference("privacyPolicy")).getPreference(0);
        // The privacy row handles a click on its whole view and opens the policy page.
        privacy.getView(null, list).performClick();
        assertEquals("https://example.com/privacy", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
