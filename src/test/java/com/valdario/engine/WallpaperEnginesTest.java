/*
 * Runs the wallpaper engines under Robolectric with native graphics and checks what they draw,
 * play and open. Each test builds an engine through engine(), which gives it a 320x470 surface and
 * records it so stopDrawLoops can hide and destroy it afterwards. Drawing is checked by calling
 * the engine's private drawAll on a canvas over a bitmap of the same size, then sampling pixels
 * against the placeholder gif colours. Sound is checked through the media players gathered by the
 * create listener. Taps are sent as ACTION_UP events, and the next started activity shows whether
 * settings opened.
 */
package com.valdario.engine;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.valdario.activity.HomeActivity;
import com.valdario.activity.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperEnginesTest {
    // the placeholder gifs: a light rectangle in the middle of a darker ground
    private static final int S1_MIDDLE = Color.rgb(250, 200, 200);
    private static final int S1_GROUND = Color.rgb(200, 40, 40);
    /**
     * Only the middle colour of the third background is sampled, so no ground colour is kept for
     * it.
     */
    private static final int S3_MIDDLE = Color.rgb(200, 210, 250);

    /**
     * Gives both the preferences the engines read and the shadow that records started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the create listener in device(), in creation order, so the last entry is the
     * player made most recently.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Every engine made by a test goes here so the teardown can stop it, including those built by
     * hand in the landscape test.
     */
    private final List<WallpaperService.Engine> engines = new ArrayList<>();

    @Before
    public void device() {
        // Each media source reports a 60000 ms length and no preparation delay, so any sound the
        // engines set is known to the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void stopDrawLoops() {
        for (WallpaperService.Engine engine : engines) {
            // Each engine is hidden before it is destroyed, the order a real surface goes through,
            // so loops and players started while visible stop before the next test.
            engine.onVisibilityChanged(false);
            engine.onDestroy();
        }
    }

    private SharedPreferences prefs() {
        // Uses the same preferences file as the app, named by HomeActivity; mode 0 is
        // MODE_PRIVATE.
        return app.getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, 0);
    }

    private WallpaperService.Engine engine(Class<? extends WallpaperService> service) {
        // setupService runs the service's onCreate before the engine is asked for, as the system
        // would.
        WallpaperService.Engine engine = Robolectric.setupService(service).onCreateEngine();
        // The surface size matches the bitmap in frame(), so pixel coordinates in the assertions
        // mean the same point on both.
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 320, 470);
        engines.add(engine);
        return engine;
    }

    private Bitmap frame(WallpaperService.Engine engine) {
        Bitmap bitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        // drawAll is private, so it is called by reflection, with the Canvas parameter type
        // spelled out to pick the method.
        ReflectionHelpers.callInstanceMethod(engine, "drawAll", ClassParameter.from(Canvas.class, new Canvas(bitmap)));
        return bitmap;
    }

    private List<Elements> elements(WallpaperService.Engine engine) {
        return ReflectionHelpers.getField(engine, "elements");
    }

    private Intent tap(WallpaperService.Engine engine, float x, float y) {
        // Only the finger lift is sent, at time 0 with no meta state; the engines react to it
        // without a matching down event.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // Returns null when the tap started nothing, which the tests read as settings not opening.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertSettingsOpened(Intent intent) {
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // The engine starts the activity from a service context, so FLAG_ACTIVITY_NEW_TASK must be
        // set or the platform refuses the start.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void gifIsDrawnStretchedAndReloadedWhenTheBackgroundChanges() {
        WallpaperService.Engine engine = engine(GIFCleanWallpaperActivity.class);
        Bitmap frame = frame(engine);
        assertEquals(S1_MIDDLE, frame.getPixel(160, 235));
        assertEquals(S1_GROUND, frame.getPixel(5, 5));
        // the 160x240 gif's middle half fills the middle half of the 320x470 surface
        assertEquals(S1_MIDDLE, frame.getPixel(82, 120));
        assertEquals(S1_GROUND, frame.getPixel(78, 120));

        // commit writes at once, so the very next frame must already show the reloaded third gif.
        prefs().edit().putString("optionBackground", "bg3").commit();
        assertEquals(S3_MIDDLE, frame(engine).getPixel(160, 235));
    }

    @Test
    public void gifWithSoundLoopsTheChosenSoundWhileVisibleAndItsIconOpensSettings() {
        // Sound and volume are stored before the engine is created, so it starts with these
        // values.
        prefs().edit().putString("optionSound", "sound_2").putFloat("volume", 0.5f).commit();
        WallpaperService.Engine engine = engine(GIFCleanSoundWallpaperActivity.class);
        engine.onVisibilityChanged(true);
        MediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertEquals(com.valdario.R.raw.sound_2, shadowOf(player).getSourceResId());
        // The shadow records left and right volume separately; the left one shows the stored 0.5
        // was applied.
        assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0f);
        engine.onVisibilityChanged(false);
        assertFalse(player.isPlaying());

        // A pixel near the top-left corner differs from the gif's ground, showing the icon drawn
        // over it; a tap in that corner opens settings.
        assertTrue(frame(engine).getPixel(25, 75) != S1_GROUND);
        assertSettingsOpened(tap(engine, 20, 20));
        // A tap away from the icon starts no activity.
        assertNull(tap(engine, 200, 20));
    }

    @Test
    public void dropsFollowDensitySpeedAndSwitch() {
        prefs().edit().putString("optionRainDropsDensity", "low").commit();
        // Each density needs a fresh engine, since the count is taken from the elements made for
        // that engine.
        int low = elements(engine(GifDropsWallpaperActivity.class)).size();
        prefs().edit().putString("optionRainDropsDensity", "high").commit();
        WallpaperService.Engine engine = engine(GifDropsWallpaperActivity.class);
        int high = elements(engine).size();
        // Turning drops off leaves exactly one element, so a count above 1 means drops were made;
        // the message shows both counts if the check fails.
        assertTrue(low + " < " + high, 1 < low && low < high);

        prefs().edit().putString("optionRainDropsSpeed", "slow").commit();
        // The element at index 2 is compared, as it is a drop; index 0 is not used for this check.
        int slow = elements(engine(GifDropsWallpaperActivity.class)).get(2).velocity;
        prefs().edit().putString("optionRainDropsSpeed", "fast").commit();
        // Fast drops move 4 units per step more than slow ones.
        assertEquals(slow + 4, elements(engine(GifDropsWallpaperActivity.class)).get(2).velocity);

        prefs().edit().putBoolean("Raindrops", false).commit();
        assertEquals(1, elements(engine(GifDropsWallpaperActivity.class)).size());

        Bitmap frame = frame(engine);
        assertTrue(frame.getPixel(25, 75) != S1_GROUND);
        assertSettingsOpened(tap(engine, 20, 20));
        // With optionSettings off, the same corner tap opens nothing.
        prefs().edit().putBoolean("optionSettings", false).commit();
        assertNull(tap(engine, 20, 20));
    }

    /**
     * Collects each element's start x in list order, so arrays from before and after a surface
     * change can be compared one to one.
     */
    private float[] startX(WallpaperService.Engine engine) {
        List<Elements> elements = elements(engine);
        float[] startX = new float[elements.size()];
        for (int i = 0; i < startX.length; i++) {
            startX[i] = elements.get(i).startX;
        }
        return startX;
    }

    /**
     * Sends a new surface size to the same engine, as a rotation does.
     */
    private static void turn(WallpaperService.Engine engine, int width, int height) {
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, width, height);
    }

    @Test
    public void dropsStartWiderOnceInLandscapeAndTheGifFollowsTheSurface() {
        for (Class<? extends WallpaperService> service : List.of(GifDropsWallpaperActivity.class, GifDropsSoundWallpaperActivity.class)) {
            // Built without engine(), so the first start positions are read before the engine has
            // been given any surface size.
            WallpaperService.Engine engine = Robolectric.setupService(service).onCreateEngine();
            engines.add(engine);
            float[] portrait = startX(engine);
            turn(engine, 320, 470);
            // A portrait surface leaves the start positions as they were.
            assertArrayEquals(portrait, startX(engine), 0f);
            turn(engine, 470, 320);
            // Landscape is sent twice to show the widening is applied once, not once per surface
            // change.
            turn(engine, 470, 320);
            float[] landscape = startX(engine);
            for (int i = 0; i < portrait.length; i++) {
                // Each start x is exactly doubled in landscape.
                assertEquals(2 * portrait[i], landscape[i], 0f);
            }
            turn(engine, 320, 470);
            // Returning to portrait restores the original positions exactly.
            assertArrayEquals(portrait, startX(engine), 0f);
        }
        // the 160x240 gif is stretched to the landscape surface's height
        WallpaperService.Engine engine = engines.get(engines.size() - 1);
        turn(engine, 470, 320);
        // mScaleY is the surface height over the gif height: 320 / 240 ≈ 1.333.
        assertEquals(320 / 240f, (float) ReflectionHelpers.getField(engine, "mScaleY"), 0.001f);
    }

    @Test
    public void dropsWithSoundResumeOnATapAndOpenSettingsFromTheCornerByDefault() {
        WallpaperService.Engine engine = engine(GifDropsSoundWallpaperActivity.class);
        // More than one element means drops were made, as in the density test.
        assertTrue(elements(engine).size() > 1);
        assertEquals(S1_MIDDLE, frame(engine).getPixel(160, 235));

        engine.onVisibilityChanged(true);
        MediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.isPlaying());
        engine.onVisibilityChanged(false);
        assertFalse(player.isPlaying());

        // A tap away from the corner resumes the paused player and opens nothing.
        assertNull(tap(engine, 200, 300));
        assertTrue(player.isPlaying());
        // No optionSettings value was stored in this test, so the corner tap works by default.
        assertSettingsOpened(tap(engine, 20, 20));
    }
}
