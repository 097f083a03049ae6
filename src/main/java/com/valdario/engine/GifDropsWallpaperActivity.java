/*
 * Runs a live wallpaper that plays an animated GIF from the app's raw resources as a stretched
 * background and draws a list of bitmap raindrops over it that fall, fade, scale and spin. The
 * service measures display density and screen diagonal once. Each engine it hands out reads the
 * shared preferences to pick the background, drop density and drop speed, then builds its element
 * list through AddElements. drawFrame is the loop: tick advances the GIF clock, drawAll paints the
 * background and every element, update moves the elements, and the step reposts itself on the
 * service Handler every 20 ms. Preference changes rebuild the movie and the list, surface changes
 * rescale the movie and double or halve the drops' start X between portrait and landscape, and
 * visibility, surface and destroy callbacks cancel the pending redraw.
 */
package com.valdario.engine;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.valdario.R;
import com.valdario.activity.SettingsActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * Holds the display-derived factors and the surface size that every engine reads; engines write
 * height and width here and read scale while building their drops.
 */
public class GifDropsWallpaperActivity extends WallpaperService {
	/**
	 * Name passed to getSharedPreferences in each engine constructor; all settings the engines
	 * read come from that file.
	 */
	public static String SHARED_PREFS_NAME;
	Random randomGenerator;
	/**
	 * scale multiplies the drops' positions and speed terms in AddElements; scaleBrzina and
	 * scaleRotacija start at the same density, and onCreate adjusts them differently.
	 */
	public float scale, scaleBrzina, scaleRotacija;
	BitmapFactory.Options options;
	/**
	 * Set to true when the settings corner is tapped; being static, it is shared by every engine
	 * and survives engine re-creation.
	 */
	public static boolean klik = false;
	/**
	 * visina and sirina take the display's pixel height and width from the display metrics; height
	 * and width take the latest surface size from onSurfaceChanged, and update fills them from the
	 * display metrics while they are still 0.
	 */
	int visina, sirina, height, width;
	/**
	 * One preferences object held by the outer class; each engine constructor reassigns it and
	 * registers itself as a listener on it.
	 */
	private SharedPreferences mPrefs; // za cuvanje podesavanja
	/**
	 * Set by onVisibilityChanged, cleared when the surface is destroyed, and forced true by
	 * onOffsetsChanged when it redraws after a scroll.
	 */
	private boolean mVisible;

	/**
	 * Runs before any engine exists, so the factors computed here are in place when an engine
	 * constructor calls AddElements.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// The speed and rotation factors start from the same display density as scale, but the
		// large-screen check below changes them differently.
		scaleBrzina = getResources().getDisplayMetrics().density;
		scaleRotacija = getResources().getDisplayMetrics().density;
		randomGenerator = new Random(); // koristi se za dobijanje random vrednosti
		options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		options.inPurgeable = true;
		options.inInputShareable = true;
		// Za odredjivanje razmjere svakog elementa u odnosu na ekran pametnog telefona
		scale = getResources().getDisplayMetrics().density;
		visina = getResources().getDisplayMetrics().heightPixels;
		sirina = getResources().getDisplayMetrics().widthPixels;
		// velicina ekrana i dpi
		DisplayMetrics dm = getBaseContext().getResources().getDisplayMetrics();
		// izracunavanje precnika ekrana
		double inch = Math.sqrt((dm.widthPixels * dm.widthPixels)
				+ (dm.heightPixels * dm.heightPixels)) / dm.densityDpi;
		// The pixel diagonal divided by densityDpi gives the diagonal in inches. For 1080x1920 at
		// 480 dpi: sqrt(1166400 + 3686400) ≈ 2203, / 480 ≈ 4.6, so nothing changes. For 2560x1600
		// at 320 dpi: ≈ 3019 / 320 ≈ 9.4, so scale and scaleBrzina double and scaleRotacija drops
		// to 0.6 of the density.
		if (inch > 9) {
			scale *= 2;
			scaleBrzina *= 2;
			scaleRotacija = (float) (scaleRotacija * 0.6);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Built with the service, so it posts to the thread that created the service, and every engine
	 * shares it; each engine posts and removes only its own mDraw, so cancelling one engine's loop
	 * leaves another's running.
	 */
	private final Handler mHandler = new Handler();

	@Override
	public Engine onCreateEngine() {
		// Each call returns a new engine, so several live instances each have their own element
		// list, movie and draw loop while sharing the outer fields.
		return new CubeEngine();
	}

	/**
	 * Draws one wallpaper instance. The constructor loads the settings and the movie and builds
	 * the drops, after which drawFrame repeats every 20 ms through mDraw while lifecycle callbacks
	 * start and stop it. As a preference listener it rebuilds the movie and all elements whenever
	 * a setting changes.
	 */
	class CubeEngine extends Engine  implements SharedPreferences.OnSharedPreferenceChangeListener {

		/**
		 * Movie time in ms; after tick it always lies in 0..mMovieDuration-1, and -1 asks the next
		 * tick to restart the clock.
		 */
		int mWhen;
		/**
		 * Uptime in ms at which the current movie clock started; tick measures elapsed time from
		 * it.
		 */
		long mStart;
		/**
		 * Stretch factors from movie to surface, one per axis, so the GIF fills the surface
		 * without keeping its aspect ratio; a 1080x1920 surface and a 540x960 GIF give 2.0 for
		 * both.
		 */
		float mScaleX;
		float mScaleY;
		/**
		 * True while the drops' start X are doubled for a landscape surface; AddElements lays them
		 * out for portrait.
		 */
		boolean startXDoubled;
		/**
		 * shape selects the raw movie, RainDropDensity chooses the low, normal or high set in
		 * AddElements, and RainDropSpeed is mapped to brzinaRainDrops.
		 */
		public String shape, RainDropDensity, RainDropSpeed,RainbowType;
		public boolean SettShort, Rain, Raindrops;
		/**
		 * Speed term added to every drop's third motion argument in AddElements: 0 for slow, 2 for
		 * normal, 4 for fast; any other setting leaves the previous value, which starts at 0.
		 */
		public float brzinaRainDrops;
		public float brzinaRain;
		public float eventX, eventY;
		public int ugaoKise;
		public Bitmap slikaElement22, slikaElement23, slikaElement24;
		/**
		 * Reused between drawFrame calls; c is reset to null before each lock so that a failed
		 * lock is never unlocked.
		 */
		SurfaceHolder holder;
		Canvas c;
		Matrix m = new Matrix();
		/**
		 * Background GIF, replaced on every preference change; its width and height divide the
		 * surface size when the stretch factors are computed.
		 */
		private Movie mMovie;
		/**
		 * Raw resource stream, kept only while the movie decodes and set back to null after it is
		 * closed.
		 */
		public InputStream is;

		/**
		 * Modulus for the clock in tick; it is kept at least 1 because a movie can report a
		 * duration of 0, and a modulus of 0 would throw ArithmeticException.
		 */
		private int mMovieDuration;

		// data
		public ArrayList<Elements> elements = new ArrayList<Elements>();
		/**
		 * Paint for the drops; its alpha is overwritten with each element's alfa just before that
		 * element is drawn, and filtering smooths the scaled and rotated bitmaps.
		 */
		private final Paint mPaint = new Paint(); // Paint pozicije
		private final Paint mPaintBG = new Paint(); // Paint pozicije

		/**
		 * Order matters: preferences are attached before the manual listener call, and the movie
		 * is decoded before drawFrame, because drawAll draws mMovie without checking it.
		 */
		CubeEngine() {
			mPaint.setTextSize(72);
			mPaint.setAntiAlias(true);
			mPaint.setFilterBitmap(true);
			mPaint.setDither(false);

			mPaintBG.setAntiAlias(true);
			mPaintBG.setFilterBitmap(true);
			mPaintBG.setDither(true);

			// getSharedPreferences returns the same file for the same name, so all engines see one
			// set of settings.
			mPrefs = GifDropsWallpaperActivity.this.getSharedPreferences(
					SHARED_PREFS_NAME, MODE_PRIVATE);
			mPrefs.registerOnSharedPreferenceChangeListener(this);
			// This runs the listener once by hand, so the preferences, the movie and its duration
			// are loaded before the fields below are read. The listener also builds an element
			// list, which is replaced again before AddElements below.
			onSharedPreferenceChanged(mPrefs, null);

			// Re-reads the settings the listener call just loaded. The boolean defaults come from
			// string resources through parseBoolean, so any resource text other than "true",
			// ignoring case, gives false.
			shape = mPrefs.getString("optionBackground", getString(R.string.firstPicture));
			RainDropDensity = mPrefs.getString("optionRainDropsDensity", getString(R.string.firstRainDropsDensity));
			RainDropSpeed = mPrefs.getString("optionRainDropsSpeed", getString(R.string.firstRainDropsSpeed));
			SettShort = mPrefs.getBoolean("optionSettings", Boolean.parseBoolean(getString(R.string.firstSettingsShortcut)));
			Rain = mPrefs.getBoolean("Rain", true);
			Raindrops = mPrefs.getBoolean("Raindrops", Boolean.parseBoolean(getString(R.string.firstRainDropsEnabled)));
			visina = getResources().getDisplayMetrics().heightPixels;
			sirina = getResources().getDisplayMetrics().widthPixels;

			is = getResources().openRawResource(getResources().getIdentifier("raw/s" + Integer.parseInt(shape.substring(2)), "raw", getPackageName()));
			// The movie resource is looked up by name: the characters of shape from index 2 on are
			// parsed as an int and appended to "raw/s", so "ab07" would open s7. A shape without
			// digits after its first two characters throws before this check.
			if (is != null) {
				mMovie = Movie.decodeStream(is); // decode is
				// A 1500 ms GIF keeps 1500; one that reports 0 gets 1, which makes tick always
				// show frame time 0.
				mMovieDuration = mMovie.duration() > 0 ? mMovie.duration() : 1;
				// The stream is closed as soon as Movie has read it; a failed close is only
				// logged.
				try { is.close(); } catch (IOException e) { e.printStackTrace(); }
				is = null;
			}
			// -1 makes tick() restart the animation clock
			mWhen = -1; 

			// These values only matter while AddElements runs; elements already built keep the
			// speed they were made with.
			if (RainDropSpeed.equals("normal")) {
				brzinaRainDrops = 2;
			} else if (RainDropSpeed.equals("slow")) {
				brzinaRainDrops = 0;
			} else if (RainDropSpeed.equals("fast")) {
				brzinaRainDrops = 4;
			}

			// AddElements only appends, so it is handed a fresh empty list; the list the listener
			// built just above is discarded.
			if (elements != null) {
				elements = null;
			}

			elements = new ArrayList<Elements>();
			AddElements();
			// Starts the loop: drawFrame posts mDraw even when no canvas can be locked yet, and
			// update and the repost still run in that case.
			drawFrame();
		}

		/**
		 * Appends to the current list without clearing it, so callers replace the list first. List
		 * order is draw order in drawAll, so earlier elements are painted under later ones. With
		 * Raindrops false only the settings icon, if enabled, is added, and a density string other
		 * than low, normal or high adds no drops.
		 */
		void AddElements() {
			if (SettShort) {
			// The settings icon goes in first, so every drop is drawn over it; its numbers are not
			// multiplied by scale, unlike the drops' positions.
			Elements settings = new Elements(BitmapFactory
					.decodeResource(getResources(), R.drawable.settings));
			settings.randomProgress(false);
			settings.motion(false, 0, 0, 5, 55, true);
			settings.alfa(false, 5000, 180, 1);
			settings.scale(false, 5000, 1, 0);
			settings.rotate(false, 2000, 0, false);
			elements.add(settings);
			}
			if (Raindrops){
			if (RainDropDensity.equals("low")) {
				// R14 is given 45 where the other drops get 90, and its third argument has no
				// scale term: at normal speed it is (int)(0 + 2 + 0.5) = 2, at slow speed
				// (int)(0.5) = 0.
				Elements R14 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e14));
				R14.randomProgress(false);
				R14.motion(false, 45, (int) ((0 * scale) + brzinaRainDrops + 0.5f),
						(int) ((50 * scale) + 0.5f), (int) ((100 * scale) + 0.5f),
						true);
				R14.alfa(false, 5000, 180, 1);
				R14.scale(false, 5000, 1, 0);
				R14.rotate(false, 2000, 0, false);

				Elements R3 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e3));
				R3.randomProgress(true);
				// The third argument rounds a per-drop share of scale plus brzinaRainDrops: with
				// scale 2 and normal speed, (int)(0.5 + 2 + 0.5) = 3; at slow speed it is 1. The
				// position terms round to the nearest pixel, so 50 with scale 1.5 gives 75.5,
				// stored as 75.
				R3.motion(true, 90, (int) ((scale * .25) + brzinaRainDrops + 0.5),
						(int) ((50 * scale) + 0.5f), (int) ((50 * scale) + 0.5f),
						true);
				R3.alfa(true, 1000, 255, 1);
				R3.scale(false, 2000, 1, 0);
				R3.rotate(false, 2000, 0, false);

				Elements R3l1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e3));
				R3l1.randomProgress(true);
				R3l1.motion(false, 90,(int) ((scale * .25) + brzinaRainDrops + 0.5),
						(int) ((250 * scale) + 0.5f), (int) ((250 * scale) + 0.5f),
						false);
				R3l1.alfa(true, 2500, 200, 1);
				R3l1.scale(false, 5000, .9f, 0);
				R3l1.rotate(false, 2000, 0, false);

				Elements RR4 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e4));
				RR4.randomProgress(true);
				RR4.motion(true, 90, (int) ((scale * .45) + brzinaRainDrops + 0.5),
						(int) ((300 * scale) + 0.5f), (int) ((470 * scale) + 0.5f),
						true);
				RR4.alfa(true, 3000, 200, 1);
				RR4.scale(false, 5000, 1, 0);
				RR4.rotate(false, 2000, 0, false);

				Elements R4l1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e4));
				R4l1.randomProgress(true);
				R4l1.motion(false, 90, (int) ((scale * .25) + brzinaRainDrops + 0.5),
						(int) ((120 * scale) + 0.5f), (int) ((440 * scale) + 0.5f),
						false);
				R4l1.alfa(true, 2000, 200, 1);
				R4l1.scale(false, 5000, .9f, 0);
				R4l1.rotate(false, 2000, 0, false);

				Elements R4l2 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e5));
				R4l2.randomProgress(true);
				R4l2.motion(true, 90, (int) ((scale * .35) + brzinaRainDrops + 0.5),
						(int) ((200 * scale) + 0.5f), (int) ((320 * scale) + 0.5f),
						true);
				R4l2.alfa(true, 1500, 200, 1);
				R4l2.scale(false, 5000, 1, 0);
				R4l2.rotate(false, 2000, 0, false);

				Elements R4l3 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e5));
				R4l3.randomProgress(true);
				R4l3.motion(false, 90, (int) ((scale * .25) + brzinaRainDrops + 0.5),
						(int) ((120 * scale) + 0.5f), (int) ((440 * scale) + 0.5f),
						false);
				R4l3.alfa(true, 2300, 200, 1);
				R4l3.scale(false, 5000, .9f, 0);
				R4l3.rotate(false, 2000, 0, false);

				Elements R6l1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e6));
				R6l1.randomProgress(true);
				R6l1.motion(true, 90, (int) ((scale * .2) + brzinaRainDrops + 0.5),
						(int) ((180 * scale) + 0.5f), (int) ((260 * scale) + 0.5f),
						true);
				R6l1.alfa(true, 1100, 255, 1);
				R6l1.scale(false, 5000, 1, 0);
				R6l1.rotate(false, 2000, 0, false);

				Elements R6l2 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e6));
				R6l2.randomProgress(true);
				R6l2.motion(false, 90, (int) ((scale * .25) + brzinaRainDrops + 0.5),
						(int) ((20 * scale) + 0.5f), (int) ((390 * scale) + 0.5f),
						false);
				R6l2.alfa(true, 1800, 200, 1);
				R6l2.scale(false, 5000, .9f, 0);
				R6l2.rotate(false, 2000, 0, false);

				Elements R7l1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e7));
				R7l1.randomProgress(true);
				R7l1.motion(true, 90, (int) ((scale * .5) + brzinaRainDrops + 0.5),
						(int) ((90 * scale) + 0.5f), (int) ((30 * scale) + 0.5f),
						true);
				R7l1.alfa(true, 1700, 255, 1);
				R7l1.scale(false, 5000, 1, 0);
				R7l1.rotate(false, 2000, 0, false);

				Elements R8l1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e8));
				R8l1.randomProgress(true);
				R8l1.motion(false, 90, (int) ((scale * .25) + brzinaRainDrops + 0.5),
						(int) ((310 * scale) + 0.5f), (int) ((320 * scale) + 0.5f),
						false);
				R8l1.alfa(true, 1300, 200, 1);
				R8l1.scale(false, 5000, .9f, 0);
				R8l1.rotate(false, 2000, 0, false);

				Elements R9l1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e9));
				R9l1.randomProgress(true);
				R9l1.motion(true, 90, (int) ((scale * .5) + brzinaRainDrops + 0.5),
						(int) ((120 * scale) + 0.5f), (int) ((80 * scale) + 0.5f),
						true);
				R9l1.alfa(true, 2400, 205, 1);
				R9l1.scale(false, 5000, 1, 0);
				R9l1.rotate(false, 2000, 0, false);

				Elements R21l1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e21));
				R21l1.randomProgress(true);
				R21l1.motion(false, 90, (int) ((scale * .15) + brzinaRainDrops + 0.5),
						(int) ((20 * scale) + 0.5f), (int) ((100 * scale) + 0.5f),
						false);
				R21l1.alfa(true, 1800, 200, 1);
				R21l1.scale(false, 5000, .9f, 0);
				R21l1.rotate(false, 2000, 0, false);

				Elements R10l1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e10));
				R10l1.randomProgress(true);
				R10l1.motion(false, 90, (int) ((scale * .25) + brzinaRainDrops + 0.5),
						(int) ((240 * scale) + 0.5f), (int) ((170 * scale) + 0.5f),
						false);
				R10l1.alfa(true, 2100, 255, 1);
				R10l1.scale(false, 5000, .9f, 0);
				R10l1.rotate(false, 2000, 0, false);

				Elements R11l1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e11));
				R11l1.randomProgress(true);
				R11l1.motion(true, 90, (int) ((scale * .2) + brzinaRainDrops + 0.5),
						(int) ((140 * scale) + 0.5f), (int) ((40 * scale) + 0.5f),
						true);
				R11l1.alfa(true, 1800, 205, 1);
				R11l1.scale(false, 5000, 1, 0);
				R11l1.rotate(false, 2000, 0, false);

				Elements R12l1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e12));
				R12l1.randomProgress(true);
				R12l1.motion(false, 90, (int) ((scale * .25) + brzinaRainDrops + 0.5),
						(int) ((20 * scale) + 0.5f), (int) ((170 * scale) + 0.5f),
						false);
				R12l1.alfa(true, 1200, 255, 1);
				R12l1.scale(false, 5000, .9f, 0);
				R12l1.rotate(false, 2000, 0, false);

				Elements R13l1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e13));
				R13l1.randomProgress(true);
				R13l1.motion(false, 90, (int) ((scale * .25) + brzinaRainDrops + 0.5),
						(int) ((270 * scale) + 0.5f), (int) ((170 * scale) + 0.5f),
						false);
				R13l1.alfa(true, 800, 255, 1);
				R13l1.scale(false, 5000, .9f, 0);
				R13l1.rotate(false, 2000, 0, false);

				Elements R14l1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e14));
				R14l1.randomProgress(true);
				R14l1.motion(false, 90, (int) ((scale * .25) + brzinaRainDrops + 0.5),
						(int) ((250 * scale) + 0.5f), (int) ((280 * scale) + 0.5f),
						false);
				R14l1.alfa(true, 900, 255, 1);
				R14l1.scale(false, 5000, .9f, 0);
				R14l1.rotate(false, 2000, 0, false);

				// only these drops are shown at low density
				this.elements.add(R14);
				this.elements.add(R3);
				this.elements.add(R3l1);
				this.elements.add(RR4);
				this.elements.add(R4l1);
				this.elements.add(R4l2);
				this.elements.add(R4l3);

			} else if (RainDropDensity.equals("normal")) {
				// Unlike the low and high sets, this R14 has both position arguments at 0, because
				// each multiplies scale by 0.
				Elements R14 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e14));
				R14.randomProgress(false);
				R14.motion(false, 45, (int) ((0 * scale) + brzinaRainDrops + 0.5f),
						(int) ((0 * scale) + 0.5f), (int) ((0 * scale) + 0.5f),
						true);
				R14.alfa(false, 5000, 180, 1);
				R14.scale(false, 5000, 1, 0);
				R14.rotate(false, 2000, 0, false);

				// The normal set uses the same numbers as the low set for the drops from R3 to
				// R14l1, then adds nine more drops from R15l1 onward.
				Elements R3 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e3));
				R3.randomProgress(true);
				R3.motion(true, 90, (int) ((scale * .25) + brzinaRainDrops + 0.5),
						(int) ((50 * scale) + 0.5f), (int) ((50 * scale) + 0.5f),
						true);
				R3.alfa(true, 1000, 255, 1);
				R3.scale(false, 2000, 1, 0);
				R3.rotate(false, 2000, 0, false);

				Elements R3l1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e3));
				R3l1.randomProgress(true);
				R3l1.motion(false, 90,(int) ((scale * .25) + brzinaRainDrops + 0.5),
						(int) ((250 * scale) + 0.5f), (int) ((250 * scale) + 0.5f),
						false);
				R3l1.alfa(true, 2500, 200, 1);
				R3l1.scale(false, 5000, .9f, 0);
				R3l1.rotate(false, 2000, 0, false);

				Elements RR4 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e4));
				RR4.randomProgress(true);
				RR4.motion(true, 90, (int) ((scale * .45) + brzinaRainDrops + 0.5),
						(int) ((300 * scale) + 0.5f), (int) ((470 * scale) + 0.5f),
						true);
				RR4.alfa(true, 3000, 200, 1);
				RR4.scale(false, 5000, 1, 0);
				RR4.rotate(false, 2000, 0, false);

				Elements R4l1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e4));
				R4l1.randomProgress(true);
				R4l1.motion(false, 90, (int) ((scale * .25) + brzinaRainDrops + 0.5),
						(int) ((120 * scale) + 0.5f), (int) ((440 * scale) + 0.5f),
						false);
				R4l1.alfa(true, 2000, 200, 1);
				R4l1.scale(false, 5000, .9f, 0);
				R4l1.rotate(false, 2000, 0, false);

				Elements R4l2 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e5));
				R4l2.randomProgress(true);
				R4l2.motion(true, 90, (int) ((scale * .35) + brzinaRainDrops + 0.5),
						(int) ((200 * scale) + 0.5f), (int) ((320 * scale) + 0.5f),
						true);
				R4l2.alfa(true, 1500, 200, 1);
				R4l2.scale(false, 5000, 1, 0);
				R4l2.rotate(false, 2000, 0, false);

				Elements R4l3 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e5));
				R4l3.randomProgress(true);
				R4l3.motion(false, 90, (int) ((scale * .25) + brzinaRainDrops + 0.5),
						(int) ((120 * scale) + 0.5f), (int) ((440 * scale) + 0.5f),
						false);
				R4l3.alfa(true, 2300, 200, 1);
				R4l3.scale(false, 5000, .9f, 0);
				R4l3.rotate(false, 2000, 0, false);

				Elements R6l1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e6));
				R6l1.randomProgress(true);
				R6l1.motion(true, 90, (int) ((scale * .2) + brzinaRainDrops + 0.5),
						(int) ((180 * scale) + 0.5f), (int) ((260 * scale) + 0.5f),
						true);
				R6l1.alfa(true, 1100, 255, 1);
				R6l1.scale(false, 5000, 1, 0);
				R6l1.rotate(false, 2000, 0, false);

				Elements R6l2 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e6));
				R6l2.randomProgress(true);
				R6l2.motion(false, 90, (int) ((scale * .25) + brzinaRainDrops + 0.5),
						(int) ((20 * scale) + 0.5f), (int) ((390 * scale) + 0.5f),
						false);
				R6l2.alfa(true, 1800, 200, 1);
				R6l2.scale(false, 5000, .9f, 0);
				R6l2.rotate(false, 2000, 0, false);

				Elements R7l1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e7));
				R7l1.randomProgress(true);
				R7l1.motion(true, 90, (int) ((scale * .5) + brzinaRainDrops + 0.5),
						(int) ((90 * scale) + 0.5f), (int) ((30 * scale) + 0.5f),
						true);
				R7l1.alfa(true, 1700, 255, 1);
				R7l1.scale(false, 5000, 1, 0);
				R7l1.rotate(false, 2000, 0, false);

				Elements R8l1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e8));
				R8l1.randomProgress(true);
				R8l1.motion(false, 90, (int) ((scale * .25) + brzinaRainDrops + 0.5),
						(int) ((310 * scale) + 0.5f), (int) ((320 * scale) + 0.5f),
						false);
				R8l1.alfa(true, 1300, 200, 1);
				R8l1.scale(false, 5000, .9f, 0);
				R8l1.rotate(false, 2000, 0, false);

				Elements R9l1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e9));
				R9l1.randomProgress(true);
				R9l1.motion(true, 90, (int) ((scale * .5) + brzinaRainDrops + 0.5),
						(int) ((120 * scale) + 0.5f), (int) ((80 * scale) + 0.5f),
						true);
				R9l1.alfa(true, 2400, 205, 1);
				R9l1.scale(false, 5000, 1, 0);
				R9l1.rotate(false, 2000, 0, false);

				Elements R21l1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e21));
				R21l1.randomProgress(true);
				R21l1.motion(false, 90, (int) ((scale * .15) + brzinaRainDrops + 0.5),
						(int) ((20 * scale) + 0.5f), (int) ((100 * scale) + 0.5f),
						false);
				R21l1.alfa(true, 1800, 200, 1);
				R21l1.scale(false, 5000, .9f, 0);
				R21l1.rotate(false, 2000, 0, false);

				Elements R10l1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e10));
				R10l1.randomProgress(true);
				R10l1.motion(false, 90, (int) ((scale * .25) + brzinaRainDrops + 0.5),
						(int) ((240 * scale) + 0.5f), (int) ((170 * scale) + 0.5f),
						false);
				R10l1.alfa(true, 2100, 255, 1);
				R10l1.scale(false, 5000, .9f, 0);
				R10l1.rotate(false, 2000, 0, false);

				Elements R11l1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e11));
				R11l1.randomProgress(true);
				R11l1.motion(true, 90, (int) ((scale * .2) + brzinaRainDrops + 0.5),
						(int) ((140 * scale) + 0.5f), (int) ((40 * scale) + 0.5f),
						true);
				R11l1.alfa(true, 1800, 205, 1);
				R11l1.scale(false, 5000, 1, 0);
				R11l1.rotate(false, 2000, 0, false);

				Elements R12l1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e12));
				R12l1.randomProgress(true);
				R12l1.motion(false, 90, (int) ((scale * .25) + brzinaRainDrops + 0.5),
						(int) ((20 * scale) + 0.5f), (int) ((170 * scale) + 0.5f),
						false);
				R12l1.alfa(true, 1200, 255, 1);
				R12l1.scale(false, 5000, .9f, 0);
				R12l1.rotate(false, 2000, 0, false);

				Elements R13l1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e13));
				R13l1.randomProgress(true);
				R13l1.motion(false, 90, (int) ((scale * .25) + brzinaRainDrops + 0.5),
						(int) ((270 * scale) + 0.5f), (int) ((170 * scale) + 0.5f),
						false);
				R13l1.alfa(true, 800, 255, 1);
				R13l1.scale(false, 5000, .9f, 0);
				R13l1.rotate(false, 2000, 0, false);

				Elements R14l1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e14));
				R14l1.randomProgress(true);
				R14l1.motion(false, 90, (int) ((scale * .25) + brzinaRainDrops + 0.5),
						(int) ((250 * scale) + 0.5f), (int) ((280 * scale) + 0.5f),
						false);
				R14l1.alfa(true, 900, 255, 1);
				R14l1.scale(false, 5000, .9f, 0);
				R14l1.rotate(false, 2000, 0, false);

				Elements R15l1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e15));
				R15l1.randomProgress(true);
				R15l1.motion(false, 90, (int) ((scale * .25) + brzinaRainDrops + 0.5),
						(int) ((190 * scale) + 0.5f), (int) ((310 * scale) + 0.5f),
						false);
				R15l1.alfa(true, 1000, 255, 1);
				R15l1.scale(false, 5000, .9f, 0);
				R15l1.rotate(false, 2000, 0, false);

				Elements R16l1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e16));
				R16l1.randomProgress(true);
				R16l1.motion(false, 90, (int) ((scale * .25) + brzinaRainDrops + 0.5),
						(int) ((190 * scale) + 0.5f), (int) ((40 * scale) + 0.5f),
						false);
				R16l1.alfa(true, 1100, 255, 1);
				R16l1.scale(false, 5000, .9f, 0);
				R16l1.rotate(false, 2000, 0, false);

				Elements R17l1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e17));
				R17l1.randomProgress(true);
				R17l1.motion(true, 90, (int) ((scale * .15) + brzinaRainDrops + 0.5),
						(int) ((50 * scale) + 0.5f), (int) ((460 * scale) + 0.5f),
						true);
				R17l1.alfa(true, 1000, 255, 1);
				R17l1.scale(false, 2000, 1, 0);
				R17l1.rotate(false, 2000, 0, false);

				Elements R17R = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e17));
				R17R.randomProgress(true);
				R17R.motion(false, 90, (int) ((scale * .15) + brzinaRainDrops + 0.5),
						(int) ((30 * scale) + 0.5f), (int) ((270 * scale) + 0.5f),
						false);
				R17R.alfa(true, 2500, 200, 1);
				R17R.scale(false, 5000, .9f, 0);
				R17R.rotate(false, 2000, 0, false);

				Elements R19l1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e19));
				R19l1.randomProgress(true);
				R19l1.motion(true, 90, (int) ((scale * .35) + brzinaRainDrops + 0.5),
						(int) ((270 * scale) + 0.5f), (int) ((300 * scale) + 0.5f),
						true);
				R19l1.alfa(true, 3000, 200, 1);
				R19l1.scale(false, 5000, 1, 0);
				R19l1.rotate(false, 2000, 0, false);

				Elements R19l2 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e19));
				R19l2.randomProgress(true);
				R19l2.motion(false, 90, (int) ((scale * .15) + brzinaRainDrops + 0.5),
						(int) ((190 * scale) + 0.5f), (int) ((430 * scale) + 0.5f),
						false);
				R19l2.alfa(true, 2000, 200, 1);
				R19l2.scale(false, 5000, .9f, 0);
				R19l2.rotate(false, 2000, 0, false);

				Elements R20p = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e20));
				R20p.randomProgress(true);
				R20p.motion(true, 90, (int) ((scale * .25) + brzinaRainDrops + 0.5),
						(int) ((320 * scale) + 0.5f), (int) ((40 * scale) + 0.5f),
						true);
				R20p.alfa(true, 1500, 200, 1);
				R20p.scale(false, 5000, 1, 0);
				R20p.rotate(false, 2000, 0, false);

				Elements R20l2 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e20));
				R20l2.randomProgress(true);
				R20l2.motion(false, 90, (int) ((scale * .15) + brzinaRainDrops + 0.5),
						(int) ((170 * scale) + 0.5f), (int) ((440 * scale) + 0.5f),
						false);
				R20l2.alfa(true, 2300, 200, 1);
				R20l2.scale(false, 5000, .9f, 0);
				R20l2.rotate(false, 2000, 0, false);

				Elements R21p = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e21));
				R21p.randomProgress(true);
				R21p.motion(true, 90, (int) ((scale * .1) + brzinaRainDrops + 0.5),
						(int) ((220 * scale) + 0.5f), (int) ((50 * scale) + 0.5f),
						true);
				R21p.alfa(true, 1100, 255, 1);
				R21p.scale(false, 5000, 1, 0);
				R21p.rotate(false, 2000, 0, false);

				// All 27 normal drops are added; their order decides which drop paints over which.
				this.elements.add(R14);
				this.elements.add(R3);
				this.elements.add(R3l1);
				this.elements.add(RR4);
				this.elements.add(R4l1);
				this.elements.add(R4l2);
				this.elements.add(R4l3);
				this.elements.add(R6l1);
				this.elements.add(R6l2);
				this.elements.add(R7l1);
				this.elements.add(R8l1);
				this.elements.add(R9l1);
				this.elements.add(R21l1);
				this.elements.add(R10l1);
				this.elements.add(R11l1);
				this.elements.add(R12l1);
				this.elements.add(R13l1);
				this.elements.add(R14l1);
				this.elements.add(R15l1);
				this.elements.add(R16l1);
				this.elements.add(R17l1);
				this.elements.add(R17R);
				this.elements.add(R19l1);
				this.elements.add(R19l2);
				this.elements.add(R20p);
				this.elements.add(R20l2);
				this.elements.add(R21p);

			} else if (RainDropDensity.equals("high")) {
				// The high set builds its own 54 elements, many with smaller scale shares in the
				// third argument, and places them at different positions than the other sets.
				Elements R14 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e14));
				R14.randomProgress(false);
				R14.motion(false, 45, (int) ((0 * scale) + brzinaRainDrops + 0.5f),
						(int) ((115 * scale) + 0.5f), (int) ((100 * scale) + 0.5f),
						true);
				R14.alfa(false, 5000, 180, 1);
				R14.scale(false, 5000, 1, 0);
				R14.rotate(false, 2000, 0, false);

				Elements R12l1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e12));
				R12l1.randomProgress(true);
				R12l1.motion(false, 90, (int) ((scale * .14) + brzinaRainDrops + 0.5),
						(int) ((120 * scale) + 0.5f), (int) ((170 * scale) + 0.5f),
						false);
				R12l1.alfa(true, 1200, 255, 1);
				R12l1.scale(false, 5000, .9f, 0);
				R12l1.rotate(false, 2000, 0, false);

				Elements R12l2 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e12));
				R12l2.randomProgress(true);
				// With scale 2, (int)(0.12 + brzinaRainDrops + 0.5) is 0 at slow speed and 2 at
				// normal speed, so for such small shares the speed setting decides the result.
				R12l2.motion(false, 90, (int) ((scale * .06) + brzinaRainDrops + 0.5),
						(int) ((30 * scale) + 0.5f), (int) ((250 * scale) + 0.5f),
						false);
				R12l2.alfa(true, 1200, 255, 1);
				R12l2.scale(false, 5000, .9f, 0);
				R12l2.rotate(false, 2000, 0, false);

				Elements R6l11 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e6));
				R6l11.randomProgress(true);
				R6l11.motion(false, 90, (int) ((scale * .27) + brzinaRainDrops + 0.5),
						(int) ((120 * scale) + 0.5f), (int) ((390 * scale) + 0.5f),
						false);
				R6l11.alfa(true, 1800, 200, 1);
				R6l11.scale(false, 5000, .9f, 0);
				R6l11.rotate(false, 2000, 0, false);

				Elements R21l11 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e21));
				R21l11.randomProgress(true);
				R21l11.motion(false, 90, (int) ((scale * .06) + brzinaRainDrops + 0.5),
						(int) ((220 * scale) + 0.5f), (int) ((80 * scale) + 0.5f),
						false);
				R21l11.alfa(true, 1800, 200, 1);
				R21l11.scale(false, 5000, .9f, 0);
				R21l11.rotate(false, 2000, 0, false);

				Elements R17p = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e17));
				R17p.randomProgress(true);
				// scale * .0 leaves only the speed term: the argument is 0 for slow, (int)2.5 = 2
				// for normal and (int)4.5 = 4 for fast.
				R17p.motion(false, 90, (int) ((scale * .0) + brzinaRainDrops + 0.5),
						(int) ((230 * scale) + 0.5f), (int) ((270 * scale) + 0.5f),
						false);
				R17p.alfa(true, 2500, 200, 1);
				R17p.scale(false, 5000, .9f, 0);
				R17p.rotate(false, 2000, 0, false);

				Elements R17R = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e17));
				R17R.randomProgress(true);
				R17R.motion(true, 90, (int) ((scale * .09) + brzinaRainDrops + 0.5),
						(int) ((50 * scale) + 0.5f), (int) ((460 * scale) + 0.5f),
						true);
				R17R.alfa(true, 1000, 255, 1);
				R17R.scale(false, 2000, 1, 0);
				R17R.rotate(false, 2000, 0, false);

				Elements R3 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e3));
				R3.randomProgress(true);
				R3.motion(true, 90, (int) ((scale * .25) + brzinaRainDrops + 0.5),
						(int) ((280 * scale) + 0.5f), (int) ((50 * scale) + 0.5f),
						true);
				R3.alfa(true, 1000, 255, 1);
				R3.scale(false, 2000, 1, 0);
				R3.rotate(false, 2000, 0, false);

				Elements R21 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e21));
				R21.randomProgress(true);
				R21.motion(false, 90, (int) ((scale * .27) + brzinaRainDrops + 0.5),
						(int) ((50 * scale) + 0.5f), (int) ((200 * scale) + 0.5f),
						false);
				R21.alfa(true, 1800, 200, 1);
				R21.scale(false, 5000, .9f, 0);
				R21.rotate(false, 2000, 0, false);

				Elements R13l1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e13));
				R13l1.randomProgress(true);
				R13l1.motion(false, 90, (int) ((scale * .12) + brzinaRainDrops + 0.5),
						(int) ((80 * scale) + 0.5f), (int) ((130 * scale) + 0.5f),
						false);
				R13l1.alfa(true, 800, 255, 1);
				R13l1.scale(false, 5000, .9f, 0);
				R13l1.rotate(false, 2000, 0, false);

				Elements R7l1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e7));
				R7l1.randomProgress(true);
				R7l1.motion(true, 90, (int) ((scale * .5) + brzinaRainDrops + 0.5),
						(int) ((90 * scale) + 0.5f), (int) ((230 * scale) + 0.5f),
						true);
				R7l1.alfa(true, 1700, 255, 1);
				R7l1.scale(false, 5000, 1, 0);
				R7l1.rotate(false, 2000, 0, false);

				Elements R14l1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e14));
				// A second 45 element with randomProgress false, like R14 above; it gets its own
				// position.
				R14l1.randomProgress(false);
				R14l1.motion(false, 45, (int) ((0 * scale) + brzinaRainDrops + 0.5f),
						(int) ((100 * scale) + 0.5f), (int) ((40 * scale) + 0.5f),
						true);
				R14l1.alfa(false, 5000, 180, 1);
				R14l1.scale(false, 5000, 1, 0);
				R14l1.rotate(false, 2000, 0, false);

				Elements R4l1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e4));
				R4l1.randomProgress(true);
				R4l1.motion(false, 90, (int) ((scale * .13) + brzinaRainDrops + 0.5),
						(int) ((120 * scale) + 0.5f), (int) ((440 * scale) + 0.5f),
						false);
				R4l1.alfa(true, 2000, 200, 1);
				R4l1.scale(false, 5000, .9f, 0);
				R4l1.rotate(false, 2000, 0, false);

				Elements R3l1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e3));
				R3l1.randomProgress(true);
				R3l1.motion(false, 90, (int) ((scale * .3) + brzinaRainDrops + 0.5),
						(int) ((120 * scale) + 0.5f), (int) ((120 * scale) + 0.5f),
						false);
				R3l1.alfa(true, 2500, 200, 1);
				R3l1.scale(false, 5000, .9f, 0);
				R3l1.rotate(false, 2000, 0, false);

				Elements R3R = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e3));
				R3R.randomProgress(true);
				R3R.motion(false, 90, (int) ((scale * .25) + brzinaRainDrops + 0.5),
						(int) ((120 * scale) + 0.5f), (int) ((270 * scale) + 0.5f),
						false);
				R3R.alfa(true, 2000, 200, 1);
				R3R.scale(false, 5000, .9f, 0);
				R3R.rotate(false, 2000, 0, false);

				Elements R12R = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e12));
				R12R.randomProgress(true);
				R12R.motion(false, 90, (int) ((scale * .3) + brzinaRainDrops + 0.5),
						(int) ((320 * scale) + 0.5f), (int) ((70 * scale) + 0.5f),
						false);
				R12R.alfa(true, 1200, 255, 1);
				R12R.scale(false, 5000, .9f, 0);
				R12R.rotate(false, 2000, 0, false);

				Elements R5Br = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e5));
				R5Br.randomProgress(true);
				R5Br.motion(false, 90, (int) ((scale * .22) + brzinaRainDrops + 0.5),
						(int) ((20 * scale) + 0.5f), (int) ((170 * scale) + 0.5f),
						false);
				R5Br.alfa(true, 2300, 200, 1);
				R5Br.scale(false, 5000, .9f, 0);
				R5Br.rotate(false, 2000, 0, false);

				Elements R16Br = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e16));
				R16Br.randomProgress(true);
				R16Br.motion(false, 90, (int) ((scale * .19) + brzinaRainDrops + 0.5),
						(int) ((220 * scale) + 0.5f), (int) ((40 * scale) + 0.5f),
						false);
				R16Br.alfa(true, 1100, 255, 1);
				R16Br.scale(false, 5000, .9f, 0);
				R16Br.rotate(false, 2000, 0, false);

				Elements R5BBr = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e5));
				R5BBr.randomProgress(true);
				R5BBr.motion(false, 90, (int) ((scale * .16) + brzinaRainDrops + 0.5),
						(int) ((173 * scale) + 0.5f), (int) ((240 * scale) + 0.5f),
						false);
				R5BBr.alfa(true, 2300, 200, 1);
				R5BBr.scale(false, 5000, .9f, 0);
				R5BBr.rotate(false, 2000, 0, false);

				Elements R6l1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e6));
				R6l1.randomProgress(true);
				R6l1.motion(false, 90, (int) ((0 * scale) + brzinaRainDrops + 0.5f),
						(int) ((370 * scale) + 0.5f), (int) ((390 * scale) + 0.5f),
						false);
				R6l1.alfa(true, 1800, 200, 1);
				R6l1.scale(false, 5000, .9f, 0);
				R6l1.rotate(false, 2000, 0, false);

				Elements R9l1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e9));
				R9l1.randomProgress(true);
				R9l1.motion(true, 90, (int) ((0 * scale) + brzinaRainDrops + 0.5f),
						(int) ((70 * scale) + 0.5f), (int) ((80 * scale) + 0.5f),
						true);
				R9l1.alfa(true, 2400, 205, 1);
				R9l1.scale(false, 5000, 1, 0);
				R9l1.rotate(false, 2000, 0, false);

				Elements R14Br = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e14));
				R14Br.randomProgress(true);
				R14Br.motion(false, 90, (int) ((scale * .27) + brzinaRainDrops + 0.5),
						(int) ((281 * scale) + 0.5f), (int) ((300 * scale) + 0.5f),
						false);
				R14Br.alfa(true, 900, 255, 1);
				R14Br.scale(false, 5000, .9f, 0);
				R14Br.rotate(false, 2000, 0, false);

				Elements R11l1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e11));
				R11l1.randomProgress(true);
				R11l1.motion(true, 90, (int) ((scale * .09) + brzinaRainDrops + 0.5),
						(int) ((140 * scale) + 0.5f), (int) ((40 * scale) + 0.5f),
						true);
				R11l1.alfa(true, 1800, 205, 1);
				R11l1.scale(false, 5000, 1, 0);
				R11l1.rotate(false, 2000, 0, false);

				Elements R10B = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e10));
				R10B.randomProgress(true);
				R10B.motion(false, 90, (int) ((scale * .18) + brzinaRainDrops + 0.5),
						(int) ((140 * scale) + 0.5f), (int) ((235 * scale) + 0.5f),
						false);
				R10B.alfa(true, 2100, 255, 1);
				R10B.scale(false, 5000, .9f, 0);
				R10B.rotate(false, 2000, 0, false);

				Elements R21B = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e21));
				R21B.randomProgress(true);
				R21B.motion(true, 90, (int) ((scale * .16) + brzinaRainDrops + 0.5),
						(int) ((150 * scale) + 0.5f), (int) ((250 * scale) + 0.5f),
						true);
				R21B.alfa(true, 1100, 255, 1);
				R21B.scale(false, 5000, 1, 0);
				R21B.rotate(false, 2000, 0, false);

				Elements R4P = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e4));
				R4P.randomProgress(true);
				R4P.motion(true, 90, (int) ((scale * .45) + brzinaRainDrops + 0.5),
						(int) ((160 * scale) + 0.5f), (int) ((470 * scale) + 0.5f),
						true);
				R4P.alfa(true, 3000, 200, 1);
				R4P.scale(false, 5000, 1, 0);
				R4P.rotate(false, 2000, 0, false);

				Elements R20 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e20));
				R20.randomProgress(true);
				R20.motion(false, 90, (int) ((0 * scale) + brzinaRainDrops + 0.5f),
						(int) ((170 * scale) + 0.5f), (int) ((440 * scale) + 0.5f),
						false);
				R20.alfa(true, 2300, 200, 1);
				R20.scale(false, 5000, .9f, 0);
				R20.rotate(false, 2000, 0, false);

				Elements R6BR = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e6));
				R6BR.randomProgress(true);
				R6BR.motion(true, 90, (int) ((scale * .3) + brzinaRainDrops + 0.5),
						(int) ((180 * scale) + 0.5f), (int) ((80 * scale) + 0.5f),
						true);
				R6BR.alfa(true, 1100, 255, 1);
				R6BR.scale(false, 5000, 1, 0);
				R6BR.rotate(false, 2000, 0, false);

				Elements R6BRb1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e6));
				R6BRb1.randomProgress(true);
				R6BRb1.motion(true, 90, (int) ((scale * .18) + brzinaRainDrops + 0.5),
						(int) ((180 * scale) + 0.5f), (int) ((260 * scale) + 0.5f),
						true);
				R6BRb1.alfa(true, 1100, 255, 1);
				R6BRb1.scale(false, 5000, 1, 0);
				R6BRb1.rotate(false, 2000, 0, false);

				Elements R19Br = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e19));
				R19Br.randomProgress(true);
				R19Br.motion(false, 90, (int) ((scale * .21) + brzinaRainDrops + 0.5),
						(int) ((190 * scale) + 0.5f), (int) ((430 * scale) + 0.5f),
						false);
				R19Br.alfa(true, 2000, 200, 1);
				R19Br.scale(false, 5000, .9f, 0);
				R19Br.rotate(false, 2000, 0, false);

				Elements R7BR = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e7));
				R7BR.randomProgress(true);
				R7BR.motion(true, 90, (int) ((scale * .5) + brzinaRainDrops + 0.5),
						(int) ((190 * scale) + 0.5f), (int) ((30 * scale) + 0.5f),
						true);
				R7BR.alfa(true, 1700, 255, 1);
				R7BR.scale(false, 5000, 1, 0);
				R7BR.rotate(false, 2000, 0, false);

				Elements R9BR = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e9));
				R9BR.randomProgress(true);
				R9BR.motion(true, 90, (int) ((scale * .13) + brzinaRainDrops + 0.5),
						(int) ((190 * scale) + 0.5f), (int) ((180 * scale) + 0.5f),
						true);
				R9BR.alfa(true, 2400, 205, 1);
				R9BR.scale(false, 5000, 1, 0);
				R9BR.rotate(false, 2000, 0, false);

				Elements R15l1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e15));
				R15l1.randomProgress(true);
				R15l1.motion(false, 90, (int) ((scale * .13) + brzinaRainDrops + 0.5),
						(int) ((190 * scale) + 0.5f), (int) ((310 * scale) + 0.5f),
						false);
				R15l1.alfa(true, 1000, 255, 1);
				R15l1.scale(false, 5000, .9f, 0);
				R15l1.rotate(false, 2000, 0, false);

				Elements R5Bb = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e5));
				R5Bb.randomProgress(true);
				R5Bb.motion(true, 90, (int) ((scale * .35) + brzinaRainDrops + 0.5),
						(int) ((200 * scale) + 0.5f), (int) ((320 * scale) + 0.5f),
						true);
				R5Bb.alfa(true, 1500, 200, 1);
				R5Bb.scale(false, 5000, 1, 0);
				R5Bb.rotate(false, 2000, 0, false);

				Elements R5P = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e5));
				R5P.randomProgress(true);
				R5P.motion(true, 90, (int) ((0 * scale) + brzinaRainDrops + 0.5f),
						(int) ((200 * scale) + 0.5f), (int) ((120 * scale) + 0.5f),
						true);
				R5P.alfa(true, 1500, 200, 1);
				R5P.scale(false, 5000, 1, 0);
				R5P.rotate(false, 2000, 0, false);

				Elements R8l1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e8));
				R8l1.randomProgress(true);
				R8l1.motion(false, 90, (int) ((scale * .16) + brzinaRainDrops + 0.5),
						(int) ((210 * scale) + 0.5f), (int) ((334 * scale) + 0.5f),
						false);
				R8l1.alfa(true, 1300, 200, 1);
				R8l1.scale(false, 5000, .9f, 0);
				R8l1.rotate(false, 2000, 0, false);

				Elements R9l2 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e9));
				R9l2.randomProgress(true);
				R9l2.motion(true, 90, (int) ((scale * .06) + brzinaRainDrops + 0.5),
						(int) ((220 * scale) + 0.5f), (int) ((80 * scale) + 0.5f),
						true);
				R9l2.alfa(true, 2400, 205, 1);
				R9l2.scale(false, 5000, 1, 0);
				R9l2.rotate(false, 2000, 0, false);

				Elements R11B = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e11));
				R11B.randomProgress(true);
				R11B.motion(true, 90, (int) ((scale * .1) + brzinaRainDrops + 0.5),
						(int) ((220 * scale) + 0.5f), (int) ((240 * scale) + 0.5f),
						true);
				R11B.alfa(true, 1800, 205, 1);
				R11B.scale(false, 5000, 1, 0);
				R11B.rotate(false, 2000, 0, false);

				Elements R10l1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e10));
				R10l1.randomProgress(true);
				R10l1.motion(false, 90, (int) ((scale * .11) + brzinaRainDrops + 0.5),
						(int) ((240 * scale) + 0.5f), (int) ((170 * scale) + 0.5f),
						false);
				R10l1.alfa(true, 2100, 255, 1);
				R10l1.scale(false, 5000, .9f, 0);
				R10l1.rotate(false, 2000, 0, false);

				Elements RR11l1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e11));
				RR11l1.randomProgress(true);
				RR11l1.motion(true, 90, (int) ((scale * .2) + brzinaRainDrops + 0.5),
						(int) ((240 * scale) + 0.5f), (int) ((40 * scale) + 0.5f),
						true);
				RR11l1.alfa(true, 1800, 205, 1);
				RR11l1.scale(false, 5000, 1, 0);
				RR11l1.rotate(false, 2000, 0, false);

				Elements RR10l1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e10));
				RR10l1.randomProgress(true);
				RR10l1.motion(false, 90, (int) ((scale * .13) + brzinaRainDrops + 0.5),
						(int) ((240 * scale) + 0.5f), (int) ((320 * scale) + 0.5f),
						false);
				RR10l1.alfa(true, 2100, 255, 1);
				RR10l1.scale(false, 5000, .9f, 0);
				RR10l1.rotate(false, 2000, 0, false);

				Elements R3Rl1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e3));
				R3Rl1.randomProgress(true);
				R3Rl1.motion(true, 90, (int) ((scale * .17) + brzinaRainDrops + 0.5),
						(int) ((250 * scale) + 0.5f), (int) ((50 * scale) + 0.5f),
						true);
				R3Rl1.alfa(true, 1000, 255, 1);
				R3Rl1.scale(false, 2000, 1, 0);
				R3Rl1.rotate(false, 2000, 0, false);

				Elements R3l1R = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e3));
				R3l1R.randomProgress(true);
				R3l1R.motion(false, 90, (int) ((scale * .14) + brzinaRainDrops + 0.5),
						(int) ((250 * scale) + 0.5f), (int) ((180 * scale) + 0.5f),
						false);
				R3l1R.alfa(true, 2500, 200, 1);
				R3l1R.scale(false, 5000, .9f, 0);
				R3l1R.rotate(false, 2000, 0, false);

				Elements R14l1R = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e14));
				R14l1R.randomProgress(true);
				R14l1R.motion(false, 90, (int) ((scale * .08) + brzinaRainDrops + 0.5),
						(int) ((250 * scale) + 0.5f), (int) ((280 * scale) + 0.5f),
						false);
				R14l1R.alfa(true, 900, 255, 1);
				R14l1R.scale(false, 5000, .9f, 0);
				R14l1R.rotate(false, 2000, 0, false);

				Elements R14l1B = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e14));
				R14l1B.randomProgress(true);
				R14l1B.motion(false, 90, (int) ((scale * .12) + brzinaRainDrops + 0.5),
						(int) ((50 * scale) + 0.5f), (int) ((280 * scale) + 0.5f),
						false);
				R14l1B.alfa(true, 900, 255, 1);
				R14l1B.scale(false, 5000, .9f, 0);
				R14l1B.rotate(false, 2000, 0, false);

				Elements R13l2 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e13));
				R13l2.randomProgress(true);
				R13l2.motion(false, 90, (int) ((scale * .07) + brzinaRainDrops + 0.5),
						(int) ((270 * scale) + 0.5f), (int) ((170 * scale) + 0.5f),
						false);
				R13l2.alfa(true, 800, 255, 1);
				R13l2.scale(false, 5000, .9f, 0);
				R13l2.rotate(false, 2000, 0, false);

				Elements R19p = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e19));
				R19p.randomProgress(true);
				R19p.motion(true, 90, (int) ((scale * .35) + brzinaRainDrops + 0.5),
						(int) ((270 * scale) + 0.5f), (int) ((300 * scale) + 0.5f),
						true);
				R19p.alfa(true, 3000, 200, 1);
				R19p.scale(false, 5000, 1, 0);
				R19p.rotate(false, 2000, 0, false);

				Elements R13Br = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e13));
				R13Br.randomProgress(true);
				R13Br.motion(false, 90, (int) ((scale * .29) + brzinaRainDrops + 0.5),
						(int) ((170 * scale) + 0.5f), (int) ((170 * scale) + 0.5f),
						false);
				R13Br.alfa(true, 800, 255, 1);
				R13Br.scale(false, 5000, .9f, 0);
				R13Br.rotate(false, 2000, 0, false);

				Elements R7Bb1 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e7));
				R7Bb1.randomProgress(true);
				R7Bb1.motion(true, 90, (int) ((scale * .2) + brzinaRainDrops + 0.5),
						(int) ((290 * scale) + 0.5f), (int) ((30 * scale) + 0.5f),
						true);
				R7Bb1.alfa(true, 1700, 255, 1);
				R7Bb1.scale(false, 5000, 1, 0);
				R7Bb1.rotate(false, 2000, 0, false);

				Elements RR4 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e4));
				RR4.randomProgress(true);
				RR4.motion(true, 90, (int) ((scale * .45) + brzinaRainDrops + 0.5),
						(int) ((300 * scale) + 0.5f), (int) ((470 * scale) + 0.5f),
						true);
				RR4.alfa(true, 3000, 200, 1);
				RR4.scale(false, 5000, 1, 0);
				RR4.rotate(false, 2000, 0, false);

				Elements R8l2 = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e8));
				R8l2.randomProgress(true);
				R8l2.motion(false, 90, (int) ((scale * .29) + brzinaRainDrops + 0.5),
						(int) ((310 * scale) + 0.5f), (int) ((320 * scale) + 0.5f),
						false);
				R8l2.alfa(true, 1300, 200, 1);
				R8l2.scale(false, 5000, .9f, 0);
				R8l2.rotate(false, 2000, 0, false);

				Elements R8Br = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e8));
				R8Br.randomProgress(true);
				R8Br.motion(false, 90, (int) ((scale * .01) + brzinaRainDrops + 0.5),
						(int) ((110 * scale) + 0.5f), (int) ((320 * scale) + 0.5f),
						false);
				R8Br.alfa(true, 1300, 200, 1);
				R8Br.scale(false, 5000, .9f, 0);
				R8Br.rotate(false, 2000, 0, false);

				Elements R21Br = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e21));
				R21Br.randomProgress(true);
				R21Br.motion(false, 90, (int) ((scale * .27) + brzinaRainDrops + 0.5),
						(int) ((300 * scale) + 0.5f), (int) ((100 * scale) + 0.5f),
						false);
				R21Br.alfa(true, 1800, 200, 1);
				R21Br.scale(false, 5000, .9f, 0);
				R21Br.rotate(false, 2000, 0, false);

				Elements R20p = new Elements(BitmapFactory.decodeResource(
						getResources(), R.drawable.e20));
				R20p.randomProgress(true);
				R20p.motion(true, 90, (int) ((scale * .2) + brzinaRainDrops + 0.5),
						(int) ((320 * scale) + 0.5f), (int) ((40 * scale) + 0.5f),
						true);
				R20p.alfa(true, 1500, 200, 1);
				R20p.scale(false, 5000, 1, 0);
				R20p.rotate(false, 2000, 0, false);

				// All 54 high-density elements are added. The order interleaves the blocks above,
				// and drawAll paints them in this order.
				this.elements.add(R14);
				this.elements.add(R3);
				this.elements.add(R3l1);
				this.elements.add(R4P);
				this.elements.add(R3R);
				this.elements.add(R5Bb);
				this.elements.add(R5Br);
				this.elements.add(R6BRb1);
				this.elements.add(R6l11);
				this.elements.add(R7BR);
				this.elements.add(R8Br);
				this.elements.add(R9l2);
				this.elements.add(R21l11);
				this.elements.add(RR10l1);
				this.elements.add(R11l1);
				this.elements.add(R12l2);
				this.elements.add(R13l2);
				this.elements.add(R14l1R);
				this.elements.add(R15l1);
				this.elements.add(R16Br);
				this.elements.add(R17R);
				this.elements.add(R17p);
				this.elements.add(R19p);
				this.elements.add(R19Br);
				this.elements.add(R20p);
				this.elements.add(R20);
				this.elements.add(R21B);
				this.elements.add(R14l1);
				this.elements.add(R3Rl1);
				this.elements.add(R3l1R);
				this.elements.add(RR4);
				this.elements.add(R4l1);
				this.elements.add(R5P);
				this.elements.add(R5BBr);
				this.elements.add(R6BR);
				this.elements.add(R6l1);
				this.elements.add(R7Bb1);
				this.elements.add(R8l2);
				this.elements.add(R9l1);
				this.elements.add(R21Br);
				this.elements.add(R10l1);
				this.elements.add(RR11l1);
				this.elements.add(R12l1);
				this.elements.add(R13Br);
				this.elements.add(R14l1B);
				this.elements.add(R7l1);
				this.elements.add(R8l1);
				this.elements.add(R9BR);
				this.elements.add(R21);
				this.elements.add(R10B);
				this.elements.add(R11B);
				this.elements.add(R12R);
				this.elements.add(R13l1);
				this.elements.add(R14Br);

			}
		}
		}

		/**
		 * True only when a default network exists and reports itself connected;
		 * getActiveNetworkInfo returns null when there is none, and the first test covers that.
		 */
		private boolean isNetworkAvailable() {
			ConnectivityManager connectivityManager = (ConnectivityManager) GifDropsWallpaperActivity.this
					.getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager
					.getActiveNetworkInfo();
			return activeNetworkInfo != null && activeNetworkInfo.isConnected();
		}

		@Override
		public void onTouchEvent(MotionEvent event) {

			// Only the lift of a finger counts, so a tap opens settings once and not for every
			// move. SettShort is re-read from preferences on each lift, so the latest setting
			// applies.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				SettShort = mPrefs
						.getBoolean("optionSettings", Boolean
								.parseBoolean(getString(R.string.firstSettingsShortcut)));
				eventX = event.getX();
				eventY = event.getY();
				// The hit area is the top-left 155 by 155 raw touch pixels; unlike the drops, it
				// is not scaled by display density.
				if (eventX <= 155 && eventY <= 155 && SettShort) {
					klik = true;
					Intent intent = new Intent(
							GifDropsWallpaperActivity.this,
							SettingsActivity.class);
					// A Service context has no task of its own, so startActivity needs NEW_TASK
					// here.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// Without this the engine gets no touch events and onTouchEvent never runs.
			setTouchEventsEnabled(true);
		}

		/**
		 * Unregisters the listener and cancels the queued redraw before recycling, so no later
		 * frame draws a recycled bitmap; each bitmap is nulled after recycle, so the null check
		 * skips it if this runs again.
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();
			// A destroyed engine no longer follows the settings.
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);
			mHandler.removeCallbacks(mDraw);
			for (int i = 0; i < elements.size(); i++) {
				if (elements.get(i).b != null) {
					elements.get(i).b.recycle();
					elements.get(i).b = null;
				}
			}
		}

		/**
		 * One runnable per engine; drawFrame removes it before reposting, so at most one redraw is
		 * pending for this engine.
		 */
		private final Runnable mDraw = new Runnable() {
			@Override
			public void run() {
				drawFrame();
			}
		};

		/**
		 * Showing the wallpaper draws at once, which also restarts the loop. Hiding it cancels the
		 * pending redraw, so no more frames are drawn until it is shown again or onOffsetsChanged
		 * redraws.
		 */
		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			if (visible) {
				drawFrame();
			} else {
				mHandler.removeCallbacks(mDraw);
			}
		}

		/**
		 * Re-reads settings and speed, moves the drops' start X for the orientation, stores the
		 * surface size in the outer fields and recomputes the movie stretch. It does not rebuild
		 * the list, so a changed speed here reaches only drops built later by AddElements.
		 */
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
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

			// landscape stretches the start positions laid out for portrait horizontally, and a
			// return to portrait shrinks them back; a change that keeps the orientation leaves them
			if (width > height) {
				RainDropDensity = mPrefs.getString("optionRainDropsDensity", getString(R.string.firstRainDropsDensity));
				RainDropSpeed = mPrefs.getString("optionRainDropsSpeed", getString(R.string.firstRainDropsSpeed));
				SettShort = mPrefs.getBoolean("optionSettings", Boolean.parseBoolean(getString(R.string.firstSettingsShortcut)));
				Rain = mPrefs.getBoolean("Rain", true);
				Raindrops = mPrefs.getBoolean("Raindrops", Boolean.parseBoolean(getString(R.string.firstRainDropsEnabled)));
				// Doubling happens once per switch to landscape: while startXDoubled is set,
				// further landscape changes skip it. Both firstTime branches double the same way,
				// and firstTime ends up true after the first switch. A drop with startX 100 moves
				// to 200, and x jumps there too, while y is left as it was.
				if (startXDoubled) {
					// already laid out for landscape
				} else if (firstTime) {
					for (int i = 0; i < elements.size(); i++) {
						elements.get(i).startX = elements.get(i).startX * 2f;
						elements.get(i).x = elements.get(i).startX;
					}
				} else {
					for (int i = 0; i < elements.size(); i++) {
						elements.get(i).startX = elements.get(i).startX * 2f;
						elements.get(i).x = elements.get(i).startX;
					}
					firstTime = true;
				}
				startXDoubled = true;
			} else {
				RainDropDensity = mPrefs.getString("optionRainDropsDensity", getString(R.string.firstRainDropsDensity));
				RainDropSpeed = mPrefs.getString("optionRainDropsSpeed", getString(R.string.firstRainDropsSpeed));
				SettShort = mPrefs.getBoolean("optionSettings", Boolean.parseBoolean(getString(R.string.firstSettingsShortcut)));
				Rain = mPrefs.getBoolean("Rain", true);
				Raindrops = mPrefs.getBoolean("Raindrops", Boolean.parseBoolean(getString(R.string.firstRainDropsEnabled)));
				// Halving exactly undoes the doubling for these float values, so startX 200
				// returns to 100.
				if (!startXDoubled) {
					// already laid out for portrait
				} else if (firstTime) {
					for (int i = 0; i < elements.size(); i++) {
						elements.get(i).startX = elements.get(i).startX / 2f;
						elements.get(i).x = elements.get(i).startX;
					}
				} else {

					for (int i = 0; i < elements.size(); i++) {
						elements.get(i).startX = elements.get(i).startX / 2f;
						elements.get(i).x = elements.get(i).startX;
					}
					firstTime = true;
				}
				startXDoubled = false;
			}
			// The shared height and width always take the latest surface's values.
			GifDropsWallpaperActivity.this.height = height;

			GifDropsWallpaperActivity.this.width = width;
			holder = getSurfaceHolder();
			c = null;
			// A 1440x2560 surface and a 480x800 GIF give factors 3.0 and 3.2. mMovie is always
			// decoded by this point, because the constructor loads it.
			mScaleX = GifDropsWallpaperActivity.this.width
					/ (1f * mMovie.width());
			mScaleY = GifDropsWallpaperActivity.this.height
					/ (1f * mMovie.height());
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		/**
		 * Once the surface is gone nothing can be drawn to it, so the loop is stopped and mVisible
		 * cleared; the next onOffsetsChanged or visibility change starts drawing again.
		 */
		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			mVisible = false;
			mHandler.removeCallbacks(mDraw);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			// Offsets change when the home screen scrolls; the offset values are not used. If the
			// engine was marked hidden, this marks it visible and draws, which restarts the loop;
			// when it is already marked visible, it does nothing.
			if (!mVisible) {
				mVisible = true;
				drawFrame();
			}
		}

		void tick() {
			// The first tick after mWhen is set to -1 records the start time and shows frame 0, so
			// a freshly loaded movie plays from its beginning.
			if (mWhen == -1) {
				mWhen = 0;
				mStart = SystemClock.uptimeMillis();
			} else {
				long dif = SystemClock.uptimeMillis() - mStart;
				// The animation clock wraps at the movie length, so the frame time always lies in
				// 0..mMovieDuration-1. For example, with a duration of 1000 ms and 2350 ms since
				// the start, the movie is drawn at 350 ms.
				mWhen = (int) (dif % mMovieDuration);
			}

		}

		/**
		 * One step of the loop: advance the movie clock, paint if a canvas can be locked, then
		 * move the elements and post the next step in 20 ms. update and the repost run even when
		 * nothing was painted, so the animation state keeps advancing.
		 */
		void drawFrame() {
			tick();
			holder = getSurfaceHolder();
			c = null;
			try {
				// lockCanvas can return null, for example before the surface exists; painting is
				// then skipped.
				c = holder.lockCanvas();
				if (c != null) {
					drawAll(c);
					drawTouchPoint(c);
				}
			} catch (Exception e) {
				// Any exception while painting, such as a null mMovie, is only printed, so the
				// finally block still posts the canvas and the loop goes on.
				e.printStackTrace();
			} finally {
				if (c != null) {
					try {
						// An IllegalArgumentException from posting is ignored, so the code below
						// still updates and reposts.
						holder.unlockCanvasAndPost(c);
					} catch (IllegalArgumentException e) {

					}
				}
			}
			// Removing first keeps at most one mDraw queued, even when a callback calls drawFrame
			// while a repost is already pending.
			mHandler.removeCallbacks(mDraw);
			update(c);

			// A 20 ms delay gives about 50 steps per second, and the timePeriod countdown in
			// update subtracts the same 20 per step.
			mHandler.postDelayed(mDraw, 20);
		}

		/**
		 * Paints the background, then the drops, so the drops appear over the GIF. The canvas is
		 * saved and restored around the movie so that its stretch does not apply to the drops,
		 * which are drawn in surface pixels.
		 */
		void drawAll(Canvas c) {
			c.save();
			// A solid color fills the canvas first and shows through wherever the GIF frame is
			// transparent.
			c.drawColor(Color.parseColor("#F772A7"));
			c.scale(mScaleX, mScaleY);

			// setTime takes ms into the movie; mWhen from tick always stays below the duration.
			mMovie.setTime(mWhen);
			mMovie.draw(c, 0f, 0f);
			c.restore();

			if (elements != null) {
				for (int i = 0; i < this.elements.size(); i++) {
					// Each element scales and rotates about its bitmap's centre and is then moved
					// by x, y, so the centre lands at x + width/2, y + height/2 whatever the scale
					// and angle. Integer division halves the size: a 25 px wide bitmap pivots at
					// 12.
					Matrix m = new Matrix();
					m.postScale(this.elements.get(i).scale,
							this.elements.get(i).scale, this.elements.get(i).b
									.getWidth() / 2, this.elements.get(i).b
									.getHeight() / 2);
					m.postRotate(this.elements.get(i).rotate,
							this.elements.get(i).b.getWidth() / 2,
							this.elements.get(i).b.getHeight() / 2);
					m.postTranslate(this.elements.get(i).x, this.elements.get(i).y);
					// The shared mPaint carries this element's alpha into drawBitmap; 255 is
					// opaque and 0 invisible.
					mPaint.setAlpha(this.elements.get(i).alfa);
					c.drawBitmap(this.elements.get(i).b, m, mPaint);
				}
			} else {
				// Only reached when elements is null; the constructor and the listener both assign
				// a new list before anything is drawn.
				Toast.makeText(GifDropsWallpaperActivity.this, "error: no elements",
						Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Called after drawAll on every locked canvas; it draws nothing.
		 */
		void drawTouchPoint(Canvas c) {

		}

		/**
		 * Advances position, rotation, scale and alpha of every element by one frame.
		 */
		public void update(Canvas c) {
			// Falls back to the display size before onSurfaceChanged has stored the surface size;
			// these are the outer fields, so the fallback stays in place for later frames until a
			// surface change replaces it.
			if (width == 0) {
				width = getResources().getDisplayMetrics().widthPixels;
			}
			if (height == 0) {
				height = getResources().getDisplayMetrics().heightPixels;
			}
			float x;
			float y;
			for (int i = 0; i < elements.size(); i++) {
				// Elements without timeChange move, spin, scale and fade every frame; the rest
				// only jump to a random spot at intervals in the else branch.
				if (!elements.get(i).timeChange) {
					if (elements.get(i).progress) {
						// angle is in degrees and converted to radians. Screen y grows downward,
						// so 90 moves straight down and 45 moves down and right in equal steps.
						// With velocity 3 at 90: x gains cos(90°) * 3 ≈ 0 and y gains 3.
						x = (float) Math.cos(elements.get(i).angle
								* (Math.PI / 180)) * elements.get(i).velocity;
						y = (float) Math.sin(elements.get(i).angle
								* (Math.PI / 180)) * elements.get(i).velocity;
						elements.get(i).x += x;
						elements.get(i).y += y;
						// An element counts as gone only once it is past an edge by its unscaled
						// bitmap size; for a 1920 px tall surface and a 40 px tall bitmap, y must
						// reach 1960.
						if (elements.get(i).x >= width
								+ elements.get(i).b.getWidth()
								|| elements.get(i).y >= height
										+ elements.get(i).b.getHeight()
								|| elements.get(i).x < -elements.get(i).b
										.getWidth()
								|| elements.get(i).y < -elements.get(i).b
										.getHeight()) {
							// Only elements marked onScreen are moved back. A random one goes to a
							// random spot inside the surface; a fixed one returns to startX,
							// startY, and onScreen records whether that start lies inside the
							// bounds. Elements not marked onScreen keep their position and only
							// have their properties reset below.
							if (elements.get(i).onScreen) {
								if (elements.get(i).random) {
									// nextInt needs a positive bound, so the bitmap's scaled width
									// and height must stay below the surface size. With width
									// 1080, a 100 px bitmap at scale 0.9 gives a bound of 990, so
									// x falls in 0..989.
									elements.get(i).x = randomGenerator
											.nextInt((int) (width - elements
													.get(i).b.getWidth()
													* elements.get(i).scale));
									elements.get(i).y = randomGenerator
											.nextInt((int) (height - elements
													.get(i).b.getHeight()
													* elements.get(i).scale));
									elements.get(i).onScreen = true;
								} else {
									elements.get(i).x = elements.get(i).startX;
									elements.get(i).y = elements.get(i).startY;
									if (elements.get(i).x >= width
											+ elements.get(i).b.getWidth()
											|| elements.get(i).y >= height
													+ elements.get(i).b
															.getHeight()
											|| elements.get(i).x < -elements
													.get(i).b.getWidth()
											|| elements.get(i).y < -elements
													.get(i).b.getHeight()) {
										elements.get(i).onScreen = false;
									} else {
										elements.get(i).onScreen = true;
									}

								}

							}
							// Leaving the view also resets rotation, scale and alpha to their
							// start values, and onScreen to startOnScreen, which replaces what was
							// set just above.
							elements.get(i).rotate = elements.get(i).startRotate;
							elements.get(i).scale = elements.get(i).startScale;
							elements.get(i).alfa = elements.get(i).startAlfa;
							elements.get(i).onScreen = elements.get(i).startOnScreen;
						} else {
							// Any step inside the bounds marks the element onScreen, so an element
							// that starts outside becomes eligible for moving back once it has
							// entered.
							elements.get(i).onScreen = true;
						}
					}
					// Rotation changes by velocitySpeed degrees per step, up or down by direction,
					// and the value is not wrapped back into 0..360.
					if (elements.get(i).rotateF) {
						if (elements.get(i).directionOfRotationPositive) {
							elements.get(i).rotate += elements.get(i).velocitySpeed;
						} else {
							elements.get(i).rotate -= elements.get(i).velocitySpeed;
						}
					}
					if (elements.get(i).scaleF) {

						// scale bounces between 0 and 1: at or below 0 it starts growing, at or
						// above 1 it starts shrinking. scaleType 1 instead jumps back to 1 and
						// keeps shrinking, and scaleType 2 jumps to 0 and keeps growing. With
						// velocityScale 0.25 and any other type, a run goes 1, 0.75, 0.5, 0.25, 0,
						// 0.25 and so on.
						if (elements.get(i).scale <= 0) {
							// A random element also jumps to a new spot each time it has shrunk to
							// nothing, so the move happens while it is invisible.
							if (elements.get(i).random) {
								elements.get(i).x = randomGenerator
										.nextInt((int) (width - elements.get(i).b
												.getWidth()
												* elements.get(i).scale));
								elements.get(i).y = randomGenerator
										.nextInt((int) (height - elements
												.get(i).b.getHeight()
												* elements.get(i).scale));
							}
							elements.get(i).scaleTag = true;
							if (elements.get(i).scaleType == 1) {
								elements.get(i).scaleTag = false;
								elements.get(i).scale = 1f;
							}
						} else if (elements.get(i).scale >= 1) {
							elements.get(i).scaleTag = false;
							if (elements.get(i).scaleType == 2) {
								elements.get(i).scaleTag = true;
								elements.get(i).scale = 0f;
							}
						}
						if (elements.get(i).scaleTag) {
							elements.get(i).scale += elements.get(i).velocityScale;
						} else {
							elements.get(i).scale -= elements.get(i).velocityScale;
						}
					}

					if (elements.get(i).alfaF) {
						// alpha turns around one step short of 0 and of startAlfa, so a step never
						// passes either end. With startAlfa 200 and velocityAlfa 10 it falls from
						// 200 to 10, rises back to 190 and turns down again.
						if (elements.get(i).alfa <= elements.get(i).velocityAlfa) {
							// As with scale, a random element jumps to a new spot while it is
							// faded almost out.
							if (elements.get(i).random) {
								elements.get(i).x = randomGenerator
										.nextInt((int) (width - elements.get(i).b
												.getWidth()
												* elements.get(i).scale));
								elements.get(i).y = randomGenerator
										.nextInt((int) (height - elements
												.get(i).b.getHeight()
												* elements.get(i).scale));
							}
							elements.get(i).alfaTag = true;
							// alfaType 1 restarts at full startAlfa once faded out. alfaType 2
							// (below) drops to 0 once fully shown, so only one direction is
							// animated.
							if (elements.get(i).alfaType == 1) {
								elements.get(i).alfaTag = false;
								elements.get(i).alfa = elements.get(i).startAlfa;
							}
						} else if (elements.get(i).alfa >= elements.get(i).startAlfa
								- elements.get(i).velocityAlfa) {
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
					// timeChange elements never move by velocity; when timePeriod runs out they
					// jump to a random spot and restart the countdown from velicityOfTimeChange.
					// The countdown drops by 20 per step, the loop's delay, so a value of 1000
					// moves the element about every 50 steps.
					if (elements.get(i).timePeriod <= 0) {
						elements.get(i).x = randomGenerator.nextInt((int) (width - elements.get(i).b
										.getWidth()
										* elements.get(i).scale));
						elements.get(i).y = randomGenerator.nextInt((int) (height - elements.get(i).b
										.getHeight()
										* elements.get(i).scale));
						elements.get(i).timePeriod = elements.get(i).velicityOfTimeChange;
					}
					elements.get(i).timePeriod -= 20;
				}

			}

		}

		/**
		 * Runs on every settings change and once from the constructor. The key is ignored, so any
		 * change reloads the movie, restarts its clock and rebuilds the whole element list. Fresh
		 * elements have portrait start X, so startXDoubled is cleared at the end; landscape
		 * doubling waits for the next onSurfaceChanged, because the surface is not checked here.
		 */
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			shape = prefs.getString("optionBackground", getString(R.string.firstPicture));
			RainDropDensity = prefs.getString("optionRainDropsDensity", getString(R.string.firstRainDropsDensity));
			RainDropSpeed = prefs.getString("optionRainDropsSpeed", getString(R.string.firstRainDropsSpeed));
			SettShort = prefs.getBoolean("optionSettings", Boolean.parseBoolean(getString(R.string.firstSettingsShortcut)));
			Rain = mPrefs.getBoolean("Rain", true);
			Raindrops = mPrefs.getBoolean("Raindrops", Boolean.parseBoolean(getString(R.string.firstRainDropsEnabled)));
			visina = getResources().getDisplayMetrics().heightPixels;
			sirina = getResources().getDisplayMetrics().widthPixels;

			is = getResources().openRawResource(
					getResources().getIdentifier("raw/s"+Integer.parseInt(shape.substring(2)), "raw", getPackageName()));

			if (is != null) {
				mMovie = Movie.decodeStream(is); // decode is
				mMovieDuration = mMovie.duration() > 0 ? mMovie.duration() : 1;
				try { is.close(); } catch (IOException e) { e.printStackTrace(); }
				is = null;
			}
			// Uses the outer surface size, which is still 0 before the first onSurfaceChanged; the
			// factors are then 0 until onSurfaceChanged recomputes them.
			mScaleX = GifDropsWallpaperActivity.this.width
					/ (1f * mMovie.width());
			mScaleY = GifDropsWallpaperActivity.this.height
					/ (1f * mMovie.height());
			mWhen = -1;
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
			elements = new ArrayList<Elements>();
			AddElements();
			startXDoubled = false;
		}

	}

	/**
	 * Shared by all engines; onSurfaceChanged sets it after the first orientation switch, and both
	 * of its branches move start X by the same amount.
	 */
	boolean firstTime = false;
	double inches = 0;
}
