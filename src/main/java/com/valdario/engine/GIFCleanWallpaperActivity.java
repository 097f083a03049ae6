/*
 * Runs a live wallpaper that stretches an animated GIF, picked by a preference, over the whole
 * surface and draws a list of sprite elements on top of it, moving them a little on every frame.
 * The service's onCreate sets density-based scales, and each engine from onCreateEngine reads the
 * settings, decodes the GIF from a raw resource and builds its element list. The draw loop works
 * like this: drawFrame locks the canvas, drawAll paints the GIF frame that tick picks and then the
 * elements, update advances the elements, and mDraw is posted again 20 ms later. A settings change
 * decodes the GIF again and rebuilds the elements. A surface change rescales the GIF and doubles
 * or halves each element's start x when the orientation flips. Engines share the service's fields,
 * including the handler, mVisible, firstTime and the stored width and height.
 */
package com.valdario.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.Toast;

import com.valdario.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Random;

/**
 * Holds the state that every engine reads and writes through the outer instance, so two engines,
 * such as a preview and the home screen, see the same width, height and visibility flag.
 */
public class GIFCleanWallpaperActivity extends WallpaperService {

    // our SharedPreferences
    private SharedPreferences mPrefs;

    // this is the name of the SharedPreferences file
    public static String SHARED_PREFS_NAME;

    // scale used for various sizes, based on the screen density
    public float scale;

    /**
     * Starts at the screen density and drops to 0.6 of it on screens over 9 inches; for example,
     * density 2.0 becomes 1.2.
     */
    public float scaleRotacija;
    /**
     * Starts at the screen density and is doubled on screens over 9 inches.
     */
    public float scaleBrzina;

    /**
     * Created when the service is constructed, so it posts to the thread the service runs on; all
     * engines share it, and each removes only its own mDraw runnable.
     */
    private final Handler mHandler = new Handler();
    /**
     * Shared by every engine; onOffsetsChanged uses a false value to restart the draw loop.
     */
    private boolean mVisible;
    int sirina;
    int visina;
	/**
	 * Surface size last stored by onSurfaceChanged; while still 0, update fills it from the
	 * display metrics.
	 */
	int width;
	int height;
	double inches =0.0;
	Random randomGenerator;
	/**
	 * Set true by the first orientation switch in onSurfaceChanged; the layout does not depend on
	 * it, because both of its branches double or halve in the same way.
	 */
	boolean firstTime = false;

    /**
     * Shared decode options; ARGB_4444 stores two bytes per pixel instead of the four used by
     * ARGB_8888.
     */
    BitmapFactory.Options options;
   
    // constructor - nothing to do here
    public GIFCleanWallpaperActivity() {
   }

    /**
     * Reads the full screen size including system bars; from API 17 through getRealMetrics, and
     * below that by calling Display's getRawWidth and getRawHeight through reflection.
     */
    void getMetrics() {

        WindowManager windowManager;
        int rawHeight;
        int rawWidth;
        DisplayMetrics disp = new DisplayMetrics();

        windowManager = (WindowManager)getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // includes window decorations (statusbar bar/menu bar)
                display.getRealMetrics(disp);
                rawWidth = disp.widthPixels;
                rawHeight = disp.heightPixels;
            } else {
                // used below SDK 17
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                try {
                    rawWidth = (Integer) mGetRawW.invoke(display);
                    rawHeight = (Integer) mGetRawH.invoke(display);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Derives the size scales from the density and the physical screen diagonal before any engine
     * is created.
     */
    public void onCreate() {
        super.onCreate();
        
        // get screen metrics
        scale = getResources().getDisplayMetrics().density;
        scaleRotacija = getResources().getDisplayMetrics().density;
        scaleBrzina = getResources().getDisplayMetrics().density;

        randomGenerator = new Random();

        options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        options.inPurgeable = true;
        options.inInputShareable = true;

        visina = getResources().getDisplayMetrics().heightPixels;
        sirina = getResources().getDisplayMetrics().widthPixels;

        DisplayMetrics metrics = getBaseContext().getResources().getDisplayMetrics();
        // The diagonal is in pixels, and dividing it by densityDpi gives inches; for example,
        // 1600x2560 at 320 dpi gives about 3019 px and 9.43 inches, so the large-screen branch
        // runs.
        double diagonal = Math.sqrt(metrics.widthPixels * metrics.widthPixels
                + metrics.heightPixels * metrics.heightPixels);
        double screenInches = diagonal / metrics.densityDpi;

        // screens larger than 9" get bigger elements and slower rotation
       if (screenInches > 9.0) {
            // On large screens elements get twice the size and speed scale and 0.6 times the
            // rotation scale.
            scale = scale * 2;
            scaleBrzina = scaleBrzina * 2;
            scaleRotacija = (float) (scaleRotacija * 0.6);
        } 
        }
    
    public void onDestroy() { 
        super.onDestroy();
    }

   public static boolean klik=false;

    @Override
    public Engine onCreateEngine() {
        // Each call makes a new engine with its own GIF, element list and draw runnable.
        return new CubeEngine();
    }

    /**
     * One wallpaper instance: it listens to the settings, owns the decoded GIF and the elements,
     * and runs the draw loop on the shared handler.
     */
    class CubeEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener{

        /**
         * The only runnable the loop posts; drawFrame posts it again at the end of each frame, so
         * the loop continues until it is removed.
         */
        private final Runnable mDraw = new Runnable() {
            public void run() {
                drawFrame();
            }
        };
        private Movie mMovie;
       private int mMovieDuration;

        /**
         * Open only while the GIF is being decoded; it is closed and set to null right after.
         */
        public InputStream is;

        CubeEngine() {
            // inherit default implementations of methods
            super();

            // Field initializers run before the constructor body, so mPaint and mPaintBG already
            // exist here even though they are declared further down.
            mPaint.setTextSize(72);
            mPaint.setAntiAlias(true);
            mPaint.setFilterBitmap(true);
            mPaint.setDither(false);

            mPaintBG.setAntiAlias(true);
            mPaintBG.setFilterBitmap(true);
            mPaintBG.setDither(true);

            
           // Registration keeps this engine notified of every settings change until onDestroy
           // unregisters it.
           mPrefs = GIFCleanWallpaperActivity.this.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
           mPrefs.registerOnSharedPreferenceChangeListener(this);
           // A call with a null key runs the full reload once, decoding the GIF and building the
           // elements; the lines below then read the same keys and decode the GIF a second time.
           onSharedPreferenceChanged(mPrefs, null);
           
           shape = mPrefs.getString("optionBackground",getString(R.string.firstPicture));
           RainDropDensity = mPrefs.getString("optionFour",getString(R.string.firstRainDropsDensity));
           RainDropSpeed = mPrefs.getString("optionFive",getString(R.string.firstRainDropsSpeed));
           Rain = mPrefs.getBoolean("Rain", true);
           Raindrops = mPrefs.getBoolean("Raindrops", true);

            visina = getResources().getDisplayMetrics().heightPixels;
            // The raw resource name below is 's' followed by the integer parsed from shape after
            // its first two characters; for example, "ab7" opens raw/s7. A shorter string or a
            // non-numeric tail throws.
            sirina = getResources().getDisplayMetrics().widthPixels;
            is = getResources().openRawResource(getResources().getIdentifier(
                    "raw/s" + Integer.parseInt(shape.substring(2)), "raw", getPackageName()));
            if (is != null) {
               mMovie = Movie.decodeStream(is);
                // A duration of 0 or less becomes 1, so every tick then yields mWhen 0 and the
                // first frame stays on screen.
                mMovieDuration = mMovie.duration();
                if (mMovieDuration <= 0) {
                  mMovieDuration = 1;
                }
               try { is.close(); } catch (IOException e) { e.printStackTrace(); }
               is = null;
            }
            // -1 makes the next tick restart the animation clock at frame time 0.
            mWhen = -1; 
            // Maps the speed setting to 2, 0 or 4; any other value keeps the previous
            // brzinaRainDrops, which is 0 for a new engine.
            if(RainDropSpeed.equals("normal")){ 
                brzinaRainDrops = 2;
            }
            else if(RainDropSpeed.equals("slow")){
                brzinaRainDrops = 0;
            }
            else if(RainDropSpeed.equals("fast")){
                brzinaRainDrops = 4;
            }
           if (elements != null) {
            elements = null;
            }
        // AddElements fills the new list with the portrait layout, which startXDoubled assumes is
        // in place.
        elements = new ArrayList<Elements>();
        AddElements();
            // Starts the loop; if the surface is not ready yet, lockCanvas returns null or throws,
            // and the frame still runs update and reposts.
            drawFrame();
        }

        /**
         * The initializer gives the constructor a list to work with; the constructor and every
         * settings change then replace it.
         */
        public ArrayList <Elements> elements = new ArrayList<Elements>();
    
        private final Paint mPaint = new Paint();
        private final Paint mPaintBG = new Paint();
        Matrix m = new Matrix();

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
        setTouchEventsEnabled(true);
        }
        
        @Override
        public void onDestroy() {
            super.onDestroy();
            // A destroyed engine no longer follows the settings.
            mPrefs.unregisterOnSharedPreferenceChangeListener(this);
            // Stops this engine's loop; other engines' runnables on the shared handler stay
            // queued.
            mHandler.removeCallbacks(mDraw);
            // Each element's bitmap is recycled and cleared, so these elements cannot be drawn
            // after this.
            for(int i=0;i<elements.size();i++){
            if(elements.get(i).b != null) {
            elements.get(i).b.recycle();
            elements.get(i).b = null;
            }
        }
        }
    
        @Override
        public void onVisibilityChanged(boolean visible) {
            mVisible = visible;
            // Showing restarts the loop through drawFrame; hiding removes the pending runnable,
            // and since only drawFrame reposts it, drawing stops.
            if (visible) {                 
                drawFrame();
            } else {
                mHandler.removeCallbacks(mDraw);
            }
        }
    
        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
                int height) {
        super.onSurfaceChanged(holder, format, width, height);



            // Reads the settings again so that a size change picks up values saved while the
            // wallpaper was not running.
            shape = mPrefs.getString("optionBackground",getString(R.string.firstPicture));
           RainDropDensity = mPrefs.getString("optionFour",getString(R.string.firstRainDropsDensity));
           RainDropSpeed = mPrefs.getString("optionFive",getString(R.string.firstRainDropsSpeed));
           Rain = mPrefs.getBoolean("Rain", true);
           Raindrops = mPrefs.getBoolean("Raindrops", true);

            visina = getResources().getDisplayMetrics().heightPixels;
            sirina = getResources().getDisplayMetrics().widthPixels;
       // Same speed mapping as in the constructor.
       if(RainDropSpeed.equals("normal")){
           brzinaRainDrops = 2;
        }
       else if(RainDropSpeed.equals("slow")){
           brzinaRainDrops = 0;
        }
        else if(RainDropSpeed.equals("fast")){
            brzinaRainDrops = 4;
        }
        // Switching to a wider surface doubles each element's start x, and switching back halves
        // it. For example, startX 100 becomes 200. A change that keeps the orientation leaves
        // them. Both firstTime branches behave the same way.
        if(width > height) {
            RainDropDensity = mPrefs.getString("optionFour",getString(R.string.firstRainDropsDensity));
            RainDropSpeed = mPrefs.getString("optionFive",getString(R.string.firstRainDropsSpeed));
            Rain = mPrefs.getBoolean("Rain", true);
            Raindrops = mPrefs.getBoolean("Raindrops", true);
            // The flag stops a second landscape change from doubling again; for example, startX
            // 100 goes to 200 once and not on to 400.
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
                firstTime = true;
            }
            startXDoubled = true;
        }
        else {
            RainDropDensity = mPrefs.getString("optionFour",getString(R.string.firstRainDropsDensity));
            RainDropSpeed = mPrefs.getString("optionFive",getString(R.string.firstRainDropsSpeed));
            Rain = mPrefs.getBoolean("Rain", true);
            Raindrops = mPrefs.getBoolean("Raindrops", true);
            // Halving runs only when the positions were doubled before, which gives back the
            // portrait start x.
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
        // The stored height always takes the latest surface's value. mScaleY uses this stored
        // height while mScaleX uses the current width.
            GIFCleanWallpaperActivity.this.height = height;
            GIFCleanWallpaperActivity.this.width = width;
        getSurfaceHolder();
       // Clears the shared canvas field so that no canvas from an earlier frame is kept past the
       // size change.
       c=null;
	// The vertical scale uses the stored height, so the GIF stays stretched to the surface.
	mScaleX = width / (mMovie.width()*1.0f);
        mScaleY = GIFCleanWallpaperActivity.this.height / (mMovie.height()*1.0f);}
        
        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);

        }
    
        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Marks the engine hidden so that a later onOffsetsChanged restarts the loop on the
            // new surface.
            mVisible = false;
            mHandler.removeCallbacks(mDraw);
        }
    
        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                float xStep, float yStep, int xPixels, int yPixels){
            // A scroll of the home screen while the engine is marked hidden marks it visible and
            // starts the loop again.
            if (!mVisible){
            mVisible = true;
           drawFrame();
        }
        }
 
        
       /**
        * Uptime in milliseconds at which the current pass of the GIF started.
        */
       long mStart;
       /**
        * Position in the GIF in milliseconds; -1 asks tick to restart the clock.
        */
       int mWhen;
       /**
        * Factors that stretch the GIF onto the surface; for example, a 1080-wide surface and a
        * 540-wide GIF give 2.0.
        */
       float mScaleX;
       float mScaleY;
       /**
        * True while the elements' start x are doubled for a landscape surface; AddElements lays
        * them out for portrait.
        */
       boolean startXDoubled;
   		
       /**
        * Turns the elapsed uptime into a position inside the GIF so the animation loops without
        * end.
        */
       void tick() {
       if (mWhen == -1) {
              mWhen = 0;
              mStart = SystemClock.uptimeMillis();
        }
       else {
         long diff = SystemClock.uptimeMillis() - mStart;
         // mMovieDuration is clamped to at least 1 wherever it is set, so the modulo below never
         // divides by zero.
         if (mMovieDuration > 0) {
              // For example, 2500 ms elapsed with a 1000 ms GIF gives mWhen 500.
              mWhen = (int) (diff % mMovieDuration);
         }
         else {
         mWhen = 0;
        }
       }
      }
    
      Canvas c;
      SurfaceHolder holder;

      /**
       * Draws one frame, moves the elements, and schedules the next frame in 20 ms.
       */
      void drawFrame() {
     tick();
        holder = getSurfaceHolder();
        c = null;
 
            try {
                // Returns null while no surface is available, and then nothing is drawn.
                c = holder.lockCanvas();
                if (c != null) {
                    // draw something
                    drawAll(c);
                    drawTouchPoint(c);
                }
} catch (Exception e) {
e.printStackTrace();
} finally {
// A canvas is posted only if the lock succeeded; an IllegalArgumentException from posting is
// ignored.
if (c != null) try { 
            holder.unlockCanvasAndPost(c); 
            } catch (IllegalArgumentException e) {}
}
            
            // register for the next tick
            mHandler.removeCallbacks(mDraw);
            // Elements move once per frame even when no canvas could be locked.
            update(c);
            // Removing first keeps a single pending runnable, so calls from several callbacks do
            // not stack loops; 20 ms gives about 50 frames a second.
            mHandler.postDelayed(mDraw, 20);
        }

/**
 * Settings values, written by the constructor, onSurfaceChanged and onSharedPreferenceChanged.
 */
public String shape;
public String RainDropDensity;
public String RainDropSpeed;
public String RainbowType;
public int ugaoKise;
public boolean Rain;
public boolean Raindrops;
public float brzinaRain;
/**
 * Set from RainDropSpeed: slow 0, normal 2, fast 4.
 */
public float brzinaRainDrops;

        /**
         * Fills the canvas with a solid color, draws the GIF frame for mWhen stretched to the
         * surface, and then draws each element with its own transform and alpha.
         */
        void drawAll(Canvas c) {
            c.save();
            c.drawColor(Color.parseColor("#F772A7"));
           // The restore below limits this stretch to the GIF, so the elements are placed in
           // surface pixels.
           c.scale(mScaleX, mScaleY);
             mMovie.setTime(mWhen);
             mMovie.draw(c, 0, 0);
            c.restore();
            // The elements get their own save, which the restore at the end undoes.
            c.save();
            
            if(elements != null) {
                for (int i = 0; i < elements.size(); i++) {
                    Matrix m = new Matrix();
                    // The scale and the rotation both pivot on the bitmap's center, and the
                    // translation is applied last, so x and y are the top-left of the bitmap's
                    // unscaled box.
                    m.postScale(elements.get(i).scale, elements.get(i).scale, elements.get(i).b.getWidth() / 2, elements.get(i).b.getHeight() / 2);
                    m.postRotate(elements.get(i).rotate, elements.get(i).b.getWidth() / 2, elements.get(i).b.getHeight() / 2);
                    m.postTranslate(elements.get(i).x, elements.get(i).y);

                    // The one paint is shared, so each element sets its alpha just before it is
                    // drawn.
                    mPaint.setAlpha(elements.get(i).alfa);
                    c.drawBitmap(elements.get(i).b, m, mPaint);

                }
            }
            else{
                // Shows a message on every frame drawn while the list is null.
                Toast.makeText(GIFCleanWallpaperActivity.this, "error: no elements", Toast.LENGTH_SHORT).show();
            }
            c.restore();
        }

        void drawTouchPoint(Canvas c) {
        }

        public Bitmap slikaElement22;
        public Bitmap slikaElement23;
        public Bitmap slikaElement24;

        void AddElements(){
        }

        /**
         * Advances every element by one frame: movement, rotation, scale pulsing and alpha
         * pulsing, or a timed jump for timeChange elements.
         */
        public void update(Canvas c){
        // Until onSurfaceChanged stores a size, the display size is used for the bounds.
        if(width == 0) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        if(height == 0) {
            height = getResources().getDisplayMetrics().heightPixels;
        }
        for(int i=0;i<elements.size();i++){
                    // Elements without timeChange move and animate; the others jump to random
                    // places on a timer.
                    if(!elements.get(i).timeChange) {
                        if (elements.get(i).progress) {
                            // The angle is in degrees; for example, angle 90 with velocity 5 gives
                            // a step of 0 in x and 5 in y, which moves the element 5 px down per
                            // frame.
                            float x = (float) Math.cos(elements.get(i).angle * (Math.PI / 180)) * elements.get(i).velocity;
                            float y = (float) Math.sin(elements.get(i).angle * (Math.PI / 180)) * elements.get(i).velocity;
                            elements.get(i).x = (elements.get(i).x + x);
                            elements.get(i).y = (elements.get(i).y + y);

                            // An element counts as off screen once it is more than one bitmap
                            // width or height beyond any edge.
                            if (elements.get(i).x >= width + (elements.get(i).b.getWidth()) || elements.get(i).y >= height + (elements.get(i).b.getHeight()) || (elements.get(i).x < 0 - (elements.get(i).b.getWidth())) || (elements.get(i).y < 0 - (elements.get(i).b.getHeight()))) {
                                if (elements.get(i).onScreen) {
                                    if (elements.get(i).random) {
                                        // The bound is the width minus the scaled bitmap width;
                                        // for example, 1080 - 100*0.5 gives nextInt(1030), which
                                        // places x from 0 to 1029. A bound of 0 or less makes
                                        // nextInt throw.
                                        elements.get(i).x = randomGenerator.nextInt((int) ((width) - elements.get(i).b.getWidth() * elements.get(i).scale));
                                        elements.get(i).y = randomGenerator.nextInt((int) ((height) - elements.get(i).b.getHeight() * elements.get(i).scale));
                                        elements.get(i).onScreen = true;
                                    } else {
                                        elements.get(i).x = elements.get(i).startX;
                                        elements.get(i).y = elements.get(i).startY;
                                        if (elements.get(i).x >= width + (elements.get(i).b.getWidth()) || elements.get(i).y >= height + (elements.get(i).b.getHeight()) || (elements.get(i).x < 0 - (elements.get(i).b.getWidth())) || (elements.get(i).y < 0 - (elements.get(i).b.getHeight()))) {
                                            elements.get(i).onScreen = false;
                                        } else {
                                            elements.get(i).onScreen = true;
                                        }
                                    }
                                }
                                // Whichever branch ran, the element restarts with its starting
                                // rotation, scale and alpha, and onScreen ends up as
                                // startOnScreen.
                                elements.get(i).rotate = elements.get(i).startRotate;
                                elements.get(i).scale = elements.get(i).startScale;
                                elements.get(i).alfa = elements.get(i).startAlfa;
                                elements.get(i).onScreen = elements.get(i).startOnScreen;
                            } else {
                                // Within the bounds, the element is marked on screen, so its next
                                // exit sends it back to its start or to a random place.
                                elements.get(i).onScreen = true;
                            }
                        }
                        // Rotation changes by velocitySpeed degrees per frame in the chosen
                        // direction and is never wrapped.
                        if (elements.get(i).rotateF) {
                            if (elements.get(i).directionOfRotationPositive) {
                                elements.get(i).rotate = (elements.get(i).rotate + elements.get(i).velocitySpeed);
                            } else {
                                elements.get(i).rotate = (elements.get(i).rotate - elements.get(i).velocitySpeed);
                            }
                        }
                        // Scale swings between 0 and 1: scaleType 1 jumps from 0 back to 1 and
                        // keeps shrinking, scaleType 2 jumps from 1 to 0 and keeps growing, and
                        // other values swing back and forth; for example, a step of 0.25 goes 1,
                        // 0.75 and so on to 0, then 0.25.
                        if (elements.get(i).scaleF) {
                            if (elements.get(i).scale <= 0) {
                                if (elements.get(i).random) {
                                    elements.get(i).x = randomGenerator.nextInt((int) ((width) - elements.get(i).b.getWidth() * elements.get(i).scale));
                                    elements.get(i).y = randomGenerator.nextInt((int) ((height) - elements.get(i).b.getHeight() * elements.get(i).scale));
                                }
                                elements.get(i).scaleTag = true;
                                if (elements.get(i).scaleType == 1) {
                                    elements.get(i).scaleTag = false;
                                    elements.get(i).scale = 1;
                                }
                            } else if (elements.get(i).scale >= 1) {
                                elements.get(i).scaleTag = false;
                                if (elements.get(i).scaleType == 2) {
                                    elements.get(i).scaleTag = true;
                                    elements.get(i).scale = 0;
                                }
                            }
                            // scaleTag true means growing, false means shrinking.
                            if (elements.get(i).scaleTag) {
                                elements.get(i).scale = (elements.get(i).scale + elements.get(i).velocityScale);
                            } else {
                                elements.get(i).scale = (elements.get(i).scale - elements.get(i).velocityScale);
                            }
                        }
                        // Alpha swings between about velocityAlfa and startAlfa - velocityAlfa in
                        // the same three modes; for example, startAlfa 255 with a step of 5 fades
                        // down to 5 or less and then rises to 250 or more.
                        if (elements.get(i).alfaF) {
                            if (elements.get(i).alfa <= elements.get(i).velocityAlfa) {
                                if (elements.get(i).random) {
                                    elements.get(i).x = randomGenerator.nextInt((int) ((width) - elements.get(i).b.getWidth() * elements.get(i).scale));
                                    elements.get(i).y = randomGenerator.nextInt((int) ((height) - elements.get(i).b.getHeight() * elements.get(i).scale));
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
                                elements.get(i).alfa = (elements.get(i).alfa + elements.get(i).velocityAlfa);
                            } else {
                                elements.get(i).alfa = (elements.get(i).alfa - elements.get(i).velocityAlfa);
                            }
                        }
                    }
                    else{

                        // Once the countdown reaches 0, the element jumps to a random place and
                        // the countdown restarts from velicityOfTimeChange.
                        if(elements.get(i).timePeriod <= 0){
                            elements.get(i).x = randomGenerator.nextInt((int) ((width) - elements.get(i).b.getWidth() * elements.get(i).scale));
                            elements.get(i).y = randomGenerator.nextInt((int) ((height) - elements.get(i).b.getHeight() * elements.get(i).scale));
                            elements.get(i).timePeriod = elements.get(i).velicityOfTimeChange;
                        }
                        // 20 ms is taken off each frame to match the 20 ms delay between frames,
                        // so velicityOfTimeChange is roughly in milliseconds.
                        elements.get(i).timePeriod=elements.get(i).timePeriod - 20;
                    }
                }
        }

        /**
         * Reloads everything on any change: settings, GIF, scales, animation clock and element
         * list. A null key runs the same path.
         */
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
        String key) {
        
        shape = sharedPreferences.getString("optionBackground",getString(R.string.firstPicture));
       // Reading mPrefs gives the same values as the parameter, since this listener is registered
       // only on mPrefs.
       RainDropDensity = mPrefs.getString("optionFour",getString(R.string.firstRainDropsDensity));
       RainDropSpeed = mPrefs.getString("optionFive",getString(R.string.firstRainDropsSpeed));
       Rain = mPrefs.getBoolean("Rain", true);
       Raindrops = mPrefs.getBoolean("Raindrops", true);            
        
        visina = getResources().getDisplayMetrics().heightPixels;
        sirina = getResources().getDisplayMetrics().widthPixels;
            is = getResources().openRawResource(getResources().getIdentifier(
                "raw/s" + Integer.parseInt(shape.substring(2)), "raw", getPackageName()));
        if (is != null) {
           mMovie = Movie.decodeStream(is);
           mMovieDuration = mMovie.duration();
            if (mMovieDuration <= 0) {
              mMovieDuration = 1;
        }
           try { is.close(); } catch (IOException e) { e.printStackTrace(); }
           is = null;
    }

   	// Uses the stored surface size; before any size is stored, both values are 0 and the GIF is
   	// drawn at zero size until onSurfaceChanged runs.
   	mScaleX = width / (mMovie.width()*1.0f);
        mScaleY = height/ (mMovie.height()*1.0f);
        // The new GIF starts from its first frame.
        mWhen = -1;
        if(RainDropSpeed.equals("normal")){
           brzinaRainDrops = 2;
     }
       else if(RainDropSpeed.equals("slow")){
        brzinaRainDrops = 0;
      }
        else if(RainDropSpeed.equals("fast")){
        brzinaRainDrops = 4;
        }
          if (elements != null) {
            elements = null;
        }
        elements = new ArrayList<Elements>();
        // The rebuilt elements are laid out for portrait, so the flag is cleared and the next
        // landscape onSurfaceChanged doubles them.
        AddElements();
        startXDoubled = false;
        }
        }
}
