/*
 * Sets up shared app-wide state when the process starts: it points several screens and wallpaper
 * services at one preferences file, starts the ads SDK and an app-open manager, and scans the raw
 * resources for gif numbers and sounds. The sorted gif list then drives how many backgrounds start
 * locked, and the result is stored once as a boolean per gif under the "backgrounds_" prefix,
 * where true means still locked. Other classes read these statics after onCreate. They call
 * nextBackgroundToUnlock to pick the lowest locked gif, and call the static helpers to open the
 * store publisher page and to convert dp to pixels.
 */
package com.valdario;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.valdario.activity.HomeActivity;
import com.valdario.engine.GIFCleanSoundWallpaperActivity;
import com.valdario.engine.GIFCleanWallpaperActivity;
import com.valdario.engine.GifDropsSoundWallpaperActivity;
import com.valdario.engine.GifDropsWallpaperActivity;
import com.valdario.helpers.AppOpenManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class LiveWallpaperApplication extends MultiDexApplication {
    public static AppOpenManager appOpenManager;
    public static final String CUSTOM_INTENT_ACTION = "custom_intent_action";
    public static final String BGD_TO_UNLOCK_INDEX = "bd_unlock_index";
    public static final String BGD_PREFIX = "backgrounds_";
    /**
     * Maps each "sound_" raw field name to its resource id, filled during the resource scan.
     */
    public static HashMap<String, Integer> mapOfSounds=new HashMap<>();
    /**
     * Holds gif numbers parsed from raw resource names, not resource ids, sorted ascending.
     */
    public static ArrayList<Integer> listOfGifs=new ArrayList<>();
    public static int gifWidth = 0;
    public static int gifHeight = 0;
    public static ArrayList<WallpaperService.Engine> listOfEngines;
    /**
     * Both defaults are overwritten in onCreate: the first from a string resource, the second from
     * the scan.
     */
    public static int NUM_OF_NOTIFICATIONS=5;
    public static int TOTAL_NUM_OF_GIFS=10;

    Handler handler = new Handler(Looper.getMainLooper());
    Runnable runnable;
    int toastCounter=0;
    @Override
    public void onCreate() {
        super.onCreate();
        // One preferences file for the screens, the alarm and the wallpaper services.
        HomeActivity.SHARED_PREFS_NAME = GIFCleanWallpaperActivity.SHARED_PREFS_NAME = GIFCleanSoundWallpaperActivity.SHARED_PREFS_NAME
                = GifDropsWallpaperActivity.SHARED_PREFS_NAME = GifDropsSoundWallpaperActivity.SHARED_PREFS_NAME = "wallpaper_settings";
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });

        appOpenManager = new AppOpenManager(this);
        listOfEngines=new ArrayList<>();
        // The string resource must hold a plain integer, or parseInt throws during startup.
        NUM_OF_NOTIFICATIONS=Integer.parseInt(getApplicationContext().getResources().getString(R.string.number_of_notifications));
        listOfGifs=getListOfGifsAndLoadSounds();

        TOTAL_NUM_OF_GIFS=listOfGifs.size();

        // Keeps some gifs unlocked when there are too few: with 4 gifs and 5 notifications the
        // count becomes 4/2 = 2.
        if(LiveWallpaperApplication.TOTAL_NUM_OF_GIFS<=NUM_OF_NOTIFICATIONS){
            NUM_OF_NOTIFICATIONS=TOTAL_NUM_OF_GIFS/2;
        }
        // Must run after the gif list and both counts are final, since it uses them to decide
        // which gifs start locked.
        setupBackgroundsStates();
    }
    private ArrayList<Integer> getListOfGifsAndLoadSounds() {
        ArrayList<Integer> listOfGifs=new ArrayList<>();
        Field[] fields = R.raw.class.getFields();

        // Raw resources named "sound_*" are sounds; the others carry the gif number after their first character
        for(Field field : fields){
            try{
                if(field.getName()!=null && field.getName().length()>0 && field.getName().startsWith("sound_")){
                    mapOfSounds.put(field.getName(), field.getInt(null));
                }else if(field.getName()!=null && field.getName().length()>0 && Integer.parseInt(String.valueOf(field.getName().charAt(1)))>-1){
                    listOfGifs.add(Integer.parseInt(field.getName().substring(1)));
                }
            }catch(IllegalArgumentException |IllegalAccessException e){}

        }

        Collections.sort(listOfGifs);
        return listOfGifs;
    }
    private void setupBackgroundsStates() {
        // A stored "Brojac" count, if present, decides how many gifs start unlocked instead of the
        // notification-based split.
        int numOfUnlockedBackgrounds=getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, MODE_PRIVATE).getInt("Brojac", -1);

        // Seeding happens only while key "backgrounds_1" is absent, so existing lock states are
        // not reset on later launches.
        if(!getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, MODE_PRIVATE).contains(BGD_PREFIX+"1")){
            int index=0;
            for (int gif : listOfGifs) {
                index++;
                if(numOfUnlockedBackgrounds>-1 ){
                    if(index<=numOfUnlockedBackgrounds){
                        getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, MODE_PRIVATE).edit()
                                .putBoolean(BGD_PREFIX+gif, false).apply();
                    }else
                    getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, MODE_PRIVATE).edit().putBoolean(BGD_PREFIX+gif, true).apply();
                }else{
                    // With 10 gifs and 5 notifications, the first 5 gifs in sorted order start
                    // unlocked (false) and the last 5 start locked (true).
                    if(index<=TOTAL_NUM_OF_GIFS-NUM_OF_NOTIFICATIONS)
                    getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, MODE_PRIVATE).edit().putBoolean(BGD_PREFIX+gif, false).apply();
                    else
                        getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, MODE_PRIVATE).edit().putBoolean(BGD_PREFIX+gif, true).apply();

                }
            }
        }
    }
    /**
     * Scans in ascending gif order and returns the first gif stored as true (locked), or -1 when
     * none is. A missing key reads as false, so it counts as unlocked.
     */
    public static int nextBackgroundToUnlock(Context context) {
        for (int gif : listOfGifs) {
            if(context.getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, MODE_PRIVATE).getBoolean(BGD_PREFIX+gif, false)){
                return gif;
            }
        }
        return -1;
    }

    public static void handleMoreApps(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The caller may pass a non-Activity context, from which starting an activity requires a
        // new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String moreWallString=context.getString(R.string.moreWallpapers);
        // Reduces a store web address to the bare publisher name. After "developer?id=" it keeps
        // the text following the first "=", and in a "search?q=pub:" form it keeps the text after
        // the last colon.
        if(moreWallString.startsWith("http")){
            if(moreWallString.contains("developer?id=")){
                moreWallString=moreWallString.substring(moreWallString.indexOf("=")+1);
            }else if(moreWallString.contains("search?q=pub:")){
                moreWallString=moreWallString.substring(moreWallString.lastIndexOf(":")+1);
            }
        }

        intent.setData(Uri.parse("market://search?q=pub:"+moreWallString));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // If the market scheme cannot be handled, a plain publisher name is retried as a web
            // URL; a value already containing "http" is retried as that web URL.
            if(!context.getString(R.string.moreWallpapers).contains("http")){
                intent.setData(Uri.parse("http://play.google.com/store/search?q=pub:"+context.getString(R.string.moreWallpapers)));
            }else{
                intent.setData(Uri.parse(context.getString(R.string.moreWallpapers)));
            }
            try {
                context.startActivity(intent);
            } catch (Exception e1) {}
        }
    }

    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales against the 160 dpi baseline: 10 dp at 480 dpi gives 10 × 3 = 30 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }
}
