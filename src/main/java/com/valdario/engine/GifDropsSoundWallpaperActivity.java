/*
 * Renders a live wallpaper that stretches a looping GIF over the whole surface, draws a list of
 * animated drop bitmaps on top of it and can play a looping sound. The service works out
 * display-based size factors once in onCreate. Each CubeEngine then reads the settings, decodes
 * the GIF, builds its drop list and runs a handler loop in which drawFrame paints the GIF and the
 * drops, update moves the drops, and the loop reposts itself every 20 ms. The media player, the
 * preferences object, the size factors and the surface width and height live on the service, so
 * every engine it creates reads and replaces the same ones. Engines join and leave
 * LiveWallpaperApplication.listOfEngines so that a hidden engine can keep the sound going while
 * another is visible, and any settings change rebuilds the GIF, the player and the drops through
 * onSharedPreferenceChanged.
 */
package com.valdario.engine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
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

public class GifDropsSoundWallpaperActivity extends WallpaperService {


	/**
	 * One handler is shared by all engines. Each engine posts and removes only its own mDraw
	 * runnable on it, so removing one engine's callbacks leaves the other engines' draw loops
	 * running.
	 */
	private final Handler mHandler = new Handler();

	/**
	 * Shared visibility flag written by every engine's onVisibilityChanged, onSurfaceDestroyed and
	 * onOffsetsChanged, so the engine that wrote it last decides its value; onOffsetsChanged reads
	 * it to decide whether to restart drawing.
	 */
	private boolean mVisible;

	/**
	 * Preferences handle used by onCreate and by every engine; each engine constructor reopens it
	 * from the same file name and registers its listener on it.
	 */
	private SharedPreferences mPrefs;

	/**
	 * Static and not assigned in this class; whatever value it holds when onCreate and each engine
	 * constructor run picks the preferences file that all of them open.
	 */
	public static String SHARED_PREFS_NAME;
	
	/**
	 * Display width and height in pixels, refreshed from the display metrics by onCreate, the
	 * engine constructor, onSurfaceChanged and onSharedPreferenceChanged; the drawing and movement
	 * code reads width and height instead.
	 */
	int sirina, visina;
	Random randomGenerator;
	/**
	 * Display density, the pixels-per-dp factor, doubled on screens with a diagonal above 9
	 * inches. AddElements multiplies every drop's layout numbers and speed by it, so the layout
	 * keeps roughly the same physical size on different screens.
	 */
	public float scale;
	/**
	 * Start equal to the density and are changed only by the large-screen branch in onCreate; the
	 * engine code reads neither of them.
	 */
	public float scaleBrzina;
	public float scaleRotacija;
	
	/**
	 * One player serves the whole service. Engines release and replace it on settings changes, an
	 * engine's onDestroy releases it and sets it to null, and drawFrame creates a fresh one
	 * whenever sound is on and the field is null.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Static flag with no reader or writer in this class.
	 */
	public static boolean klik;
	int soundResId;
	float volume;

	boolean soundEnabled;
	String sound;
	double inches = 0;
	/**
	 * Set to true by the first portrait or landscape rescale in onSurfaceChanged and never reset;
	 * shared by every engine of this service.
	 */
	boolean firstTime = false;

	/**
	 * Size of the most recently changed surface, written by each onSurfaceChanged. While it is
	 * still 0, update falls back to the display size, and the GIF scale factors divide these
	 * values by the GIF's own size.
	 */
	int width;
	int height;
	
	BitmapFactory.Options options;

	/**
	 * Reads the sound settings at service start and, when sound is on, creates and starts a
	 * looping player at the stored volume, which defaults to 1.0 (full volume on both channels).
	 * The stored sound name becomes a raw resource id through
	 * LiveWallpaperApplication.mapOfSounds, so the name must be a key of that map.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		mPrefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		// The default comes from a string resource parsed with Boolean.parseBoolean, so any text
		// other than "true" (case ignored) counts as false.
		soundEnabled = mPrefs.getBoolean("soundEnabled", Boolean.parseBoolean(getString(R.string.firstSoundEnabled)));
		if (soundEnabled) {
			volume = mPrefs.getFloat("volume", 1.0f);
			sound = mPrefs.getString("optionSound", getString(
					R.string.firstSound));
			soundResId = LiveWallpaperApplication.mapOfSounds.get(sound);
			mediaPlayer = MediaPlayer.create(getApplicationContext(), soundResId);
			mediaPlayer.setVolume(volume, volume);
			mediaPlayer.setLooping(true);
			mediaPlayer.start();
		} else {
			// The player is only paused, never released here, so a later settings change with
			// sound on still finds the old instance and releases it before replacing it.
			if (mediaPlayer != null && mediaPlayer.isPlaying())
				try {
					mediaPlayer.pause();
				} catch (Exception er) {
					er.printStackTrace();
				}
		}
		
		// The density converts dp to pixels, for example 3.0 on a 480 dpi screen, so all three
		// size factors start equal and only the large-screen branch below separates them.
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
		
		DisplayMetrics dm = getBaseContext().getResources().getDisplayMetrics();

		// Inches come from pixels divided by dots per inch, and the diagonal from Pythagoras. For
		// example, 1600 by 2560 pixels at 320 dpi is 5 by 8 inches, a diagonal of about 9.43,
		// which takes the large-screen branch; 1080 by 1920 at 480 dpi is 2.25 by 4 inches, about
		// 4.59, which does not.
		double widthInches = (double) dm.widthPixels / dm.densityDpi;
		double heightInches = (double) dm.heightPixels / dm.densityDpi;
		double screenInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));

		// Tablets (diagonal above 9 inches) get larger elements
		if (screenInches > 9) {
			// Doubling scale doubles every drop's layout number in AddElements; for example, a
			// start X of 50 on a density of 2 moves from 100 to 200 pixels.
			scale *= 2;
			scaleBrzina *= 2;
			scaleRotacija *= 0.6;
		}
		

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * The system asks for one engine per wallpaper instance, for example a preview and the home
	 * screen at the same time; each gets its own GIF, clock and drop list, and its constructor
	 * already loads everything and draws a first frame.
	 */
	@Override
	public Engine onCreateEngine() {
		return new CubeEngine();
	}

	/**
	 * One wallpaper instance. It listens for settings changes, keeps its own GIF, GIF clock and
	 * drop list, and runs its draw loop on the service's handler; the player, size fields and
	 * preferences handle it uses belong to the service and are shared with other engines.
	 */
	class CubeEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

		public String RainbowType;
		public float brzinaRain;
		public float eventX, eventY;
		/**
		 * Speed term added to every drop's speed argument in AddElements: 2 for normal, 0 for slow
		 * and 4 for fast, while any other stored text keeps the previous value, which starts at 0.
		 * Only AddElements reads it, so a new value changes drop speeds only when the list is
		 * rebuilt.
		 */
		public float brzinaRainDrops;

		/**
		 * GIF playback time in milliseconds within one loop of the GIF; -1 means the clock has not
		 * started, and the next tick then starts it from 0.
		 */
		int mWhen;
		private Movie mMovie;
		/**
		 * Length of one GIF loop in milliseconds, kept at 1 or more so the modulo in tick never
		 * divides by zero.
		 */
		private int mMovieDuration;
		public String shape, RainDropDensity, RainDropSpeed;
		public boolean SettShort, Rain, Raindrops;

		/**
		 * Drops in draw order, so later entries are painted over earlier ones. A fresh list
		 * replaces it each time the constructor or a settings change runs AddElements.
		 */
		public ArrayList<Elements> elements = new ArrayList<Elements>();
		private final Paint mPaint = new Paint();
		private final Paint mPaintBG = new Paint();
		public int ugaoKise;

		public Bitmap slikaElement23, slikaElement22, slikaElement24;
		
		public InputStream is;

		
		public boolean soundEnabled;
		public String sound;

		/**
		 * Builds the engine state in order: preferences, then the GIF, then the sound player, then
		 * the drop list. The first frame is drawn at the end, so mMovie and elements must be set
		 * before drawFrame runs.
		 */
		CubeEngine() {

			// mPaint draws the drops with bitmap filtering so scaled and rotated bitmaps stay
			// smooth; its alpha is reset for every drop in drawAll.
			mPaint.setTextSize(72);
			mPaint.setAntiAlias(true);
			mPaint.setFilterBitmap(true);
			mPaint.setDither(false);

			mPaintBG.setAntiAlias(true);
			mPaintBG.setFilterBitmap(true);
			mPaintBG.setDither(true);
			// The service's shared handle is reopened and this engine registers on it. The call
			// with a null key then does a full load of GIF, player and drops, after which the
			// constructor repeats those same steps below.
			mPrefs = GifDropsSoundWallpaperActivity.this.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
			mPrefs.registerOnSharedPreferenceChangeListener(this);
			onSharedPreferenceChanged(mPrefs, null);
			
			shape = mPrefs.getString("optionBackground", getString(R.string.firstPicture));
			RainDropDensity = mPrefs.getString("optionRainDropsDensity", getString(R.string.firstRainDropsDensity));
			RainDropSpeed = mPrefs.getString("optionRainDropsSpeed", getString(R.string.firstRainDropsSpeed));

			SettShort = mPrefs.getBoolean("optionSettings", Boolean.parseBoolean(getString(R.string.firstSettingsShortcut)));
			Rain = mPrefs.getBoolean("Rain", true);
			Raindrops = mPrefs.getBoolean("Raindrops", Boolean.parseBoolean(getString(R.string.firstRainDropsEnabled)));
			
			visina = getResources().getDisplayMetrics().heightPixels;
			sirina = getResources().getDisplayMetrics().widthPixels;

			
			Resources resources = getResources();
			// The GIF resource name is "raw/s" plus the whole number after the first two
			// characters of the background setting; for example, a remainder "07" parses to 7 and
			// opens raw resource s7. A remainder that is not a whole number throws
			// NumberFormatException, and a name with no resource makes getIdentifier return 0,
			// which openRawResource rejects with Resources.NotFoundException.
			int resource = resources.getIdentifier("raw/s" + Integer.parseInt(shape.substring(2)),
                    "raw", getPackageName());
			
				is = getResources().openRawResource(resource);
				if (is != null) {
					// decodeStream reads the whole GIF into the Movie, so the stream can be closed
					// right after and the field cleared.
					mMovie = Movie.decodeStream(is);
					mMovieDuration = mMovie.duration();
					// A GIF without frame timing reports a duration of 0; forcing 1 keeps the
					// modulo in tick defined, and mWhen then stays at 0, so the first frame is
					// shown.
					if (mMovieDuration == 0) {
						mMovieDuration = 1;
					}
					try { is.close(); } catch (IOException e) { e.printStackTrace(); }
					is = null;
				}
			
			
			// Resetting the clock makes the next tick start the newly loaded GIF from its first
			// frame.
			mWhen = -1;
			
			soundEnabled = mPrefs.getBoolean("soundEnabled", Boolean.parseBoolean(getString(R.string.firstSoundEnabled)));
			// The player is created and set to loop but not started here; onVisibilityChanged or a
			// tap starts it, while drawFrame only starts players it creates itself.
			if (soundEnabled) {
				volume = mPrefs.getFloat("volume", 1.0f);
				sound = mPrefs.getString("optionSound", getString(
						R.string.firstSound));
				soundResId = LiveWallpaperApplication.mapOfSounds.get(sound);
				if (mediaPlayer != null) {
					// The previous player, which another engine of this service may also be using,
					// is reset and released before the shared field is replaced.
					mediaPlayer.reset();
					mediaPlayer.release();

				}
				mediaPlayer = MediaPlayer.create(getApplicationContext(), soundResId);
				mediaPlayer.setVolume(volume, volume);
				mediaPlayer.setLooping(true);
			} else {
				// With sound off, a playing player is paused but kept, and turning sound back on
				// later releases and replaces it.
				if (mediaPlayer != null && mediaPlayer.isPlaying())
					try {
						mediaPlayer.pause();
					} catch (Exception er) {
						er.printStackTrace();
					}
			}
			
			// Maps the speed setting to the term AddElements adds to each drop's speed; the
			// mapping is repeated in onSurfaceChanged and onSharedPreferenceChanged and has to
			// stay the same in all three places.
			if (RainDropSpeed.equals("normal")) {
				brzinaRainDrops = 2;
			} else if (RainDropSpeed.equals("slow")) {
				brzinaRainDrops = 0;
			} else if (RainDropSpeed.equals("fast")) {
				brzinaRainDrops = 4;
			}

			
			// The list is rebuilt so the drops match the density, speed and shortcut settings read
			// just above.
			if (elements != null) {
				elements = null;
			}
			
			elements = new ArrayList<Elements>();
			AddElements();
			// Drawing at once also starts the 20 ms loop through mDraw. Until onSurfaceChanged
			// runs, mScaleX and mScaleY hold what onSharedPreferenceChanged computed from the
			// service's width and height, which are 0 for the first engine, so the GIF is drawn at
			// zero size until then.
			drawFrame();
		}
		
		/**
		 * Appends drops to elements according to SettShort, Raindrops and RainDropDensity. Each
		 * drop decodes its own bitmap from a drawable and is configured through the Elements calls
		 * randomProgress, motion, alfa, scale and rotate; update and drawAll later read the
		 * results through the element's fields. The low setting adds 7 drops, normal 27 and high
		 * 54, and any other density text adds none.
		 */
		void AddElements() {
			Elements elementSC = null;
			Elements elementRain1 = null;
			Elements elementRain2 = null;
			Elements elementRain3 = null;
			Elements elementRain4 = null;
			Elements elementRain5 = null;
			Elements elementRain6 = null;
			Elements elementRain7 = null;
			Elements elementRain8 = null;
			Elements elementRain9 = null;
			Elements elementRain10 = null;
			Elements elementRain11 = null;
			Elements elementRain12 = null;
			Elements elementRain13 = null;
			Elements elementRain14 = null;
			Elements elementRain15 = null;
			Elements elementRain16 = null;
			Elements elementRain17 = null;
			Elements elementRain18 = null;
			Elements elementRain19 = null;
			Elements elementRain20 = null;
			Elements elementRain21 = null;
			Elements elementRain22 = null;
			Elements elementRain23 = null;
			Elements elementRain24 = null;
			Elements elementRain25 = null;
			Elements elementRain26 = null;
			Elements elementRain27 = null;
			Elements elementRain28 = null;
			Elements elementRain29 = null;
			Elements elementRain30 = null;
			Elements elementRain31 = null;
			Elements elementRain32 = null;
			Elements elementRain33 = null;
			Elements elementRain34 = null;
			Elements elementRain35 = null;
			Elements elementRain36 = null;
			Elements elementRain37 = null;
			Elements elementRain38 = null;
			Elements elementRain39 = null;
			Elements elementRain40 = null;
			Elements elementRain41 = null;
			Elements elementRain42 = null;
			Elements elementRain43 = null;
			Elements elementRain44 = null;
			Elements elementRain45 = null;
			Elements elementRain46 = null;
			Elements elementRain47 = null;
			Elements elementRain48 = null;
			Elements elementRain49 = null;
			Elements elementRain50 = null;
			Elements elementRain51 = null;
			Elements elementRain52 = null;
			Elements elementRain53 = null;
			Elements elementRain54 = null;
			
			
			// The settings icon goes in first, so every drop is painted over it. Opening the
			// settings depends only on onTouchEvent's 155 by 155 pixel corner test, not on where
			// this icon is drawn.
			if (SettShort) {
				elementSC = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.settings_icon));
				elementSC.randomProgress(false);
				elementSC.motion(false, 0, 0, 5.0f, 55.0f, true);
				elementSC.alfa(false, 5000, 180, 1);
				elementSC.scale(false, 5000, 1, 0);
				elementSC.rotate(false, 2000, 0, false);
				this.elements.add(elementSC);
			}
			
				// With drops turned off, the list holds at most the settings icon.
				if (Raindrops) {
					if (RainDropDensity.equals("low")) {

						elementRain1 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e14));
						elementRain1.randomProgress(false);
						// Each pixel argument is a layout number times scale, plus 0.5 so the int
						// cast rounds to the nearest whole number, and the speed argument also
						// adds brzinaRainDrops. For example, with a density of 2 and normal speed,
						// 0.25 * 2 + 2 + 0.5 = 3.0 gives 3, and 50 * 2 + 0.5 = 100.5 gives 100;
						// slow speed gives 0.5 + 0 + 0.5 = 1.
						elementRain1.motion(false, 45, (int) (0 * scale + brzinaRainDrops + 0.5f), (int) (50 * scale + 0.5f), (int) (100 * scale + 0.5f), true);
						elementRain1.alfa(false, 5000, 180, 1);
						elementRain1.scale(false, 5000, 1, 0);
						elementRain1.rotate(false, 2000, 0, false);

						elementRain2 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e3));
						elementRain2.randomProgress(true);
						// Apart from the first drop, every drop here passes true to randomProgress
						// and alfa, so update moves and fades it; the first boolean of motion
						// decides whether the drop is sent to a random place when it leaves the
						// screen or fades out, or returns to its start point.
						elementRain2.motion(true, 90, (int) (0.25 * scale + brzinaRainDrops + 0.5f), (int) (50 * scale + 0.5f), (int) (50 * scale + 0.5f), true);
						elementRain2.alfa(true, 1000, 255, 1);
						elementRain2.scale(false, 2000, 1, 0);
						elementRain2.rotate(false, 2000, 0, false);

						elementRain3 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e3));
						elementRain3.randomProgress(true);
						elementRain3.motion(false, 90, (int) (0.25 * scale + brzinaRainDrops + 0.5f), (int) (250 * scale + 0.5f), (int) (250 * scale + 0.5f), false);
						elementRain3.alfa(true, 2500, 200, 1);
						elementRain3.scale(false, 5000, 0.9f, 0);
						elementRain3.rotate(false, 2000, 0, false);

						elementRain4 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e4));
						elementRain4.randomProgress(true);
						elementRain4.motion(true, 90, (int) (0.45 * scale + brzinaRainDrops + 0.5f), (int) (300 * scale + 0.5f), (int) (470 * scale + 0.5f), true);
						elementRain4.alfa(true, 3000, 200, 1);
						elementRain4.scale(false, 5000, 1, 0);
						elementRain4.rotate(false, 2000, 0, false);

						elementRain5 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e4));
						elementRain5.randomProgress(true);
						elementRain5.motion(false, 90, (int) (0.25 * scale + brzinaRainDrops + 0.5f), (int) (120 * scale + 0.5f), (int) (440 * scale + 0.5f), false);
						elementRain5.alfa(true, 2000, 200, 1);
						elementRain5.scale(false, 5000, 0.9f, 0);
						elementRain5.rotate(false, 2000, 0, false);

						elementRain6 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e5));
						elementRain6.randomProgress(true);
						elementRain6.motion(true, 90, (int) (0.35 * scale + brzinaRainDrops + 0.5f), (int) (200 * scale + 0.5f), (int) (320 * scale + 0.5f), true);
						elementRain6.alfa(true, 1500, 200, 1);
						elementRain6.scale(false, 5000, 1, 0);
						elementRain6.rotate(false, 2000, 0, false);

						elementRain7 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e5));
						elementRain7.randomProgress(true);
						elementRain7.motion(false, 90, (int) (0.25 * scale + brzinaRainDrops + 0.5f), (int) (120 * scale + 0.5f), (int) (440 * scale + 0.5f), false);
						elementRain7.alfa(true, 2300, 200, 1);
						elementRain7.scale(false, 5000, 0.9f, 0);
						elementRain7.rotate(false, 2000, 0, false);

						elementRain8 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e6));
						elementRain8.randomProgress(true);
						elementRain8.motion(true, 90, (int) (0.2 * scale + brzinaRainDrops + 0.5f), (int) (180 * scale + 0.5f), (int) (260 * scale + 0.5f), true);
						elementRain8.alfa(true, 1100, 255, 1);
						elementRain8.scale(false, 5000, 1, 0);
						elementRain8.rotate(false, 2000, 0, false);

						elementRain9 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e6));
						elementRain9.randomProgress(true);
						elementRain9.motion(false, 90, (int) (0.25 * scale + brzinaRainDrops + 0.5f), (int) (20 * scale + 0.5f), (int) (390 * scale + 0.5f), false);
						elementRain9.alfa(true, 1800, 200, 1);
						elementRain9.scale(false, 5000, 0.9f, 0);
						elementRain9.rotate(false, 2000, 0, false);

						elementRain10 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e7));
						elementRain10.randomProgress(true);
						elementRain10.motion(true, 90, (int) (0.5 * scale + brzinaRainDrops + 0.5f), (int) (90 * scale + 0.5f), (int) (30 * scale + 0.5f), true);
						elementRain10.alfa(true, 1700, 255, 1);
						elementRain10.scale(false, 5000, 1, 0);
						elementRain10.rotate(false, 2000, 0, false);

						elementRain11 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e8));
						elementRain11.randomProgress(true);
						elementRain11.motion(false, 90, (int) (0.25 * scale + brzinaRainDrops + 0.5f), (int) (310 * scale + 0.5f), (int) (320 * scale + 0.5f), false);
						elementRain11.alfa(true, 1300, 200, 1);
						elementRain11.scale(false, 5000, 0.9f, 0);
						elementRain11.rotate(false, 2000, 0, false);

						elementRain12 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e9));
						elementRain12.randomProgress(true);
						elementRain12.motion(true, 90, (int) (0.5 * scale + brzinaRainDrops + 0.5f), (int) (120 * scale + 0.5f), (int) (80 * scale + 0.5f), true);
						elementRain12.alfa(true, 2400, 205, 1);
						elementRain12.scale(false, 5000, 1, 0);
						elementRain12.rotate(false, 2000, 0, false);

						elementRain13 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e21));
						elementRain13.randomProgress(true);
						elementRain13.motion(false, 90, (int) (0.15 * scale + brzinaRainDrops + 0.5f), (int) (20 * scale + 0.5f), (int) (100 * scale + 0.5f), false);
						elementRain13.alfa(true, 1800, 200, 1);
						elementRain13.scale(false, 5000, 0.9f, 0);
						elementRain13.rotate(false, 2000, 0, false);

						elementRain14 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e10));
						elementRain14.randomProgress(true);
						elementRain14.motion(false, 90, (int) (0.25 * scale + brzinaRainDrops + 0.5f), (int) (240 * scale + 0.5f), (int) (170 * scale + 0.5f), false);
						elementRain14.alfa(true, 2100, 255, 1);
						elementRain14.scale(false, 5000, 0.9f, 0);
						elementRain14.rotate(false, 2000, 0, false);

						elementRain15 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e11));
						elementRain15.randomProgress(true);
						elementRain15.motion(true, 90, (int) (0.2 * scale + brzinaRainDrops + 0.5f), (int) (140 * scale + 0.5f), (int) (40 * scale + 0.5f), true);
						elementRain15.alfa(true, 1800, 205, 1);
						elementRain15.scale(false, 5000, 1, 0);
						elementRain15.rotate(false, 2000, 0, false);

						elementRain16 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e12));
						elementRain16.randomProgress(true);
						elementRain16.motion(false, 90, (int) (0.25 * scale + brzinaRainDrops + 0.5f), (int) (20 * scale + 0.5f), (int) (170 * scale + 0.5f), false);
						elementRain16.alfa(true, 1200, 255, 1);
						elementRain16.scale(false, 5000, 0.9f, 0);
						elementRain16.rotate(false, 2000, 0, false);

						elementRain17 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e13));
						elementRain17.randomProgress(true);
						elementRain17.motion(false, 90, (int) (0.25 * scale + brzinaRainDrops + 0.5f), (int) (270 * scale + 0.5f), (int) (170 * scale + 0.5f), false);
						elementRain17.alfa(true, 800, 255, 1);
						elementRain17.scale(false, 5000, 0.9f, 0);
						elementRain17.rotate(false, 2000, 0, false);

						elementRain18 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e14));
						elementRain18.randomProgress(true);
						elementRain18.motion(false, 90, (int) (0.25 * scale + brzinaRainDrops + 0.5f), (int) (250 * scale + 0.5f), (int) (280 * scale + 0.5f), false);
						elementRain18.alfa(true, 900, 255, 1);
						elementRain18.scale(false, 5000, 0.9f, 0);
						elementRain18.rotate(false, 2000, 0, false);

						// For the low density, only the first seven configured drops go into the
						// list, so seven drops are shown.
						this.elements.add(elementRain1);
						this.elements.add(elementRain2);
						this.elements.add(elementRain3);
						this.elements.add(elementRain4);
						this.elements.add(elementRain5);
						this.elements.add(elementRain6);
						this.elements.add(elementRain7);
					} else if (RainDropDensity.equals("normal")) {

						elementRain1 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e14));
						elementRain1.randomProgress(false);
						elementRain1.motion(false, 45, (int) (0 * scale + brzinaRainDrops + 0.5f), (int) (0 * scale + 0.5f), (int) (0 * scale + 0.5f), true);
						elementRain1.alfa(false, 5000, 180, 1);
						elementRain1.scale(false, 5000, 1, 0);
						elementRain1.rotate(false, 2000, 0, false);

						elementRain2 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e3));
						elementRain2.randomProgress(true);
						elementRain2.motion(true, 90, (int) (0.25 * scale + brzinaRainDrops + 0.5f), (int) (50 * scale + 0.5f), (int) (50 * scale + 0.5f), true);
						elementRain2.alfa(true, 1000, 255, 1);
						elementRain2.scale(false, 2000, 1, 0);
						elementRain2.rotate(false, 2000, 0, false);

						elementRain3 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e3));
						elementRain3.randomProgress(true);
						elementRain3.motion(false, 90, (int) (0.25 * scale + brzinaRainDrops + 0.5f), (int) (250 * scale + 0.5f), (int) (250 * scale + 0.5f), false);
						elementRain3.alfa(true, 2500, 200, 1);
						elementRain3.scale(false, 5000, 0.9f, 0);
						elementRain3.rotate(false, 2000, 0, false);

						elementRain4 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e4));
						elementRain4.randomProgress(true);
						elementRain4.motion(true, 90, (int) (0.45 * scale + brzinaRainDrops + 0.5f), (int) (300 * scale + 0.5f), (int) (470 * scale + 0.5f), true);
						elementRain4.alfa(true, 3000, 200, 1);
						elementRain4.scale(false, 5000, 1, 0);
						elementRain4.rotate(false, 2000, 0, false);

						elementRain5 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e4));
						elementRain5.randomProgress(true);
						elementRain5.motion(false, 90, (int) (0.25 * scale + brzinaRainDrops + 0.5f), (int) (120 * scale + 0.5f), (int) (440 * scale + 0.5f), false);
						elementRain5.alfa(true, 2000, 200, 1);
						elementRain5.scale(false, 5000, 0.9f, 0);
						elementRain5.rotate(false, 2000, 0, false);

						elementRain6 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e5));
						elementRain6.randomProgress(true);
						elementRain6.motion(true, 90, (int) (0.35 * scale + brzinaRainDrops + 0.5f), (int) (200 * scale + 0.5f), (int) (320 * scale + 0.5f), true);
						elementRain6.alfa(true, 1500, 200, 1);
						elementRain6.scale(false, 5000, 1, 0);
						elementRain6.rotate(false, 2000, 0, false);

						elementRain7 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e5));
						elementRain7.randomProgress(true);
						elementRain7.motion(false, 90, (int) (0.25 * scale + brzinaRainDrops + 0.5f), (int) (120 * scale + 0.5f), (int) (440 * scale + 0.5f), false);
						elementRain7.alfa(true, 2300, 200, 1);
						elementRain7.scale(false, 5000, 0.9f, 0);
						elementRain7.rotate(false, 2000, 0, false);

						elementRain8 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e6));
						elementRain8.randomProgress(true);
						elementRain8.motion(true, 90, (int) (0.2 * scale + brzinaRainDrops + 0.5f), (int) (180 * scale + 0.5f), (int) (260 * scale + 0.5f), true);
						elementRain8.alfa(true, 1100, 255, 1);
						elementRain8.scale(false, 5000, 1, 0);
						elementRain8.rotate(false, 2000, 0, false);

						elementRain9 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e6));
						elementRain9.randomProgress(true);
						elementRain9.motion(false, 90, (int) (0.25 * scale + brzinaRainDrops + 0.5f), (int) (20 * scale + 0.5f), (int) (390 * scale + 0.5f), false);
						elementRain9.alfa(true, 1800, 200, 1);
						elementRain9.scale(false, 5000, 0.9f, 0);
						elementRain9.rotate(false, 2000, 0, false);

						elementRain10 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e7));
						elementRain10.randomProgress(true);
						elementRain10.motion(true, 90, (int) (0.5 * scale + brzinaRainDrops + 0.5f), (int) (90 * scale + 0.5f), (int) (30 * scale + 0.5f), true);
						elementRain10.alfa(true, 1700, 255, 1);
						elementRain10.scale(false, 5000, 1, 0);
						elementRain10.rotate(false, 2000, 0, false);

						elementRain11 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e8));
						elementRain11.randomProgress(true);
						elementRain11.motion(false, 90, (int) (0.25 * scale + brzinaRainDrops + 0.5f), (int) (310 * scale + 0.5f), (int) (320 * scale + 0.5f), false);
						elementRain11.alfa(true, 1300, 200, 1);
						elementRain11.scale(false, 5000, 0.9f, 0);
						elementRain11.rotate(false, 2000, 0, false);

						elementRain12 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e9));
						elementRain12.randomProgress(true);
						elementRain12.motion(true, 90, (int) (0.5 * scale + brzinaRainDrops + 0.5f), (int) (120 * scale + 0.5f), (int) (80 * scale + 0.5f), true);
						elementRain12.alfa(true, 2400, 205, 1);
						elementRain12.scale(false, 5000, 1, 0);
						elementRain12.rotate(false, 2000, 0, false);

						elementRain13 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e21));
						elementRain13.randomProgress(true);
						elementRain13.motion(false, 90, (int) (0.15 * scale + brzinaRainDrops + 0.5f), (int) (20 * scale + 0.5f), (int) (100 * scale + 0.5f), false);
						elementRain13.alfa(true, 1800, 200, 1);
						elementRain13.scale(false, 5000, 0.9f, 0);
						elementRain13.rotate(false, 2000, 0, false);

						elementRain14 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e10));
						elementRain14.randomProgress(true);
						elementRain14.motion(false, 90, (int) (0.25 * scale + brzinaRainDrops + 0.5f), (int) (240 * scale + 0.5f), (int) (170 * scale + 0.5f), false);
						elementRain14.alfa(true, 2100, 255, 1);
						elementRain14.scale(false, 5000, 0.9f, 0);
						elementRain14.rotate(false, 2000, 0, false);

						elementRain15 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e11));
						elementRain15.randomProgress(true);
						elementRain15.motion(true, 90, (int) (0.2 * scale + brzinaRainDrops + 0.5f), (int) (140 * scale + 0.5f), (int) (40 * scale + 0.5f), true);
						elementRain15.alfa(true, 1800, 205, 1);
						elementRain15.scale(false, 5000, 1, 0);
						elementRain15.rotate(false, 2000, 0, false);

						elementRain16 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e12));
						elementRain16.randomProgress(true);
						elementRain16.motion(false, 90, (int) (0.25 * scale + brzinaRainDrops + 0.5f), (int) (20 * scale + 0.5f), (int) (170 * scale + 0.5f), false);
						elementRain16.alfa(true, 1200, 255, 1);
						elementRain16.scale(false, 5000, 0.9f, 0);
						elementRain16.rotate(false, 2000, 0, false);

						elementRain17 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e13));
						elementRain17.randomProgress(true);
						elementRain17.motion(false, 90, (int) (0.25 * scale + brzinaRainDrops + 0.5f), (int) (270 * scale + 0.5f), (int) (170 * scale + 0.5f), false);
						elementRain17.alfa(true, 800, 255, 1);
						elementRain17.scale(false, 5000, 0.9f, 0);
						elementRain17.rotate(false, 2000, 0, false);

						elementRain18 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e14));
						elementRain18.randomProgress(true);
						elementRain18.motion(false, 90, (int) (0.25 * scale + brzinaRainDrops + 0.5f), (int) (250 * scale + 0.5f), (int) (280 * scale + 0.5f), false);
						elementRain18.alfa(true, 900, 255, 1);
						elementRain18.scale(false, 5000, 0.9f, 0);
						elementRain18.rotate(false, 2000, 0, false);

						elementRain19 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e15));
						elementRain19.randomProgress(true);
						elementRain19.motion(false, 90, (int) (0.25 * scale + brzinaRainDrops + 0.5f), (int) (190 * scale + 0.5f), (int) (310 * scale + 0.5f), false);
						elementRain19.alfa(true, 1000, 255, 1);
						elementRain19.scale(false, 5000, 0.9f, 0);
						elementRain19.rotate(false, 2000, 0, false);

						elementRain20 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e16));
						elementRain20.randomProgress(true);
						elementRain20.motion(false, 90, (int) (0.25 * scale + brzinaRainDrops + 0.5f), (int) (190 * scale + 0.5f), (int) (40 * scale + 0.5f), false);
						elementRain20.alfa(true, 1100, 255, 1);
						elementRain20.scale(false, 5000, 0.9f, 0);
						elementRain20.rotate(false, 2000, 0, false);

						elementRain21 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e17));
						elementRain21.randomProgress(true);
						elementRain21.motion(true, 90, (int) (0.15 * scale + brzinaRainDrops + 0.5f), (int) (50 * scale + 0.5f), (int) (460 * scale + 0.5f), true);
						elementRain21.alfa(true, 1000, 255, 1);
						elementRain21.scale(false, 2000, 1, 0);
						elementRain21.rotate(false, 2000, 0, false);

						elementRain22 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e17));
						elementRain22.randomProgress(true);
						elementRain22.motion(false, 90, (int) (0.15 * scale + brzinaRainDrops + 0.5f), (int) (30 * scale + 0.5f), (int) (270 * scale + 0.5f), false);
						elementRain22.alfa(true, 2500, 200, 1);
						elementRain22.scale(false, 5000, 0.9f, 0);
						elementRain22.rotate(false, 2000, 0, false);

						elementRain23 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e19));
						elementRain23.randomProgress(true);
						elementRain23.motion(true, 90, (int) (0.35 * scale + brzinaRainDrops + 0.5f), (int) (270 * scale + 0.5f), (int) (300 * scale + 0.5f), true);
						elementRain23.alfa(true, 3000, 200, 1);
						elementRain23.scale(false, 5000, 1, 0);
						elementRain23.rotate(false, 2000, 0, false);

						elementRain24 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e19));
						elementRain24.randomProgress(true);
						elementRain24.motion(false, 90, (int) (0.15 * scale + brzinaRainDrops + 0.5f), (int) (190 * scale + 0.5f), (int) (430 * scale + 0.5f), false);
						elementRain24.alfa(true, 2000, 200, 1);
						elementRain24.scale(false, 5000, 0.9f, 0);
						elementRain24.rotate(false, 2000, 0, false);

						elementRain25 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e20));
						elementRain25.randomProgress(true);
						elementRain25.motion(true, 90, (int) (0.25 * scale + brzinaRainDrops + 0.5f), (int) (320 * scale + 0.5f), (int) (40 * scale + 0.5f), true);
						elementRain25.alfa(true, 1500, 200, 1);
						elementRain25.scale(false, 5000, 1, 0);
						elementRain25.rotate(false, 2000, 0, false);

						elementRain26 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e20));
						elementRain26.randomProgress(true);
						elementRain26.motion(false, 90, (int) (0.15 * scale + brzinaRainDrops + 0.5f), (int) (170 * scale + 0.5f), (int) (440 * scale + 0.5f), false);
						elementRain26.alfa(true, 2300, 200, 1);
						elementRain26.scale(false, 5000, 0.9f, 0);
						elementRain26.rotate(false, 2000, 0, false);

						elementRain27 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e21));
						elementRain27.randomProgress(true);
						elementRain27.motion(true, 90, (int) (0.1 * scale + brzinaRainDrops + 0.5f), (int) (220 * scale + 0.5f), (int) (50 * scale + 0.5f), true);
						elementRain27.alfa(true, 1100, 255, 1);
						elementRain27.scale(false, 5000, 1, 0);
						elementRain27.rotate(false, 2000, 0, false);

						// The normal setting lists all 27 drops in the order they were created.
						this.elements.add(elementRain1);
						this.elements.add(elementRain2);
						this.elements.add(elementRain3);
						this.elements.add(elementRain4);
						this.elements.add(elementRain5);
						this.elements.add(elementRain6);
						this.elements.add(elementRain7);
						this.elements.add(elementRain8);
						this.elements.add(elementRain9);
						this.elements.add(elementRain10);
						this.elements.add(elementRain11);
						this.elements.add(elementRain12);
						this.elements.add(elementRain13);
						this.elements.add(elementRain14);
						this.elements.add(elementRain15);
						this.elements.add(elementRain16);
						this.elements.add(elementRain17);
						this.elements.add(elementRain18);
						this.elements.add(elementRain19);
						this.elements.add(elementRain20);
						this.elements.add(elementRain21);
						this.elements.add(elementRain22);
						this.elements.add(elementRain23);
						this.elements.add(elementRain24);
						this.elements.add(elementRain25);
						this.elements.add(elementRain26);
						this.elements.add(elementRain27);
					} else if (RainDropDensity.equals("high")) {

						// The high density uses its own layout with two fixed, non-moving drops:
						// elementRain1 and elementRain12 both pass false to randomProgress.
						elementRain1 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e14));
						elementRain1.randomProgress(false);
						elementRain1.motion(false, 45, (int) (0 * scale + brzinaRainDrops + 0.5f), (int) (115 * scale + 0.5f), (int) (100 * scale + 0.5f), true);
						elementRain1.alfa(false, 5000, 180, 1);
						elementRain1.scale(false, 5000, 1, 0);
						elementRain1.rotate(false, 2000, 0, false);

						elementRain2 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e12));
						elementRain2.randomProgress(true);
						elementRain2.motion(false, 90, (int) (0.14 * scale + brzinaRainDrops + 0.5f), (int) (120 * scale + 0.5f), (int) (170 * scale + 0.5f), false);
						elementRain2.alfa(true, 1200, 255, 1);
						elementRain2.scale(false, 5000, 0.9f, 0);
						elementRain2.rotate(false, 2000, 0, false);

						elementRain3 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e12));
						elementRain3.randomProgress(true);
						elementRain3.motion(false, 90, (int) (0.06 * scale + brzinaRainDrops + 0.5f), (int) (30 * scale + 0.5f), (int) (250 * scale + 0.5f), false);
						elementRain3.alfa(true, 1200, 255, 1);
						elementRain3.scale(false, 5000, 0.9f, 0);
						elementRain3.rotate(false, 2000, 0, false);

						elementRain4 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e6));
						elementRain4.randomProgress(true);
						elementRain4.motion(false, 90, (int) (0.27 * scale + brzinaRainDrops + 0.5f), (int) (120 * scale + 0.5f), (int) (390 * scale + 0.5f), false);
						elementRain4.alfa(true, 1800, 200, 1);
						elementRain4.scale(false, 5000, 0.9f, 0);
						elementRain4.rotate(false, 2000, 0, false);

						elementRain5 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e21));
						elementRain5.randomProgress(true);
						elementRain5.motion(false, 90, (int) (0.06 * scale + brzinaRainDrops + 0.5f), (int) (220 * scale + 0.5f), (int) (80 * scale + 0.5f), false);
						elementRain5.alfa(true, 1800, 200, 1);
						elementRain5.scale(false, 5000, 0.9f, 0);
						elementRain5.rotate(false, 2000, 0, false);

						elementRain6 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e17));
						elementRain6.randomProgress(true);
						elementRain6.motion(false, 90, (int) (0 * scale + brzinaRainDrops + 0.5f), (int) (230 * scale + 0.5f), (int) (270 * scale + 0.5f), false);
						elementRain6.alfa(true, 2500, 200, 1);
						elementRain6.scale(false, 5000, 0.9f, 0);
						elementRain6.rotate(false, 2000, 0, false);

						elementRain7 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e17));
						elementRain7.randomProgress(true);
						elementRain7.motion(true, 90, (int) (0.09 * scale + brzinaRainDrops + 0.5f), (int) (50 * scale + 0.5f), (int) (460 * scale + 0.5f), true);
						elementRain7.alfa(true, 1000, 255, 1);
						elementRain7.scale(false, 2000, 1, 0);
						elementRain7.rotate(false, 2000, 0, false);

						elementRain8 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e3));
						elementRain8.randomProgress(true);
						elementRain8.motion(true, 90, (int) (0.25 * scale + brzinaRainDrops + 0.5f), (int) (280 * scale + 0.5f), (int) (50 * scale + 0.5f), true);
						elementRain8.alfa(true, 1000, 255, 1);
						elementRain8.scale(false, 2000, 1, 0);
						elementRain8.rotate(false, 2000, 0, false);

						elementRain9 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e21));
						elementRain9.randomProgress(true);
						elementRain9.motion(false, 90, (int) (0.27 * scale + brzinaRainDrops + 0.5f), (int) (50 * scale + 0.5f), (int) (200 * scale + 0.5f), false);
						elementRain9.alfa(true, 1800, 200, 1);
						elementRain9.scale(false, 5000, 0.9f, 0);
						elementRain9.rotate(false, 2000, 0, false);

						elementRain10 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e13));
						elementRain10.randomProgress(true);
						elementRain10.motion(false, 90, (int) (0.12 * scale + brzinaRainDrops + 0.5f), (int) (80 * scale + 0.5f), (int) (130 * scale + 0.5f), false);
						elementRain10.alfa(true, 800, 255, 1);
						elementRain10.scale(false, 5000, 0.9f, 0);
						elementRain10.rotate(false, 2000, 0, false);

						elementRain11 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e7));
						elementRain11.randomProgress(true);
						elementRain11.motion(true, 90, (int) (0.5 * scale + brzinaRainDrops + 0.5f), (int) (90 * scale + 0.5f), (int) (230 * scale + 0.5f), true);
						elementRain11.alfa(true, 1700, 255, 1);
						elementRain11.scale(false, 5000, 1, 0);
						elementRain11.rotate(false, 2000, 0, false);

						elementRain12 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e14));
						elementRain12.randomProgress(false);
						elementRain12.motion(false, 45, (int) (0 * scale + brzinaRainDrops + 0.5f), (int) (100 * scale + 0.5f), (int) (40 * scale + 0.5f), true);
						elementRain12.alfa(false, 5000, 180, 1);
						elementRain12.scale(false, 5000, 1, 0);
						elementRain12.rotate(false, 2000, 0, false);

						elementRain13 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e4));
						elementRain13.randomProgress(true);
						elementRain13.motion(false, 90, (int) (0.13 * scale + brzinaRainDrops + 0.5f), (int) (120 * scale + 0.5f), (int) (440 * scale + 0.5f), false);
						elementRain13.alfa(true, 2000, 200, 1);
						elementRain13.scale(false, 5000, 0.9f, 0);
						elementRain13.rotate(false, 2000, 0, false);

						elementRain14 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e3));
						elementRain14.randomProgress(true);
						elementRain14.motion(false, 90, (int) (0.3 * scale + brzinaRainDrops + 0.5f), (int) (120 * scale + 0.5f), (int) (120 * scale + 0.5f), false);
						elementRain14.alfa(true, 2500, 200, 1);
						elementRain14.scale(false, 5000, 0.9f, 0);
						elementRain14.rotate(false, 2000, 0, false);

						elementRain15 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e3));
						elementRain15.randomProgress(true);
						elementRain15.motion(false, 90, (int) (0.25 * scale + brzinaRainDrops + 0.5f), (int) (120 * scale + 0.5f), (int) (270 * scale + 0.5f), false);
						elementRain15.alfa(true, 2000, 200, 1);
						elementRain15.scale(false, 5000, 0.9f, 0);
						elementRain15.rotate(false, 2000, 0, false);

						elementRain16 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e12));
						elementRain16.randomProgress(true);
						elementRain16.motion(false, 90, (int) (0.3 * scale + brzinaRainDrops + 0.5f), (int) (320 * scale + 0.5f), (int) (70 * scale + 0.5f), false);
						elementRain16.alfa(true, 1200, 255, 1);
						elementRain16.scale(false, 5000, 0.9f, 0);
						elementRain16.rotate(false, 2000, 0, false);

						elementRain17 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e5));
						elementRain17.randomProgress(true);
						elementRain17.motion(false, 90, (int) (0.22 * scale + brzinaRainDrops + 0.5f), (int) (20 * scale + 0.5f), (int) (170 * scale + 0.5f), false);
						elementRain17.alfa(true, 2300, 200, 1);
						elementRain17.scale(false, 5000, 0.9f, 0);
						elementRain17.rotate(false, 2000, 0, false);

						elementRain18 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e16));
						elementRain18.randomProgress(true);
						elementRain18.motion(false, 90, (int) (0.19 * scale + brzinaRainDrops + 0.5f), (int) (220 * scale + 0.5f), (int) (40 * scale + 0.5f), false);
						elementRain18.alfa(true, 1100, 255, 1);
						elementRain18.scale(false, 5000, 0.9f, 0);
						elementRain18.rotate(false, 2000, 0, false);

						elementRain19 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e5));
						elementRain19.randomProgress(true);
						elementRain19.motion(false, 90, (int) (0.16 * scale + brzinaRainDrops + 0.5f), (int) (173 * scale + 0.5f), (int) (240 * scale + 0.5f), false);
						elementRain19.alfa(true, 2300, 200, 1);
						elementRain19.scale(false, 5000, 0.9f, 0);
						elementRain19.rotate(false, 2000, 0, false);

						elementRain20 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e6));
						elementRain20.randomProgress(true);
						elementRain20.motion(false, 90, (int) (0 * scale + brzinaRainDrops + 0.5f), (int) (370 * scale + 0.5f), (int) (390 * scale + 0.5f), false);
						elementRain20.alfa(true, 1800, 200, 1);
						elementRain20.scale(false, 5000, 0.9f, 0);
						elementRain20.rotate(false, 2000, 0, false);

						elementRain21 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e9));
						elementRain21.randomProgress(true);
						elementRain21.motion(true, 90, (int) (0 * scale + brzinaRainDrops + 0.5f), (int) (70 * scale + 0.5f), (int) (80 * scale + 0.5f), true);
						elementRain21.alfa(true, 2400, 205, 1);
						elementRain21.scale(false, 5000, 1, 0);
						elementRain21.rotate(false, 2000, 0, false);

						elementRain22 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e14));
						elementRain22.randomProgress(true);
						elementRain22.motion(false, 90, (int) (0.27 * scale + brzinaRainDrops + 0.5f), (int) (281 * scale + 0.5f), (int) (300 * scale + 0.5f), false);
						elementRain22.alfa(true, 900, 255, 1);
						elementRain22.scale(false, 5000, 0.9f, 0);
						elementRain22.rotate(false, 2000, 0, false);

						elementRain23 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e11));
						elementRain23.randomProgress(true);
						elementRain23.motion(true, 90, (int) (0.09 * scale + brzinaRainDrops + 0.5f), (int) (140 * scale + 0.5f), (int) (40 * scale + 0.5f), true);
						elementRain23.alfa(true, 1800, 205, 1);
						elementRain23.scale(false, 5000, 1, 0);
						elementRain23.rotate(false, 2000, 0, false);

						elementRain24 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e10));
						elementRain24.randomProgress(true);
						elementRain24.motion(false, 90, (int) (0.18 * scale + brzinaRainDrops + 0.5f), (int) (140 * scale + 0.5f), (int) (235 * scale + 0.5f), false);
						elementRain24.alfa(true, 2100, 255, 1);
						elementRain24.scale(false, 5000, 0.9f, 0);
						elementRain24.rotate(false, 2000, 0, false);

						elementRain25 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e21));
						elementRain25.randomProgress(true);
						elementRain25.motion(true, 90, (int) (0.16 * scale + brzinaRainDrops + 0.5f), (int) (150 * scale + 0.5f), (int) (250 * scale + 0.5f), true);
						elementRain25.alfa(true, 1100, 255, 1);
						elementRain25.scale(false, 5000, 1, 0);
						elementRain25.rotate(false, 2000, 0, false);

						elementRain26 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e4));
						elementRain26.randomProgress(true);
						elementRain26.motion(true, 90, (int) (0.45 * scale + brzinaRainDrops + 0.5f), (int) (160 * scale + 0.5f), (int) (470 * scale + 0.5f), true);
						elementRain26.alfa(true, 3000, 200, 1);
						elementRain26.scale(false, 5000, 1, 0);
						elementRain26.rotate(false, 2000, 0, false);

						elementRain27 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e20));
						elementRain27.randomProgress(true);
						elementRain27.motion(false, 90, (int) (0 * scale + brzinaRainDrops + 0.5f), (int) (170 * scale + 0.5f), (int) (440 * scale + 0.5f), false);
						elementRain27.alfa(true, 2300, 200, 1);
						elementRain27.scale(false, 5000, 0.9f, 0);
						elementRain27.rotate(false, 2000, 0, false);

						elementRain28 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e6));
						elementRain28.randomProgress(true);
						elementRain28.motion(true, 90, (int) (0.3 * scale + brzinaRainDrops + 0.5f), (int) (180 * scale + 0.5f), (int) (80 * scale + 0.5f), true);
						elementRain28.alfa(true, 1100, 255, 1);
						elementRain28.scale(false, 5000, 1, 0);
						elementRain28.rotate(false, 2000, 0, false);

						elementRain29 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e6));
						elementRain29.randomProgress(true);
						elementRain29.motion(true, 90, (int) (0.18 * scale + brzinaRainDrops + 0.5f), (int) (180 * scale + 0.5f), (int) (260 * scale + 0.5f), true);
						elementRain29.alfa(true, 1100, 255, 1);
						elementRain29.scale(false, 5000, 1, 0);
						elementRain29.rotate(false, 2000, 0, false);

						elementRain30 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e19));
						elementRain30.randomProgress(true);
						elementRain30.motion(false, 90, (int) (0.21 * scale + brzinaRainDrops + 0.5f), (int) (190 * scale + 0.5f), (int) (430 * scale + 0.5f), false);
						elementRain30.alfa(true, 2000, 200, 1);
						elementRain30.scale(false, 5000, 0.9f, 0);
						elementRain30.rotate(false, 2000, 0, false);

						elementRain31 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e7));
						elementRain31.randomProgress(true);
						elementRain31.motion(true, 90, (int) (0.5 * scale + brzinaRainDrops + 0.5f), (int) (190 * scale + 0.5f), (int) (30 * scale + 0.5f), true);
						elementRain31.alfa(true, 1700, 255, 1);
						elementRain31.scale(false, 5000, 1, 0);
						elementRain31.rotate(false, 2000, 0, false);

						elementRain32 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e9));
						elementRain32.randomProgress(true);
						elementRain32.motion(true, 90, (int) (0.13 * scale + brzinaRainDrops + 0.5f), (int) (190 * scale + 0.5f), (int) (180 * scale + 0.5f), true);
						elementRain32.alfa(true, 2400, 205, 1);
						elementRain32.scale(false, 5000, 1, 0);
						elementRain32.rotate(false, 2000, 0, false);

						elementRain33 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e15));
						elementRain33.randomProgress(true);
						elementRain33.motion(false, 90, (int) (0.13 * scale + brzinaRainDrops + 0.5f), (int) (190 * scale + 0.5f), (int) (310 * scale + 0.5f), false);
						elementRain33.alfa(true, 1000, 255, 1);
						elementRain33.scale(false, 5000, 0.9f, 0);
						elementRain33.rotate(false, 2000, 0, false);

						elementRain34 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e5));
						elementRain34.randomProgress(true);
						elementRain34.motion(true, 90, (int) (0.35 * scale + brzinaRainDrops + 0.5f), (int) (200 * scale + 0.5f), (int) (320 * scale + 0.5f), true);
						elementRain34.alfa(true, 1500, 200, 1);
						elementRain34.scale(false, 5000, 1, 0);
						elementRain34.rotate(false, 2000, 0, false);

						elementRain35 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e5));
						elementRain35.randomProgress(true);
						elementRain35.motion(true, 90, (int) (0 * scale + brzinaRainDrops + 0.5f), (int) (200 * scale + 0.5f), (int) (120 * scale + 0.5f), true);
						elementRain35.alfa(true, 1500, 200, 1);
						elementRain35.scale(false, 5000, 1, 0);
						elementRain35.rotate(false, 2000, 0, false);

						elementRain36 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e8));
						elementRain36.randomProgress(true);
						elementRain36.motion(false, 90, (int) (0.16 * scale + brzinaRainDrops + 0.5f), (int) (210 * scale + 0.5f), (int) (334 * scale + 0.5f), false);
						elementRain36.alfa(true, 1300, 200, 1);
						elementRain36.scale(false, 5000, 0.9f, 0);
						elementRain36.rotate(false, 2000, 0, false);

						elementRain37 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e9));
						elementRain37.randomProgress(true);
						elementRain37.motion(true, 90, (int) (0.06 * scale + brzinaRainDrops + 0.5f), (int) (220 * scale + 0.5f), (int) (80 * scale + 0.5f), true);
						elementRain37.alfa(true, 2400, 205, 1);
						elementRain37.scale(false, 5000, 1, 0);
						elementRain37.rotate(false, 2000, 0, false);

						elementRain38 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e11));
						elementRain38.randomProgress(true);
						elementRain38.motion(true, 90, (int) (0.1 * scale + brzinaRainDrops + 0.5f), (int) (220 * scale + 0.5f), (int) (240 * scale + 0.5f), true);
						elementRain38.alfa(true, 1800, 205, 1);
						elementRain38.scale(false, 5000, 1, 0);
						elementRain38.rotate(false, 2000, 0, false);

						elementRain39 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e10));
						elementRain39.randomProgress(true);
						elementRain39.motion(false, 90, (int) (0.11 * scale + brzinaRainDrops + 0.5f), (int) (240 * scale + 0.5f), (int) (170 * scale + 0.5f), false);
						elementRain39.alfa(true, 2100, 255, 1);
						elementRain39.scale(false, 5000, 0.9f, 0);
						elementRain39.rotate(false, 2000, 0, false);

						elementRain49 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e11));
						elementRain49.randomProgress(true);
						elementRain49.motion(true, 90, (int) (0.2 * scale + brzinaRainDrops + 0.5f), (int) (240 * scale + 0.5f), (int) (40 * scale + 0.5f), true);
						elementRain49.alfa(true, 1800, 205, 1);
						elementRain49.scale(false, 5000, 1, 0);
						elementRain49.rotate(false, 2000, 0, false);

						elementRain40 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e10));
						elementRain40.randomProgress(true);
						elementRain40.motion(false, 90, (int) (0.13 * scale + brzinaRainDrops + 0.5f), (int) (240 * scale + 0.5f), (int) (320 * scale + 0.5f), false);
						elementRain40.alfa(true, 2100, 255, 1);
						elementRain40.scale(false, 5000, 0.9f, 0);
						elementRain40.rotate(false, 2000, 0, false);

						elementRain41 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e3));
						elementRain41.randomProgress(true);
						elementRain41.motion(true, 90, (int) (0.17 * scale + brzinaRainDrops + 0.5f), (int) (250 * scale + 0.5f), (int) (50 * scale + 0.5f), true);
						elementRain41.alfa(true, 1000, 255, 1);
						elementRain41.scale(false, 2000, 1, 0);
						elementRain41.rotate(false, 2000, 0, false);

						elementRain42 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e3));
						elementRain42.randomProgress(true);
						elementRain42.motion(false, 90, (int) (0.14 * scale + brzinaRainDrops + 0.5f), (int) (250 * scale + 0.5f), (int) (180 * scale + 0.5f), false);
						elementRain42.alfa(true, 2500, 200, 1);
						elementRain42.scale(false, 5000, 0.9f, 0);
						elementRain42.rotate(false, 2000, 0, false);

						elementRain43 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e14));
						elementRain43.randomProgress(true);
						elementRain43.motion(false, 90, (int) (0.08 * scale + brzinaRainDrops + 0.5f), (int) (250 * scale + 0.5f), (int) (280 * scale + 0.5f), false);
						elementRain43.alfa(true, 900, 255, 1);
						elementRain43.scale(false, 5000, 0.9f, 0);
						elementRain43.rotate(false, 2000, 0, false);

						elementRain44 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e14));
						elementRain44.randomProgress(true);
						elementRain44.motion(false, 90, (int) (0.12 * scale + brzinaRainDrops + 0.5f), (int) (50 * scale + 0.5f), (int) (280 * scale + 0.5f), false);
						elementRain44.alfa(true, 900, 255, 1);
						elementRain44.scale(false, 5000, 0.9f, 0);
						elementRain44.rotate(false, 2000, 0, false);

						elementRain45 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e13));
						elementRain45.randomProgress(true);
						elementRain45.motion(false, 90, (int) (0.07 * scale + brzinaRainDrops + 0.5f), (int) (270 * scale + 0.5f), (int) (170 * scale + 0.5f), false);
						elementRain45.alfa(true, 800, 255, 1);
						elementRain45.scale(false, 5000, 0.9f, 0);
						elementRain45.rotate(false, 2000, 0, false);

						elementRain46 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e19));
						elementRain46.randomProgress(true);
						elementRain46.motion(true, 90, (int) (0.35 * scale + brzinaRainDrops + 0.5f), (int) (270 * scale + 0.5f), (int) (300 * scale + 0.5f), true);
						elementRain46.alfa(true, 3000, 200, 1);
						elementRain46.scale(false, 5000, 1, 0);
						elementRain46.rotate(false, 2000, 0, false);

						elementRain47 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e13));
						elementRain47.randomProgress(true);
						elementRain47.motion(false, 90, (int) (0.29 * scale + brzinaRainDrops + 0.5f), (int) (170 * scale + 0.5f), (int) (170 * scale + 0.5f), false);
						elementRain47.alfa(true, 800, 255, 1);
						elementRain47.scale(false, 5000, 0.9f, 0);
						elementRain47.rotate(false, 2000, 0, false);

						elementRain48 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e7));
						elementRain48.randomProgress(true);
						elementRain48.motion(true, 90, (int) (0.2 * scale + brzinaRainDrops + 0.5f), (int) (290 * scale + 0.5f), (int) (30 * scale + 0.5f), true);
						elementRain48.alfa(true, 1700, 255, 1);
						elementRain48.scale(false, 5000, 1, 0);
						elementRain48.rotate(false, 2000, 0, false);

						elementRain50 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e4));
						elementRain50.randomProgress(true);
						elementRain50.motion(true, 90, (int) (0.45 * scale + brzinaRainDrops + 0.5f), (int) (300 * scale + 0.5f), (int) (470 * scale + 0.5f), true);
						elementRain50.alfa(true, 3000, 200, 1);
						elementRain50.scale(false, 5000, 1, 0);
						elementRain50.rotate(false, 2000, 0, false);

						elementRain51 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e8));
						elementRain51.randomProgress(true);
						elementRain51.motion(false, 90, (int) (0.29 * scale + brzinaRainDrops + 0.5f), (int) (310 * scale + 0.5f), (int) (320 * scale + 0.5f), false);
						elementRain51.alfa(true, 1300, 200, 1);
						elementRain51.scale(false, 5000, 0.9f, 0);
						elementRain51.rotate(false, 2000, 0, false);

						elementRain52 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e8));
						elementRain52.randomProgress(true);
						elementRain52.motion(false, 90, (int) (0.01 * scale + brzinaRainDrops + 0.5f), (int) (110 * scale + 0.5f), (int) (320 * scale + 0.5f), false);
						elementRain52.alfa(true, 1300, 200, 1);
						elementRain52.scale(false, 5000, 0.9f, 0);
						elementRain52.rotate(false, 2000, 0, false);

						elementRain53 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e21));
						elementRain53.randomProgress(true);
						elementRain53.motion(false, 90, (int) (0.27 * scale + brzinaRainDrops + 0.5f), (int) (300 * scale + 0.5f), (int) (100 * scale + 0.5f), false);
						elementRain53.alfa(true, 1800, 200, 1);
						elementRain53.scale(false, 5000, 0.9f, 0);
						elementRain53.rotate(false, 2000, 0, false);

						elementRain54 = new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e20));
						elementRain54.randomProgress(true);
						elementRain54.motion(true, 90, (int) (0.2 * scale + brzinaRainDrops + 0.5f), (int) (320 * scale + 0.5f), (int) (40 * scale + 0.5f), true);
						elementRain54.alfa(true, 1500, 200, 1);
						elementRain54.scale(false, 5000, 1, 0);
						elementRain54.rotate(false, 2000, 0, false);

						// The high setting adds all 54 drops, each exactly once, in a mixed order;
						// since list order is draw order, this order decides which drops overlap
						// which.
						this.elements.add(elementRain1);
						this.elements.add(elementRain8);
						this.elements.add(elementRain14);
						this.elements.add(elementRain26);
						this.elements.add(elementRain15);
						this.elements.add(elementRain34);
						this.elements.add(elementRain17);
						this.elements.add(elementRain29);
						this.elements.add(elementRain4);
						this.elements.add(elementRain31);
						this.elements.add(elementRain52);
						this.elements.add(elementRain37);
						this.elements.add(elementRain5);
						this.elements.add(elementRain40);
						this.elements.add(elementRain23);
						this.elements.add(elementRain3);
						this.elements.add(elementRain45);
						this.elements.add(elementRain43);
						this.elements.add(elementRain33);
						this.elements.add(elementRain18);
						this.elements.add(elementRain7);
						this.elements.add(elementRain6);
						this.elements.add(elementRain46);
						this.elements.add(elementRain30);
						this.elements.add(elementRain54);
						this.elements.add(elementRain27);
						this.elements.add(elementRain25);
						this.elements.add(elementRain12);
						this.elements.add(elementRain41);
						this.elements.add(elementRain42);
						this.elements.add(elementRain50);
						this.elements.add(elementRain13);
						this.elements.add(elementRain35);
						this.elements.add(elementRain19);
						this.elements.add(elementRain28);
						this.elements.add(elementRain20);
						this.elements.add(elementRain48);
						this.elements.add(elementRain51);
						this.elements.add(elementRain21);
						this.elements.add(elementRain53);
						this.elements.add(elementRain39);
						this.elements.add(elementRain49);
						this.elements.add(elementRain2);
						this.elements.add(elementRain47);
						this.elements.add(elementRain44);
						this.elements.add(elementRain11);
						this.elements.add(elementRain36);
						this.elements.add(elementRain32);
						this.elements.add(elementRain9);
						this.elements.add(elementRain24);
						this.elements.add(elementRain38);
						this.elements.add(elementRain16);
						this.elements.add(elementRain10);
						this.elements.add(elementRain22);
					}

				}
		}
		
		/**
		 * True only when the system reports an active network that is connected; with no active
		 * network it returns false.
		 */
		private boolean isNetworkAvailable() {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
					Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			return activeNetworkInfo != null && activeNetworkInfo.isConnected();
		}

		
		/**
		 * Acts only when a finger lifts (action 1 is MotionEvent.ACTION_UP). It resumes the sound
		 * if the setting allows it and the player exists but is not playing, and it opens the
		 * settings screen for a tap in the top-left corner.
		 */
		@Override
		public void onTouchEvent(MotionEvent event) {
			if (event.getAction() == 1) {
				if (soundEnabled && mediaPlayer != null) {
					if (!mediaPlayer.isPlaying()) {
						mediaPlayer.start();

					}
				}
				
				// The shortcut flag is read again on every tap, so the current stored value
				// decides, whatever the list was built with.
				SettShort = mPrefs.getBoolean("optionSettings", Boolean.parseBoolean(getString(R.string.firstSettingsShortcut)));
				// Coordinates are surface pixels and the 155 limit is not scaled by density, so
				// the corner is physically smaller on denser screens; for example, on a density of
				// 3 it is about 52 dp wide.
				eventX = event.getX();
				eventY = event.getY();
				// A tap in the top-left corner opens the settings when the shortcut is enabled
				if (eventX <= 155 && eventY <= 155) {
					if (SettShort) {
						Intent intent = new Intent(GifDropsSoundWallpaperActivity.this, SettingsActivity.class);
						// A service has no activity task of its own, so starting an activity from
						// it needs FLAG_ACTIVITY_NEW_TASK; without it startActivity throws.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}

				}

			}
		}

		/**
		 * Turns on touch delivery, which onTouchEvent relies on, and adds the engine to the shared
		 * list that onVisibilityChanged scans to decide whether sound should keep playing.
		 */
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
			LiveWallpaperApplication.listOfEngines.add(this);

		}

		/**
		 * Tears the engine down: stops its draw loop, recycles each drop bitmap and clears the
		 * reference, releases the shared player and leaves the engine list. Any other engine still
		 * running then finds the player null, and its next drawFrame creates and starts a new one
		 * when sound is on.
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();
			// A destroyed engine no longer follows the settings.
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);
			// Without removing mDraw, the handler would keep calling drawFrame on an engine whose
			// bitmaps are recycled just below.
			mHandler.removeCallbacks(mDraw); 
			for (int i = 0; i < elements.size(); i++) {
				if (elements.get(i).b != null) {
					elements.get(i).b.recycle();
					elements.get(i).b = null;
				}
			}
			if (mediaPlayer != null) {
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;

			}
			if (LiveWallpaperApplication.listOfEngines != null) {
				LiveWallpaperApplication.listOfEngines.remove(this);
			}

		}

		/**
		 * When shown, draws a frame, which restarts the 20 ms loop, and resumes the sound if it is
		 * enabled. When hidden, stops this engine's loop and pauses the shared player, then
		 * restarts it if another listed engine is still visible.
		 */
		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			if (visible) {
				drawFrame();


				// A player that is already playing is left alone, so repeated visibility changes
				// do not restart the sound from the beginning.
				if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
					if (soundEnabled) {
						mediaPlayer.start();
					}
				}
				
				
			} else {
				mHandler.removeCallbacks(mDraw);
												
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}
				// Keep playing if another engine (e.g. the preview) is still visible
				if (LiveWallpaperApplication.listOfEngines != null) {
					// Only checked when more than one engine is listed; the loop restarts the
					// shared player as soon as any listed engine reports itself visible, and
					// further visible engines find it already playing.
					if (LiveWallpaperApplication.listOfEngines.size() > 1) {
						for (int i = 0; i < LiveWallpaperApplication.listOfEngines.size(); i++) {
							if (LiveWallpaperApplication.listOfEngines.get(i).isVisible()) {
								
								
								if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
									if (soundEnabled) {
										mediaPlayer.start();
									}
								}
							}
						}
					}					
				}
			}
		}

		/**
		 * Runs on every surface size or format change. It rereads the settings, refreshes the
		 * speed term, moves the drops' start positions between the portrait and landscape layouts,
		 * stores the new size on the service and recomputes the GIF stretch. The new speed term
		 * takes effect only when AddElements next runs, because nothing else reads it.
		 */
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			super.onSurfaceChanged(holder, format, width, height);
			shape = mPrefs.getString("optionBackground", getString(R.string.firstPicture));
			RainDropDensity = mPrefs.getString("optionRainDropsDensity", getString(R.string.firstRainDropsDensity));
			RainDropSpeed = mPrefs.getString("optionRainDropsSpeed", getString(R.string.firstRainDropsSpeed));
			SettShort = mPrefs.getBoolean("optionSettings", Boolean.parseBoolean(getString(R.string.firstSettingsShortcut)));

			Rain = mPrefs.getBoolean("Rain", true);
			Raindrops = mPrefs.getBoolean("Raindrops", Boolean.parseBoolean(getString(R.string.firstRainDropsEnabled)));

			visina = getResources().getDisplayMetrics().heightPixels;
			sirina = getResources().getDisplayMetrics().widthPixels;
			
			if (RainDropSpeed.equals("normal")) {
				brzinaRainDrops = 2;
			} else if (RainDropSpeed.equals("slow")) {
				brzinaRainDrops = 0;
			} else if (RainDropSpeed.equals("fast")) {
				brzinaRainDrops = 4;
			}
			
			// A wider-than-tall surface counts as landscape: every start X laid out for portrait is
			// doubled and the drop is moved there, and a return to portrait halves it. For example,
			// a start X of 150 becomes 300, then back to 150. A surface change in the orientation
			// the positions already have leaves them.
			if (width > height) {
				RainDropDensity = mPrefs.getString("optionRainDropsDensity", getString(R.string.firstRainDropsDensity));
				RainDropSpeed = mPrefs.getString("optionRainDropsSpeed", getString(R.string.firstRainDropsSpeed));
				SettShort = mPrefs.getBoolean("optionSettings", Boolean.parseBoolean(getString(R.string.firstSettingsShortcut)));
				
				Rain = mPrefs.getBoolean("Rain", true);
				Raindrops = mPrefs.getBoolean("Raindrops", Boolean.parseBoolean(getString(R.string.firstRainDropsEnabled)));

				// The two rescaling branches below differ only in setting firstTime, so the
				// outcome depends on startXDoubled alone.
				if (startXDoubled) {
					// already laid out for landscape
				} else if (firstTime) {
					for (int i = 0; i < elements.size(); i++) {
						elements.get(i).startX = elements.get(i).startX * 2;
						elements.get(i).x = elements.get(i).startX;
					}
				} else{
					for (int i = 0; i < elements.size(); i++) {
						elements.get(i).startX = elements.get(i).startX * 2;
						elements.get(i).x = elements.get(i).startX;
					}
					firstTime = true;
				}
				// Recording the doubled state stops a second landscape change from doubling the
				// positions again, for example 300 becoming 600.
				startXDoubled = true;
				
					
				
			}  else {
				RainDropDensity = mPrefs.getString("optionRainDropsDensity", getString(R.string.firstRainDropsDensity));
				RainDropSpeed = mPrefs.getString("optionRainDropsSpeed", getString(R.string.firstRainDropsSpeed));
				SettShort = mPrefs.getBoolean("optionSettings", Boolean.parseBoolean(getString(R.string.firstSettingsShortcut)));
				
				Rain = mPrefs.getBoolean("Rain", true);
				Raindrops = mPrefs.getBoolean("Raindrops", Boolean.parseBoolean(getString(R.string.firstRainDropsEnabled)));
				

				if (!startXDoubled) {
					// already laid out for portrait
				} else if (firstTime) {
					for (int i = 0; i < elements.size(); i++) {
						elements.get(i).startX = elements.get(i).startX / 2;
						elements.get(i).x = elements.get(i).startX;
					}
				} else{
					for (int i = 0; i < elements.size(); i++) {
						elements.get(i).startX = elements.get(i).startX / 2;
						elements.get(i).x = elements.get(i).startX;
					}
					firstTime = true;
				}
				// Likewise, a second portrait change leaves halved positions alone instead of
				// halving 150 again to 75.
				startXDoubled = false;
			}
			
			// The shared height and width always take the newest surface's values.
			GifDropsSoundWallpaperActivity.this.height = height;
			// Writing to the service makes this surface's size the one every engine's update and
			// scale factors read until the next surface change.
			GifDropsSoundWallpaperActivity.this.width = width;
			// The holder field is refreshed and the old canvas reference is dropped; drawFrame
			// locks and fetches its own canvas each frame.
			holder = getSurfaceHolder();
			canvas = null;
			
			// GIF scale factors stretch the GIF to fill the surface. For example, a 1080-pixel
			// width over a 540-pixel-wide GIF gives 2.0. These depend on mMovie already being
			// decoded in the constructor.
			mScaleX = GifDropsSoundWallpaperActivity.this.width / (mMovie.width() * 1.0f);
			// Needs a non-zero GIF height and width; a zero GIF dimension would make the float
			// division give infinity and stretch the GIF without bound.
			mScaleY = GifDropsSoundWallpaperActivity.this.height / (mMovie.height() * 1.0f);
			

		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);

		}

		/**
		 * Stops this engine's loop and marks the shared flag as not visible, so a later offset
		 * change calls drawFrame again and restarts drawing.
		 */
		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			mVisible = false;
			mHandler.removeCallbacks(mDraw);
		}

		/**
		 * A home-screen scroll while the shared flag is false marks it true and draws a frame,
		 * which restarts the 20 ms loop. While the flag is true it does nothing, since the running
		 * loop already redraws.
		 */
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
				float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			
			if (!mVisible) {
				mVisible = true;
				drawFrame();
			}

		}
		
		/**
		 * True while the drops' start X are doubled for a landscape surface; AddElements lays them
		 * out for portrait.
		 */
		boolean startXDoubled;

		/**
		 * Uptime in milliseconds when tick last started the GIF clock; mWhen is measured from it.
		 */
		long mStart;
		/**
		 * Factors that stretch the GIF to the surface, set in onSurfaceChanged and
		 * onSharedPreferenceChanged and applied by drawAll.
		 */
		float mScaleX, mScaleY;

		// Advances the GIF playback position, looping over its duration
		void tick() {
			// The first tick after a reset stores the start time; later ticks take the elapsed
			// time modulo the loop length. For example, with a 1200 ms GIF and 3500 ms since
			// mStart, mWhen is 3500 % 1200 = 1100. uptimeMillis does not advance during deep
			// sleep.
			if (mWhen == -1) {
				mWhen = 0;
				mStart = SystemClock.uptimeMillis();
			} else {
				mWhen = (int) ((SystemClock.uptimeMillis() - mStart) % mMovieDuration);
			}
		}
		
		/**
		 * The handler runs this 20 ms after each frame. It is kept in a field so removeCallbacks
		 * can match the same instance that was posted.
		 */
		private final Runnable mDraw = new Runnable() {
			@Override
			public void run() {
				drawFrame();
			}
		};

		/**
		 * Draws one frame and schedules the next: advances the GIF clock, makes sure a player
		 * exists when sound is on, paints the GIF and the drops on a locked canvas, posts it,
		 * moves the drops with update and queues itself again on the handler.
		 */
		void drawFrame() {
			tick();
			
			holder = getSurfaceHolder();
			
			// The shared player is null when nothing has created it yet or another engine's
			// onDestroy released it; this is the only place that both creates a player and starts
			// it.
			if (soundEnabled && mediaPlayer == null) {
				volume = mPrefs.getFloat("volume", 1.0f);
				sound = mPrefs.getString("optionSound", getString(
						R.string.firstSound));
				soundResId = LiveWallpaperApplication.mapOfSounds.get(sound);
				mediaPlayer = MediaPlayer.create(getApplicationContext(), soundResId);
				mediaPlayer.setVolume(volume, volume);
				mediaPlayer.setLooping(true);
				mediaPlayer.start();
			}
						
			canvas = null;
			try {
				// lockCanvas returns null while the surface is not ready; then nothing is drawn or
				// posted, but update and the repost below still run.
				canvas = holder.lockCanvas();
				if (canvas != null)  {
					drawAll(canvas);
					drawTouchPoint(canvas);
				}
			} catch (Exception er){
				er.printStackTrace();
			} finally {
				// Only a canvas that was locked is unlocked; an IllegalArgumentException from
				// unlockCanvasAndPost is swallowed so the loop keeps running.
				if (canvas != null)
					try { holder.unlockCanvasAndPost(canvas); }
				catch (IllegalArgumentException e) { }
			}
			// Removing any pending mDraw before posting keeps at most one queued draw for this
			// engine, even though the constructor, visibility and offset changes also call
			// drawFrame; without it each extra call would start a parallel loop and speed up the
			// animation.
			mHandler.removeCallbacks(mDraw); 
			// The drops move after the frame has been posted, so each frame shows the positions
			// computed by the previous call; update does not read the canvas passed to it.
			update(canvas);  
			// A 20 ms delay is about 50 frames per second, and update's timePeriod countdown
			// subtracts the same 20 for each frame.
			mHandler.postDelayed(mDraw, 20);  
		}
		
		
		/**
		 * Canvas and holder of the frame being drawn; kept as fields but used only inside
		 * drawFrame and onSurfaceChanged.
		 */
		Canvas canvas;
		SurfaceHolder holder;
		
		
		/**
		 * Paints one frame: a pink fill, then the current GIF frame stretched over the surface,
		 * then every drop with its own scale, rotation, position and alpha. The GIF and the drops
		 * are drawn inside separate save and restore pairs, so the GIF stretch never applies to
		 * the drops.
		 */
		void drawAll(Canvas c) {
			
			c.save();
			// The fill is drawn first, so any area left by transparent GIF pixels shows this
			// color.
			c.drawColor(Color.parseColor("#F772A7"));
			// For example, mScaleX 2.0 and mScaleY 1.5 turn a 540 by 1280 GIF into 1080 by 1920
			// pixels on screen.
			c.scale(mScaleX, mScaleY);
			mMovie.setTime(mWhen);
			mMovie.draw(c, 0, 0);
			// Restoring here removes the stretch before any drop is drawn, so drop positions stay
			// in surface pixels.
			c.restore();
			// The drops get their own save, which the restore at the end undoes.
			c.save();
			
			// A null list only shows an error toast; the loop keeps posting frames, so the toast
			// would repeat every 20 ms.
			if (elements != null) {
				for (int i = 0; i < elements.size(); i++)  {
					// The matrix scales and rotates about the bitmap's centre, using integer
					// halves (a 41 by 60 bitmap pivots at 20, 30), then moves its top-left corner
					// to x, y. Each drop needs a bitmap here: one cleared by onDestroy throws
					// NullPointerException, which drawFrame's catch swallows.
					Matrix m = new Matrix();
					m.postScale(elements.get(i).scale, elements.get(i).scale, elements.get(i).b.getWidth() / 2, elements.get(i).b.getHeight() / 2);
					m.postRotate(elements.get(i).rotate, elements.get(i).b.getWidth() / 2, elements.get(i).b.getHeight() / 2);
					m.postTranslate(elements.get(i).x, elements.get(i).y);
					// One shared paint serves every drop, so its alpha is set again before each
					// draw; Paint alpha runs from 0, transparent, to 255, opaque.
					mPaint.setAlpha(elements.get(i).alfa);
					c.drawBitmap(elements.get(i).b, m, mPaint);
				}
			} else {
				Toast.makeText(GifDropsSoundWallpaperActivity.this, "error: no elements", Toast.LENGTH_SHORT).show();
			}
			
			c.restore();
		}

		void drawTouchPoint(Canvas c) {
		}
		
		/**
		 * Advances every drop by one frame. A drop with timeChange set only counts down and jumps
		 * to random places. Any other drop may move along its angle and reset when it leaves the
		 * screen, and may also rotate, pulse its scale between 0 and 1, and fade its alpha, each
		 * according to its rotateF, scaleF and alfaF flags.
		 */
		public void update(Canvas c) {

			// Before the first onSurfaceChanged the shared size is 0, so the display size stands
			// in and random positions get a real range.
			if (width == 0) {
				
				width = getResources().getDisplayMetrics().widthPixels;
			
			} 
			if (height == 0) {
				
				height = getResources().getDisplayMetrics().heightPixels;
			
			}

			for (int t = 0; t < elements.size(); t++) {
				if (elements.get(t).timeChange) {
					
					if (elements.get(t).timePeriod <= 0) {
						// nextInt's bound is the surface size less the scaled bitmap size, so the
						// whole drop fits; for example, 1080 - 40 * 0.9 = 1044 gives x from 0 to
						// 1043. A bound of 0 or less, when the scaled bitmap is at least as large
						// as the surface, makes nextInt throw IllegalArgumentException.
						elements.get(t).x = randomGenerator.nextInt((int) (width - elements.get(t).b.getWidth() * elements.get(t).scale));
						elements.get(t).y = randomGenerator.nextInt((int) (height - elements.get(t).b.getHeight() * elements.get(t).scale));
						// The countdown is in milliseconds: it restarts at velicityOfTimeChange
						// and drops by 20 each frame, so a value of 1000 means a jump about every
						// 50 frames, one second.
						elements.get(t).timePeriod = elements.get(t).velicityOfTimeChange;
					}
					elements.get(t).timePeriod -= 20;
					
				} else {
					
					// Only drops with progress set move along a line; a drop without it keeps its
					// position and still gets the rotation, scale and alpha steps below.
					if (elements.get(t).progress) {
						
						// pi/180 turns degrees into radians. For example, angle 90 with velocity 3
						// gives vx 0 and vy 3, so the element moves 3 pixels down each frame.
						float vx = (float) Math.cos(elements.get(t).angle * (Math.PI / 180)) * elements.get(t).velocity;
						float vy = (float) Math.sin(elements.get(t).angle * (Math.PI / 180)) * elements.get(t).velocity;
						
						elements.get(t).x += vx;
						elements.get(t).y += vy;
						
						// A drop counts as on screen while it is less than one unscaled bitmap
						// size past any edge; for example, with width 1080 and a 40-pixel-wide
						// bitmap, x from -40 up to but not including 1120 is on screen.
						if (!(elements.get(t).x >= width + elements.get(t).b.getWidth()) && !(elements.get(t).y >= height + elements.get(t).b.getHeight()) && !(elements.get(t).x < 0 - elements.get(t).b.getWidth()) && !(elements.get(t).y < 0 - elements.get(t).b.getHeight())) {
							
							elements.get(t).onScreen = true;
						
						} else {

							// A drop is placed again only if it was on screen when it left: a
							// random drop goes to a random spot, and any other drop goes back to
							// its start point, after which its on-screen flag is worked out from
							// that point.
							if (elements.get(t).onScreen) {
								
								if (elements.get(t).random) {
									
									elements.get(t).x = randomGenerator.nextInt((int) (width - elements.get(t).b.getWidth() * elements.get(t).scale));
									elements.get(t).y = randomGenerator.nextInt((int) (height - elements.get(t).b.getHeight() * elements.get(t).scale));
									elements.get(t).onScreen = true;
								
								} else {
							
									elements.get(t).x = elements.get(t).startX;
									elements.get(t).y = elements.get(t).startY;
									
									if (!(elements.get(t).x >= width + elements.get(t).b.getWidth()) && !(elements.get(t).y >= height + elements.get(t).b.getHeight()) && !(elements.get(t).x < 0 - elements.get(t).b.getWidth()) && !(elements.get(t).y < 0 - elements.get(t).b.getHeight())) {
							
										elements.get(t).onScreen = true;
							
									} else {
							
										elements.get(t).onScreen = false;
							
									}
								
								}

							}
							// Each frame the drop is outside the area, its rotation, scale and
							// alpha go back to their start values, and the last line replaces the
							// on-screen flag with startOnScreen, whatever the branch above set.
							elements.get(t).rotate = elements.get(t).startRotate;
							elements.get(t).scale = elements.get(t).startScale;
							elements.get(t).alfa = elements.get(t).startAlfa;
							elements.get(t).onScreen = elements.get(t).startOnScreen;
						}

					}
					
					// Rotation is in degrees, since drawAll passes it to postRotate, and it
					// changes by velocitySpeed every frame with no wrap; for example, 3 per frame
					// reaches 150 after 50 frames.
					if (elements.get(t).rotateF) {
						
						if (elements.get(t).directionOfRotationPositive) {
							
							elements.get(t).rotate += elements.get(t).velocitySpeed;
						
						} else {
							
							elements.get(t).rotate -= elements.get(t).velocitySpeed;
						
						}
					
					}
					
					// Scale moves by velocityScale per frame between 0 and 1. At 0 or below it
					// turns to growing and a random drop jumps to a new place; at 1 or above it
					// turns to shrinking. scaleType 1 snaps from 0 back to 1, so the drop only
					// shrinks; scaleType 2 snaps from 1 to 0, so it only grows. For example, a
					// step of 0.25 from 1 with another type gives 0.75, 0.5, 0.25, 0, then 0.25
					// back up.
					if (elements.get(t).scaleF) {
						
						if (elements.get(t).scale <= 0) {
							
							if (elements.get(t).random) {
								
								// With scale at 0 or below, the subtracted bitmap size is 0 or
								// negative, so the bound is at least the surface size.
								elements.get(t).x = randomGenerator.nextInt((int) (width - elements.get(t).b.getWidth() * elements.get(t).scale));
								elements.get(t).y = randomGenerator.nextInt((int) (height - elements.get(t).b.getHeight() * elements.get(t).scale));
							}
						
							elements.get(t).scaleTag = true;
							if (elements.get(t).scaleType == 1) {
								
								elements.get(t).scaleTag = false;
								elements.get(t).scale = 1;
							}
						
						} else if (elements.get(t).scale >= 1) {
						
							elements.get(t).scaleTag = false;
							if (elements.get(t).scaleType == 2) {
							
								elements.get(t).scaleTag = true;
								elements.get(t).scale = 0;
							}
						}
						
						if (elements.get(t).scaleTag) {
							
							elements.get(t).scale += elements.get(t).velocityScale;
						
						} else {
						
							elements.get(t).scale -= elements.get(t).velocityScale;
						
						}
					}
					
					// Alpha moves by velocityAlfa per frame between a low edge of velocityAlfa and
					// a high edge of startAlfa minus velocityAlfa. For example, with startAlfa 200
					// and a step of 5, starting from 200 it goes 195, 190, down to 5, turns and
					// rises 10, 15, up to 195, then turns again. alfaType 1 jumps from the low
					// edge back to startAlfa, so the drop only fades out; alfaType 2 drops from
					// the high edge to 0, so it only fades in.
					if (elements.get(t).alfaF) {
						
						if (elements.get(t).alfa <= elements.get(t).velocityAlfa) {
						
							// A random drop moves while it is almost invisible, at the low alpha
							// edge, so the jump to a new place is hard to see.
							if (elements.get(t).random) {
							
								elements.get(t).x = randomGenerator.nextInt((int) (width - elements.get(t).b.getWidth() * elements.get(t).scale));
								elements.get(t).y = randomGenerator.nextInt((int) (height - elements.get(t).b.getHeight() * elements.get(t).scale));
							}
						
							elements.get(t).alfaTag = true;
							if (elements.get(t).alfaType == 1) {
							
								elements.get(t).alfaTag = false;
								elements.get(t).alfa = elements.get(t).startAlfa;
							}
						
						} else if (elements.get(t).alfa >= elements.get(t).startAlfa - elements.get(t).velocityAlfa) {
						
							elements.get(t).alfaTag = false;
							if (elements.get(t).alfaType == 2) {
							
								elements.get(t).alfaTag = true;
								elements.get(t).alfa = 0;
							}
						}
						
						if (elements.get(t).alfaTag) {
							
							elements.get(t).alfa += elements.get(t).velocityAlfa;
						
						} else {
						
							elements.get(t).alfa -= elements.get(t).velocityAlfa;
						
						}
					}
				}
			}

		}

		/**
		 * Any settings change, whatever its key, reloads everything: the background GIF, its scale
		 * factors and clock, the player and the whole drop list. The key is never read, so the
		 * constructor's call with a null key does the same full load.
		 */
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
				String key) {
			shape = sharedPreferences.getString("optionBackground", getString(R.string.firstPicture));
			RainDropDensity = sharedPreferences.getString("optionRainDropsDensity", getString(R.string.firstRainDropsDensity));
			RainDropSpeed = sharedPreferences.getString("optionRainDropsSpeed", getString(R.string.firstRainDropsSpeed));
			SettShort = sharedPreferences.getBoolean("optionSettings", Boolean.parseBoolean(getString(R.string.firstSettingsShortcut)));
			
			// These two values come from the service's mPrefs rather than the object passed in;
			// both point to the same preferences file that this engine registered on.
			Rain = mPrefs.getBoolean("Rain", true);
			Raindrops = mPrefs.getBoolean("Raindrops", Boolean.parseBoolean(getString(R.string.firstRainDropsEnabled)));

			visina = getResources().getDisplayMetrics().heightPixels;
			sirina = getResources().getDisplayMetrics().widthPixels;

			Resources resources = getResources();
			int resource = resources.getIdentifier("raw/s" + Integer.parseInt(shape.substring(2)),
            "raw", getPackageName());
			
			is = GifDropsSoundWallpaperActivity.this.getResources().openRawResource(resource);
			if (is != null) {
				mMovie = Movie.decodeStream(is);
				// A duration of 0 or less becomes 1, which keeps the modulo in tick defined.
				if (mMovie.duration() > 0) {
					mMovieDuration = mMovie.duration();
				} else {
					mMovieDuration = 1;
				}
				try { is.close(); } catch (IOException e) { e.printStackTrace(); }
				is = null;
			}
			// These use the service's surface size, which is still 0 before the first
			// onSurfaceChanged, so the factors stay 0 until that call recomputes them.
			mScaleX = width / (mMovie.width() * 1.0f);
			mScaleY = height / (mMovie.height() * 1.0f);
			// Restarts the GIF clock so the new background plays from its first frame.
			mWhen = -1;
			
			soundEnabled = sharedPreferences.getBoolean("soundEnabled",	Boolean.parseBoolean(getString(R.string.firstSoundEnabled)));
			if (soundEnabled) {
				volume = mPrefs.getFloat("volume", 1.0f);
				sound = sharedPreferences.getString("optionSound", getString(
						R.string.firstSound));
				soundResId = LiveWallpaperApplication.mapOfSounds.get(sound);
				if (mediaPlayer != null) {
					mediaPlayer.reset();
					mediaPlayer.release();

				}
				// The new player loops but is not started here; it starts on the next visibility
				// change to shown or on a tap, while drawFrame only creates players when the field
				// is null.
				mediaPlayer = MediaPlayer.create(getApplicationContext(), soundResId);
				mediaPlayer.setVolume(volume, volume);
				mediaPlayer.setLooping(true);
			} else {
				if (mediaPlayer != null && mediaPlayer.isPlaying())
					try {
						mediaPlayer.pause();
					} catch (Exception er) {
						er.printStackTrace();
					}
			}
			
			// Must run before AddElements below, which is the only reader of the speed term.
			if (RainDropSpeed.equals("normal")) {
				brzinaRainDrops = 2;
			} else if (RainDropSpeed.equals("slow")) {
				brzinaRainDrops = 0;
			} else if (RainDropSpeed.equals("fast")) {
				brzinaRainDrops = 4;
			}

			if (elements != null) {
				elements = null;
			}
			// The old list is replaced by a fresh one, so drops built with the previous settings
			// are no longer drawn or moved.
			elements = new ArrayList<Elements>();
			AddElements();
			// The rebuilt list uses the portrait layout, so the flag is cleared; on a landscape
			// surface the start positions stay at their portrait values until the next
			// onSurfaceChanged doubles them.
			startXDoubled = false;
		}


	}

}
