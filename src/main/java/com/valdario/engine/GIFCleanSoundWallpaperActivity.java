/*
 * Runs a live wallpaper that loops an animated Movie, decoded from a raw resource and stretched to
 * fill the surface, draws moving overlay bitmaps on top, and plays a looping sound. The service
 * reads the sound preference once at creation, works out display scale factors with a large-screen
 * adjustment, and creates one CubeEngine per wallpaper surface. All engines share the service's
 * media player, preferences, handler, visibility flag and last surface size. Each engine's
 * runnable calls drawFrame, which advances the movie clock, draws the movie and elements, steps
 * the elements, and reposts itself every 20 ms until a hide or surface loss removes it. Preference
 * changes rebuild the movie, player and element list, and surface changes rescale the movie and
 * shift element positions between portrait and landscape.
 */
package com.valdario.engine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.valdario.LiveWallpaperApplication;
import com.valdario.R;
import com.valdario.activity.SettingsActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * Engines are inner instances of this service, so the player, preferences, handler, visibility
 * flag and stored surface size declared here are seen and changed by every engine at once.
 */
public class GIFCleanSoundWallpaperActivity extends WallpaperService {

    /**
     * Each engine posts its own draw runnable here, and removeCallbacks with that runnable cancels
     * only that engine's pending frame.
     */
    private final Handler mHandler = new Handler();
    /**
     * Written by the visibility, surface-destroyed and offset callbacks of any engine;
     * onOffsetsChanged reads it to restart drawing after it was cleared.
     */
    private boolean mVisible;
    private SharedPreferences mPrefs;

    /**
     * Shared by all engines: an engine's onDestroy releases it and sets it to null, and drawFrame
     * of an engine with sound on creates a new one.
     */
    private MediaPlayer mediaPlayer;

    public static String SHARED_PREFS_NAME;
    public static boolean klik = false;

    Random randomGenerator;
    /**
     * Start as the display density; onCreate raises scale and scaleBrzina and lowers scaleRotacija
     * on screens with a diagonal above 9 inches.
     */
    public float scaleBrzina;
    public float scaleRotacija;
    public float scale;
    boolean soundEnabled;
    /**
     * visina and sirina hold the display height and width in pixels and are reread by each engine
     * on construction, surface change and preference change.
     */
    int visina;
    int sirina;
    /**
     * Resource id of the chosen sound, found by its option name in the application's map; volume
     * is applied to both channels and defaults to 1.0.
     */
    int soundResId;
    float volume;
    String sound;


    BitmapFactory.Options options;
    /**
     * Last surface size passed to onSurfaceChanged by any engine; update falls back to display
     * metrics while either is still 0.
     */
    int width;
    int height;
    double inches = 0;
    /**
     * Becomes true after the first orientation shift of element start positions in
     * onSurfaceChanged, and is shared by all engines.
     */
    boolean firstTime = false;

    @Override
    public void onCreate() {
        super.onCreate();

        // Sound is set up before any engine exists, so when enabled the looping player starts
        // right away at the stored volume.
        mPrefs = getSharedPreferences(GIFCleanSoundWallpaperActivity.SHARED_PREFS_NAME, MODE_PRIVATE);
        soundEnabled = mPrefs.getBoolean("soundEnabled", Boolean.parseBoolean(getString(R.string.firstSoundEnabled)));
        if (soundEnabled) {
            volume = mPrefs.getFloat("volume", 1.0f);
            sound = mPrefs.getString("optionSound",
                    getString(R.string.firstSound));

            // The stored sound name must be a key of the application's map, whose value is the
            // resource handed to MediaPlayer.create.
            soundResId = LiveWallpaperApplication.mapOfSounds.get(sound);
            mediaPlayer = MediaPlayer.create(getApplicationContext(), soundResId);
            mediaPlayer.setVolume(volume, volume);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        } else {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                try {
                    mediaPlayer.pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        scaleBrzina = getResources().getDisplayMetrics().density;
        scaleRotacija = getResources().getDisplayMetrics().density;

        randomGenerator = new Random();

        options = new BitmapFactory.Options();

        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        options.inPurgeable = true;
        options.inInputShareable = true;

        scale = getResources().getDisplayMetrics().density;
        visina = getResources().getDisplayMetrics().heightPixels;
        sirina = getResources().getDisplayMetrics().widthPixels;

        DisplayMetrics dm = getBaseContext().getResources()
                .getDisplayMetrics();

        // The diagonal in inches is the pixel diagonal divided by dpi: 1600x2560 at 320 dpi gives
        // sqrt(1600² + 2560²) ≈ 3019 px, and 3019 / 320 ≈ 9.43, so the large-screen branch runs.
        double x = Math.pow(dm.widthPixels, 2);
        double y = Math.pow(dm.heightPixels, 2);
        double inches = Math.sqrt(x + y) / dm.densityDpi;

        // larger screens (tablets) get bigger scale and slower rotation
        if (inches > 9) {
            // With density 2.0 this yields scale 4.0, scaleBrzina 4.0 and scaleRotacija 1.2.
            scale *= 2;
            scaleBrzina *= 2;
            scaleRotacija *= 0.6;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Engine onCreateEngine() {
        // The system asks for one engine per wallpaper surface, and each gets its own element
        // list, movie and draw loop.
        return new CubeEngine();
    }

    /**
     * Renders one surface and follows preference changes; its own soundEnabled and sound fields
     * hide the service's, while the player, volume, handler, visibility flag and surface size
     * still come from the service.
     */
    class CubeEngine extends Engine implements
            SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Paint for the elements; drawAll sets its alpha for each element before drawing that
         * element.
         */
        private final Paint mPaint = new Paint();
        private final Paint mPaintBG = new Paint();
        Matrix m = new Matrix();
        Canvas c;
        SurfaceHolder holder;

        public String shape;
        public String RainDropDensity;
        public String RainDropSpeed;

        public boolean SettShort;
        public boolean Rain;
        public boolean Raindrops;

        /**
         * Set from the speed option: normal gives 2, slow 0 and fast 4, and any other value keeps
         * the previous number.
         */
        public float brzinaRainDrops;

        /**
         * Position of the last ACTION_UP in surface pixels, tested against the settings corner.
         */
        public float eventX;
        public float eventY;

        /**
         * Drawn and stepped every frame; the whole list is replaced, not edited, on each
         * preference change.
         */
        public ArrayList<Elements> elements;

        public Bitmap slikaElement22;
        public Bitmap slikaElement23;
        public Bitmap slikaElement24;

        /**
         * Decoded from the raw resource picked by the background option; mMovieDuration is its
         * length in ms, forced to at least 1 so the modulo in tick never divides by zero.
         */
        private Movie mMovie;
        private int mMovieDuration;
        public InputStream is;
        /**
         * Per-axis factors that stretch the movie to the surface, set in onSurfaceChanged and
         * onSharedPreferenceChanged.
         */
        float mScaleX, mScaleY;
        /**
         * True while the elements' start x are doubled for a landscape surface; AddElements lays
         * them out for portrait.
         */
        boolean startXDoubled;
        public int ugaoKise;

        public String RainbowType;
        public float brzinaRain;

        /**
         * Movie time in ms to draw; -1 means the clock is not running and the next tick records
         * mStart.
         */
        int mWhen;
        long mStart;

        public boolean soundEnabled;
        public String sound;

        /**
         * Posted by drawFrame after every frame; each engine owns one, so removing it stops only
         * this engine's loop.
         */
        private final Runnable mDraw = new Runnable() {
            public void run() {
                drawFrame();
            }
        };

        CubeEngine() {

            elements = new ArrayList<Elements>();

            mPaint.setTextSize(72);
            mPaint.setAntiAlias(true);
            mPaint.setFilterBitmap(true);
            mPaint.setDither(false);

            mPaintBG.setAntiAlias(true);
            mPaintBG.setFilterBitmap(true);
            mPaintBG.setDither(true);

            // Registering and then calling the listener with a null key loads the movie, player
            // and element list once before the fields below are read again.
            mPrefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
            mPrefs.registerOnSharedPreferenceChangeListener(this);
            onSharedPreferenceChanged(mPrefs, null);

            shape = mPrefs.getString("optionBackground",
                    getString(R.string.firstPicture));
            RainDropDensity = mPrefs.getString("optionFour",
                    getString(R.string.firstRainDropsDensity));
            RainDropSpeed = mPrefs.getString("optionFive",
                    getString(R.string.firstRainDropsSpeed));
            SettShort = mPrefs.getBoolean("optionSettings",
                    Boolean.parseBoolean(getString(R.string.firstSettingsShortcut)));
            Rain = mPrefs.getBoolean("Rain", true);
            Raindrops = mPrefs.getBoolean("Raindrops", true);

            visina = getResources().getDisplayMetrics().heightPixels;
            sirina = getResources().getDisplayMetrics().widthPixels;

            // The background option from its third character on is parsed as an int to name the
            // resource: a value "ab07" yields 7 and so "raw/s7". A non-numeric tail throws
            // NumberFormatException, and a name with no match gives id 0, which openRawResource
            // rejects.
            int resource_id = getResources().getIdentifier("raw/s" + Integer.parseInt(shape.substring(2)), "raw", getPackageName());


            is = getResources().openRawResource(resource_id);
            if (is != null) {
                // The stream is closed and dropped right after decoding, so no raw resource stays
                // open.
                mMovie = Movie.decodeStream(is);
                mMovieDuration = mMovie.duration() > 0 ? mMovie.duration() : 1;
                try { is.close(); } catch (IOException e) { e.printStackTrace(); }
                is = null;
            }

            // Restarts the movie clock so the next tick begins at time 0.
            mWhen = -1;
            soundEnabled = mPrefs.getBoolean("soundEnabled", Boolean.parseBoolean(getString(R.string.firstSoundEnabled)));
            if (soundEnabled) {
                volume = mPrefs.getFloat("volume", 1.0f);
                sound = mPrefs.getString("optionSound",
                        getString(R.string.firstSound));

                soundResId = LiveWallpaperApplication.mapOfSounds.get(sound);

                // The player already in the shared field, from the service or another engine, is
                // reset and released before being replaced; the new one is not started here.
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                    mediaPlayer.release();
                }

                mediaPlayer = MediaPlayer.create(getApplicationContext(), soundResId);
                mediaPlayer.setVolume(volume, volume);
                mediaPlayer.setLooping(true);
            } else {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    try {
                        mediaPlayer.pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


            if (RainDropSpeed.equals("normal"))
                brzinaRainDrops = 2;
            else if (RainDropSpeed.equals("slow"))
                brzinaRainDrops = 0;
            else if (RainDropSpeed.equals("fast"))
                brzinaRainDrops = 4;


            // Starting from a new list keeps AddElements from adding a second copy of what the
            // listener call already added.
            if (elements != null) {
                elements = null;
            }
            elements = new ArrayList<Elements>();
            AddElements();

            // Before a surface exists lockCanvas returns null and nothing is drawn, but the 20 ms
            // loop is posted all the same.
            drawFrame();
        }

        /**
         * Lays out elements for a portrait surface; only the settings icon is ever added, and only
         * when the shortcut option is on, so the list can be empty.
         */
        void AddElements() {

            if (SettShort) {

                Elements s1 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.settings_icon));
                s1.randomProgress(false);
                s1.motion(false, 0, 0, 5, 55, true);
                s1.alfa(false, 5000, 180, 1);
                s1.scale(false, 5000, 1.0f, 0);
                s1.rotate(false, 2000, 0.0f, false);
                elements.add(s1);
            }
        }

        /**
         * True only with an active network that reports connected; with no network
         * getActiveNetworkInfo returns null and this returns false.
         */
        private boolean isNetworkAvailable() {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) GIFCleanSoundWallpaperActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }

        @Override
        public void onTouchEvent(MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_UP) {


                // The shortcut option is read again on every release rather than taken from the
                // field.
                SettShort = mPrefs.getBoolean("optionSettings",
                        Boolean.parseBoolean(getString(R.string.firstSettingsShortcut)));

                eventX = event.getX();
                eventY = event.getY();

                // Only releases inside the 155 by 155 pixel square at the top-left count: x 100, y
                // 150 opens settings, while x 100, y 160 does not.
                if (!(eventX > 155.0 || eventY > 155.0)) {

                    if (SettShort) {
                        //Settings
                        Intent intent = new Intent(GIFCleanSoundWallpaperActivity.this, SettingsActivity.class);
                        // A service context has no task of its own, so the activity has to start
                        // in a new task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            }
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            // Touch events must be on for the settings tap to arrive; the engine joins the
            // application-wide list that onVisibilityChanged scans.
            setTouchEventsEnabled(true);
            LiveWallpaperApplication.listOfEngines.add(this);
        }

        @Override
        public void onDestroy() {

            super.onDestroy();
            // A destroyed engine no longer follows the settings.
            mPrefs.unregisterOnSharedPreferenceChangeListener(this);
            // Cancels only this engine's pending frame; other engines keep drawing.
            mHandler.removeCallbacks(mDraw);

            // Every element bitmap is recycled and cleared, so this list must not be drawn again.
            for (int i = 0; i < elements.size(); i++) {

                if (elements.get(i).b != null) {
                    elements.get(i).b.recycle();
                    elements.get(i).b = null;
                }
            }

            // Releases the shared player even while other engines run; drawFrame of a running
            // engine with sound on then builds a new one.
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            if (LiveWallpaperApplication.listOfEngines != null) {
                LiveWallpaperApplication.listOfEngines.remove(this);
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {

            mVisible = visible;
            if (visible) {
                // Drawing restarts the frame loop, then the shared player resumes if this engine
                // has sound on.
                drawFrame();

                if (mediaPlayer != null && !mediaPlayer.isPlaying() && soundEnabled) {
                    mediaPlayer.start();
                }


            } else {
                // A hidden engine stops posting frames.
                mHandler.removeCallbacks(mDraw);

                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }

                // The pause is undone when more than one engine is registered and any of them is
                // still visible, so hiding one surface does not silence sound another is showing;
                // the check uses this engine's soundEnabled.
                if (LiveWallpaperApplication.listOfEngines != null && LiveWallpaperApplication.listOfEngines.size() > 1) {

                    for (int i = 0; i < LiveWallpaperApplication.listOfEngines.size(); i++) {

                        if (LiveWallpaperApplication.listOfEngines.get(i).isVisible()) {
                            if (mediaPlayer != null && !mediaPlayer.isPlaying() && soundEnabled) {
                                mediaPlayer.start();
                            }
                        }
                    }
                }

            }


        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format,
                                     int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);

            // Preferences and display size are read again on every surface change, and the speed
            // mapping is the same as in the constructor.
            shape = mPrefs.getString("optionBackground",
                    getString(R.string.firstPicture));
            RainDropDensity = mPrefs.getString("optionFour",
                    getString(R.string.firstRainDropsDensity));
            RainDropSpeed = mPrefs.getString("optionFive",
                    getString(R.string.firstRainDropsSpeed));
            SettShort = mPrefs.getBoolean("optionSettings",
                    Boolean.parseBoolean(getString(R.string.firstSettingsShortcut)));
            Rain = mPrefs.getBoolean("Rain", true);
            Raindrops = mPrefs.getBoolean("Raindrops", true);

            visina = getResources().getDisplayMetrics().heightPixels;
            sirina = getResources().getDisplayMetrics().widthPixels;

            if (RainDropSpeed.equals("normal"))
                brzinaRainDrops = 2;
            else if (RainDropSpeed.equals("slow"))
                brzinaRainDrops = 0;
            else if (RainDropSpeed.equals("fast"))
                brzinaRainDrops = 4;

            // In landscape the start x positions are doubled, and back in portrait they are halved,
            // so elements keep their place as the screen gets wider or narrower. A surface change
            // that keeps the orientation leaves them.
            if (width > height) {

                RainDropDensity = mPrefs.getString("optionFour",
                        getString(R.string.firstRainDropsDensity));
                RainDropSpeed = mPrefs.getString("optionFive",
                        getString(R.string.firstRainDropsSpeed));
                SettShort = mPrefs.getBoolean("optionSettings",
                        Boolean.parseBoolean(getString(R.string.firstSettingsShortcut)));
                Rain = mPrefs.getBoolean("Rain", true);
                Raindrops = mPrefs.getBoolean("Raindrops", true);


                // startXDoubled keeps doubling from repeating: two landscape changes in a row move
                // a startX of 40 to 80, not to 160.
                if (startXDoubled) {
                    // already laid out for landscape
                } else if (firstTime) {

                    for (int i = 0; i < elements.size(); i++) {

                        elements.get(i).startX = elements.get(i).startX * 2;
                        elements.get(i).x = elements.get(i).startX;
                    }
                } else {

                    for (int i = 0; i < elements.size(); i++) {

                        elements.get(i).startX = elements.get(i).startX * 2;
                        elements.get(i).x = elements.get(i).startX;
                    }
                    // Records that a shift has happened; both branches move the elements the same
                    // way.
                    firstTime = true;
                }
                startXDoubled = true;

            } else {

                RainDropDensity = mPrefs.getString("optionFour",
                        getString(R.string.firstRainDropsDensity));
                RainDropSpeed = mPrefs.getString("optionFive",
                        getString(R.string.firstRainDropsSpeed));
                SettShort = mPrefs.getBoolean("optionSettings",
                        Boolean.parseBoolean(getString(R.string.firstSettingsShortcut)));
                Rain = mPrefs.getBoolean("Rain", true);
                Raindrops = mPrefs.getBoolean("Raindrops", true);


                // Only a list that was doubled gets halved, so 80 goes back to 40 and a portrait
                // list stays as it is.
                if (!startXDoubled) {
                    // already laid out for portrait
                } else if (firstTime) {

                    for (int i = 0; i < elements.size(); i++) {

                        elements.get(i).startX = elements.get(i).startX / 2;
                        elements.get(i).x = elements.get(i).startX;
                    }
                } else {

                    for (int i = 0; i < elements.size(); i++) {

                        elements.get(i).startX = elements.get(i).startX / 2;
                        elements.get(i).x = elements.get(i).startX;
                    }
                    firstTime = true;
                }
                startXDoubled = false;

            }

            // The stored height and width always follow the latest surface.
            GIFCleanSoundWallpaperActivity.this.height = height;

            GIFCleanSoundWallpaperActivity.this.width = width;


            getSurfaceHolder();

            c = null;

            // Stretches the movie over the whole surface on each axis: a 1080x1920 surface and a
            // 540x960 movie give 2.0 and 2.0, while 1920x1080 gives about 3.56 and 1.13, so the
            // frame is distorted, not cropped.
            mScaleX = GIFCleanSoundWallpaperActivity.this.width / (mMovie.width() * 1.0f);
            mScaleY = GIFCleanSoundWallpaperActivity.this.height / (mMovie.height() * 1.0f);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // With no surface no canvas can be locked, so the loop stops; clearing the shared flag
            // lets onOffsetsChanged restart drawing.
            mVisible = false;
            mHandler.removeCallbacks(mDraw);

        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                                     float xStep, float yStep, int xPixels, int yPixels) {

            // A scroll while the flag is false sets it and redraws, which also reposts the 20 ms
            // loop.
            if (!mVisible) {

                mVisible = true;

                drawFrame();
            }
        }

        void drawTouchPoint(Canvas c) {
        }

        void tick() {
            // The first call after a reset only starts the clock and shows time 0.
            if (mWhen == -1) {
                mWhen = 0;
                mStart = SystemClock.uptimeMillis();
            } else {
                // Later calls wrap elapsed uptime into the movie length: a 1200 ms movie with 2500
                // ms elapsed gives mWhen 100.
                long now = SystemClock.uptimeMillis();
                long duration = now - mStart;

                if (mMovieDuration > 0) {
                    mWhen = (int) (duration % mMovieDuration);
                } else {
                    mWhen = 0;
                }
            }
        }

        void drawFrame() {
            tick();
            holder = getSurfaceHolder();

            // recreate the player if sound is enabled but the player was released
            if (soundEnabled && mediaPlayer == null) {
                // Uses the service's volume and the shared player field, so the player built here
                // serves every engine.
                volume = mPrefs.getFloat("volume", 1.0f);
                sound = mPrefs.getString("optionSound",
                        getString(R.string.firstSound));
                soundResId = LiveWallpaperApplication.mapOfSounds.get(sound);
                mediaPlayer = MediaPlayer.create(getApplicationContext(), soundResId);
                mediaPlayer.setVolume(volume, volume);
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
            }

            c = null;
            // Posting in finally unlocks the surface even when drawing throws; exceptions are only
            // logged and the loop goes on.
            try {
                c = holder.lockCanvas();
                if (c != null) {
                    drawAll(c);
                    drawTouchPoint(c);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null)
                    try {
                        holder.unlockCanvasAndPost(c);
                    } catch (IllegalArgumentException ex) {
                    }
            }
            // Removing before posting keeps at most one pending frame for this engine even when
            // callbacks also call drawFrame; update runs after the post, so its changes appear on
            // the next frame.
            mHandler.removeCallbacks(mDraw);
            update(c);
            mHandler.postDelayed(mDraw, 20);
        }

        void drawAll(Canvas c) {

            // Draw the current movie frame scaled to the surface
            c.save();
            // The solid fill is painted first, beneath the movie frame.
            c.drawColor(Color.parseColor("#F772A7"));
            // Scaling the canvas rather than the movie lets the frame be drawn at 0,0 in movie
            // pixels; the restore keeps the scale off the elements.
            c.scale(mScaleX, mScaleY);
            mMovie.setTime(mWhen);
            mMovie.draw(c, 0, 0);
            c.restore();
            // The elements get their own save, which the restore at the end undoes.
            c.save();


            if (elements != null) {

                for (int i = 0; i < elements.size(); i++) {

                    // Each element is scaled and then rotated about its bitmap's centre and then
                    // moved so its top-left sits at x,y; the shared paint carries its alpha from 0
                    // to 255.
                    Matrix m = new Matrix();
                    m.postScale(elements.get(i).scale, elements.get(i).scale, elements.get(i).b.getWidth() / 2, elements.get(i).b.getHeight() / 2);
                    m.postRotate(elements.get(i).rotate, elements.get(i).b.getWidth() / 2, elements.get(i).b.getHeight() / 2);
                    m.postTranslate(elements.get(i).x, elements.get(i).y);
                    mPaint.setAlpha(elements.get(i).alfa);
                    c.drawBitmap(elements.get(i).b, m, mPaint);
                }
            } else {

                Toast.makeText(GIFCleanSoundWallpaperActivity.this, "error: no elements", Toast.LENGTH_SHORT).show();
            }

            c.restore();
        }

        public void update(Canvas c) {

            // Before any onSurfaceChanged the service's width and height are 0, so display metrics
            // give the movement bounds.
            if (width == 0) {

                width = getResources().getDisplayMetrics().widthPixels;
            }

            if (height == 0) {

                height = getResources().getDisplayMetrics().heightPixels;
            }

            // Advances every element by one step; drawFrame calls this once per frame, about every
            // 20 ms.
            for (int i = 0; i < elements.size(); i++) {

                // Elements with timeChange set skip motion, rotation, scale and alpha, and only
                // jump to random spots on a timer in the else branch.
                if (!elements.get(i).timeChange) {

                    if (elements.get(i).progress) {

                        // Velocity is split along angle in degrees: angle 90 and velocity 5 give a
                        // step of about 0 in x and 5 in y, so the element falls 5 px per frame.
                        float velocityX = (float) Math.cos(elements.get(i).angle * (Math.PI / 180)) * elements.get(i).velocity;
                        float velocityY = (float) Math.sin(elements.get(i).angle * (Math.PI / 180)) * elements.get(i).velocity;
                        elements.get(i).x = elements.get(i).x + velocityX;
                        elements.get(i).y = elements.get(i).y + velocityY;

                        // An element counts as gone only once it is a full unscaled bitmap width
                        // or height past an edge.
                        if ((elements.get(i).x >= width + elements.get(i).b.getWidth()) || (elements.get(i).y >= height + elements.get(i).b.getHeight()) || (elements.get(i).x < 0 - elements.get(i).b.getWidth()) || (elements.get(i).y < 0 - elements.get(i).b.getHeight())) {

                            if (elements.get(i).onScreen) {

                                if (elements.get(i).random) {

                                    // The nextInt bound is surface size minus scaled bitmap size,
                                    // so it must be positive or nextInt throws; the cast drops any
                                    // fraction.
                                    elements.get(i).x = randomGenerator.nextInt((int) (width - (elements.get(i).b.getWidth() * elements.get(i).scale)));
                                    elements.get(i).y = randomGenerator.nextInt((int) (height - (elements.get(i).b.getHeight() * elements.get(i).scale)));
                                    elements.get(i).onScreen = true;
                                } else {

                                    // Other elements go back to their start point, and onScreen
                                    // records whether that point lies inside the same margins.
                                    elements.get(i).x = elements.get(i).startX;
                                    elements.get(i).y = elements.get(i).startY;

                                    if ((elements.get(i).x >= width + elements.get(i).b.getWidth()) || (elements.get(i).y >= height + elements.get(i).b.getHeight()) || (elements.get(i).x < 0 - elements.get(i).b.getWidth()) || (elements.get(i).y < 0 - elements.get(i).b.getHeight())) {

                                        elements.get(i).onScreen = false;

                                    } else {
                                        elements.get(i).onScreen = true;
                                    }
                                }
                            }

                            // Rotation, scale, alpha and onScreen then return to their start
                            // values, so onScreen ends as startOnScreen whichever branch ran.
                            elements.get(i).rotate = elements.get(i).startRotate;
                            elements.get(i).scale = elements.get(i).startScale;
                            elements.get(i).alfa = elements.get(i).startAlfa;
                            elements.get(i).onScreen = elements.get(i).startOnScreen;

                        } else {

                            // Elements still inside the bounds are marked on screen each frame.
                            elements.get(i).onScreen = true;
                        }
                    }

                    // Rotation moves by velocitySpeed degrees a frame, added or subtracted by
                    // directionOfRotationPositive; the angle is never wrapped.
                    if (elements.get(i).rotateF) {

                        if (elements.get(i).directionOfRotationPositive) {

                            elements.get(i).rotate += elements.get(i).velocitySpeed;
                        } else {
                            elements.get(i).rotate -= elements.get(i).velocitySpeed;
                        }
                    }

                    // scaleTag true grows and false shrinks: at 0 or below growth resumes, or with
                    // scaleType 1 it jumps to 1.0 and keeps shrinking; at 1.0 or above it shrinks,
                    // or with scaleType 2 it jumps to 0 and keeps growing. Other types bounce, and
                    // with velocityScale 0.05 a full shrink takes 20 frames.
                    if (elements.get(i).scaleF) {

                        if (elements.get(i).scale <= 0.0f) {

                            // A random element picks a new spot each time it reaches zero size.
                            if (elements.get(i).random) {

                                elements.get(i).x = randomGenerator.nextInt((int) (width - (elements.get(i).b.getWidth() * elements.get(i).scale)));
                                elements.get(i).y = randomGenerator.nextInt((int) (height - (elements.get(i).b.getHeight() * elements.get(i).scale)));
                            }

                            elements.get(i).scaleTag = true;

                            if (elements.get(i).scaleType == 1) {

                                elements.get(i).scaleTag = false;
                                elements.get(i).scale = 1.0f;
                            }

                        } else if (elements.get(i).scale >= 1.0f) {

                            elements.get(i).scaleTag = false;

                            if (elements.get(i).scaleType == 2) {
                                elements.get(i).scaleTag = true;
                                elements.get(i).scale = 0.0f;
                            }
                        }

                        if (elements.get(i).scaleTag) {

                            elements.get(i).scale += elements.get(i).velocityScale;
                        } else {
                            elements.get(i).scale -= elements.get(i).velocityScale;
                        }
                    }

                    // Alpha runs the same cycle between velocityAlfa and startAlfa minus
                    // velocityAlfa, with alfaType 1 and 2 acting as scaleType 1 and 2: with
                    // startAlfa 180 and velocityAlfa 1 it turns at 1 and 179.
                    if (elements.get(i).alfaF) {

                        if (elements.get(i).alfa <= elements.get(i).velocityAlfa) {

                            if (elements.get(i).random) {

                                elements.get(i).x = randomGenerator.nextInt((int) (width - (elements.get(i).b.getWidth() * elements.get(i).scale)));
                                elements.get(i).y = randomGenerator.nextInt((int) (height - (elements.get(i).b.getHeight() * elements.get(i).scale)));
                            }

                            elements.get(i).alfaTag = true;

                            if (elements.get(i).alfaType == 1) {

                                elements.get(i).alfaTag = false;
                                elements.get(i).alfa = elements.get(i).startAlfa;
                            }

                        } else if (elements.get(i).alfa >= elements.get(i).startAlfa - elements.get(i).velocityAlfa) {

                            elements.get(i).alfaTag = false;

                            if (elements.get(i).alfaType == 2) {
                                elements.get(i).alfaTag = true;
                                elements.get(i).alfa = 0;
                            }
                        }

                        if (elements.get(i).alfaTag) {

                            elements.get(i).alfa += elements.get(i).velocityAlfa;
                        } else {
                            elements.get(i).alfa -= elements.get(i).velocityAlfa;
                        }
                    }

                } else {

                    // timePeriod drops 20 per frame, one post delay: with velicityOfTimeChange
                    // 1000 the element jumps to a random spot every 50 frames.
                    if (elements.get(i).timePeriod <= 0) {

                        elements.get(i).x = randomGenerator.nextInt((int) (width - (elements.get(i).b.getWidth() * elements.get(i).scale)));
                        elements.get(i).y = randomGenerator.nextInt((int) (height - (elements.get(i).b.getHeight() * elements.get(i).scale)));
                        elements.get(i).timePeriod = elements.get(i).velicityOfTimeChange;
                    }

                    elements.get(i).timePeriod -= 20;
                }
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

            // Every option is read again whatever the key, including the null key from the
            // constructor.
            shape = sharedPreferences.getString("optionBackground",
                    getString(R.string.firstPicture));
            RainDropDensity = mPrefs.getString("optionFour",
                    getString(R.string.firstRainDropsDensity));
            RainDropSpeed = mPrefs.getString("optionFive",
                    getString(R.string.firstRainDropsSpeed));
            SettShort = mPrefs.getBoolean("optionSettings",
                    Boolean.parseBoolean(getString(R.string.firstSettingsShortcut)));
            Rain = mPrefs.getBoolean("Rain", true);
            Raindrops = mPrefs.getBoolean("Raindrops", true);

            visina = getResources().getDisplayMetrics().heightPixels;
            sirina = getResources().getDisplayMetrics().widthPixels;

            // Same resource naming as the constructor: the background option's tail parsed as an
            // int after "raw/s".
            int resource_id = getResources().getIdentifier("raw/s" + Integer.parseInt(shape.substring(2)), "raw", getPackageName());

            is = getResources().openRawResource(resource_id);
            if (is != null) {
                mMovie = Movie.decodeStream(is);
                mMovieDuration = mMovie.duration() > 0 ? mMovie.duration() : 1;
                try { is.close(); } catch (IOException e) { e.printStackTrace(); }
                is = null;
            }

            // Uses the service's stored surface size, which is 0 before the first
            // onSurfaceChanged, so the movie is drawn at zero scale until that callback sets the
            // factors.
            mScaleX = GIFCleanSoundWallpaperActivity.this.width / (mMovie.width() * 1.0f);
            mScaleY = GIFCleanSoundWallpaperActivity.this.height / (mMovie.height() * 1.0f);

            // Restarts the movie clock for the newly decoded movie.
            mWhen = -1;
            soundEnabled = sharedPreferences.getBoolean("soundEnabled", Boolean.parseBoolean(getString(R.string.firstSoundEnabled)));
            if (soundEnabled) {
                volume = mPrefs.getFloat("volume", 1.0f);
                sound = sharedPreferences.getString("optionSound",
                        getString(R.string.firstSound));

                soundResId = LiveWallpaperApplication.mapOfSounds.get(sound);

                // The new looping player replaces the shared one but is not started here;
                // onVisibilityChanged starts it once this engine is visible.
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                    mediaPlayer.release();
                }

                mediaPlayer = MediaPlayer.create(getApplicationContext(), soundResId);
                mediaPlayer.setVolume(volume, volume);
                mediaPlayer.setLooping(true);

            } else {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    try {
                        mediaPlayer.pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


            if (RainDropSpeed.equals("normal"))
                brzinaRainDrops = 2;
            else if (RainDropSpeed.equals("slow"))
                brzinaRainDrops = 0;
            else if (RainDropSpeed.equals("fast"))
                brzinaRainDrops = 4;


            // The fresh list has portrait start positions, so startXDoubled is cleared, and on a
            // landscape surface the elements stay unshifted until the next onSurfaceChanged.
            if (elements != null) {
                elements = null;
            }
            elements = new ArrayList<Elements>();
            AddElements();
            startXDoubled = false;
        }
    }


}
