/*
 * Shows a dialog preference in which the user picks a wallpaper background from a horizontal row
 * of thumbnails, with a larger animated preview of the current pick. When the dialog view is
 * bound, it reads the stored selection (a 1-based index saved as "bgN") and starts
 * LoadBitmapsTask. That task decodes the thumbnails off the UI thread, either from JPEG files in
 * the app's private imagesDir or from one frame of each raw GIF resource s1, s2 and so on. Back on
 * the UI thread, the task builds the thumbnail views, scrolls to the selected one and wires the
 * set button, which saves the pick and dismisses the dialog. The shared index mSelectedBg, the
 * mBgIv views and the static arrayOfBitmaps link the task, the click listeners and the posted
 * runnables.
 */
package com.valdario.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valdario.LiveWallpaperApplication;
import com.valdario.R;
import com.valdario.activity.HomeActivity;
import com.valdario.helpers.ScalingPhotosHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class BackgroundSelection extends DialogPreference {

    /** Context of this view */
    private final Context  mContext;

    /** Thumbnail image views */
    private ImageView[]    mBgIv;

    /** {@link SharedPreferences} to store data across activities */
    private SharedPreferences mPrefs;

    /** Horizontal scrollview */
    private HorizontalScrollView mImagesSv;

    /** Number of currently selected background */
    private int            mSelectedBg;

    /** Resource ids of all backgrounds */
    private Integer[]      arrayOfGifResources;

    /** Bitmap of all backgrounds */
    public static Bitmap[] arrayOfBitmaps;

    /** Main view of the dialog */
    private View           mDialogView;

    /**
     * Set to true by the set button just before dismissing, and cleared in onDismiss, so it is
     * true only between those two steps.
     */
    private boolean fireInterstitialOnSetNewBgd = false;

    /**
     * Notice text view, looked up in showInfoAboutNewBgs and shown only while fewer than
     * TOTAL_NUM_OF_GIFS backgrounds are unlocked.
     */
    private TextView mInfoNewBgs;

    /**
     * Indeterminate spinner from the dialog layout; it is null until onBindDialogView runs and is
     * hidden once loading finishes.
     */
    ProgressBar pbLoading;

    /**
     * onBindDialogView casts getContext() to Activity for the loading task, so this preference is
     * expected to be created with an Activity context.
     */
    public BackgroundSelection(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Before showing dialog remove default buttons and title
     */
    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
    {
        super.onPrepareDialogBuilder(builder); //Allow superclass to execute

        // Null text and listeners remove the dialog's own OK and Cancel buttons; the layout's
        // set_bg_button commits the choice instead.
        builder.setPositiveButton(null , null);
        builder.setNegativeButton(null, null);
        builder.setTitle(null);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        mPrefs = getSharedPreferences();
        mDialogView = view;
        pbLoading = view.findViewById(R.id.pbLoading);
        pbLoading.setIndeterminate(true);
        //Checking is there already saved selection in SharedPreferences
        mSelectedBg = 1;
        final String selectedBg = mPrefs.getString("optionBackground", mContext.getResources().getString(R.string.firstPicture));
        if (selectedBg != null && selectedBg.startsWith("bg")) {
            // Only values with the "bg" prefix are parsed; for example "bg3" gives mSelectedBg =
            // 3, and any other stored value keeps the default of 1.
            mSelectedBg = Integer.parseInt(selectedBg.substring(2));
        }

        //extract backgrounds on background thread
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // From HONEYCOMB on, execute() runs tasks one at a time on a serial executor, so the
            // thread pool is requested explicitly; the empty Integer[][] fills the varargs
            // parameter, which doInBackground ignores.
            new LoadBitmapsTask((Activity) getContext(), view).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[][]{});
        } else {
            new LoadBitmapsTask((Activity) getContext(), view).execute(new Integer[][]{});
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, not just the set button, so the change listener gets the
        // Integer index mSelectedBg even when nothing was saved to preferences.
        super.onDismiss(dialog);
        //Dialog is being dismissed, trigger onSharedPreferenceChange listener
        //and pass it the selected background
        callChangeListener(mSelectedBg);

        if (fireInterstitialOnSetNewBgd) {
            fireInterstitialOnSetNewBgd = false;
        }
    }

    /**
     * Load backgrounds from internal storage or, if not saved there, from raw folder
     *
     * @param context
     * @return Bitmaps
     */
    public Bitmap[] loadBgBitmaps(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                HomeActivity.SHARED_PREFS_NAME, Context.MODE_PRIVATE);

        // "Brojac" holds how many backgrounds are unlocked and sizes every array built below; when
        // the key is missing it defaults to TOTAL_NUM_OF_GIFS minus NUM_OF_NOTIFICATIONS.
        final int numberOfUnlockedImages = prefs.getInt("Brojac", LiveWallpaperApplication.TOTAL_NUM_OF_GIFS - LiveWallpaperApplication.NUM_OF_NOTIFICATIONS);

        final ContextWrapper cw = new ContextWrapper(context);
        final File directory = cw.getDir("imagesDir", Context.MODE_PRIVATE);
        final File image1 = new File(directory, "image1" + ".jpg");

        Bitmap[] tmpBitmaps;

        // The existence of image1.jpg alone picks the source: if it is present, all N files are
        // read from imagesDir; if not, each thumbnail is extracted from the raw GIFs.
        if(image1.exists()){
            tmpBitmaps = loadImagesFromStorage(context, numberOfUnlockedImages);
        }else {
            tmpBitmaps = loadBitmapsFromGifs(context, numberOfUnlockedImages);
        }

        // Also stored in the static arrayOfBitmaps, which populateThumbnailsList reads by
        // position, so it must be set before onPostExecute builds the views.
        return arrayOfBitmaps = tmpBitmaps;
    }

    /**
     * Decodes image1.jpg through imageN.jpg at their stored size, with slot i holding image i+1; a
     * file that cannot be opened leaves its slot null while the rest still load.
     */
    private Bitmap[] loadImagesFromStorage(Context context, int numberOfUnlockedImages){
        final Bitmap[] tmpBitmaps = new Bitmap[numberOfUnlockedImages];

        ContextWrapper cw = new ContextWrapper(context);

        File directory = cw.getDir("imagesDir", Context.MODE_PRIVATE);

        for(int i=0; i<tmpBitmaps.length; i++) {
            File f = new File(directory, "image" + (i + 1) + ".jpg");
            try (FileInputStream in = new FileInputStream(f)) {
                tmpBitmaps[i] = BitmapFactory.decodeStream(in);

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return tmpBitmaps;
    }

    /**
     * Also fills arrayOfGifResources, so onPostExecute needs to resolve the ids again only when
     * this path was not taken.
     */
    private Bitmap[] loadBitmapsFromGifs(Context context, int numberOfUnlockedImages){

        arrayOfGifResources = new Integer[numberOfUnlockedImages];
        arrayOfBitmaps = new Bitmap[numberOfUnlockedImages];

        // Thumbnails are one sixth of the screen height, and the width keeps the GIF aspect ratio;
        // for example, a 1920 px screen gives dstHeight 320, and a 9:16 GIF would give dstWidth
        // round(320*9/16) = 180.
        final int dstHeight = Math.round(context.getResources().getDisplayMetrics().heightPixels / 6.0F);
        final int dstWidth = Math.round((float) (dstHeight * LiveWallpaperApplication.gifWidth) / LiveWallpaperApplication.gifHeight);

        for (int i = 0; i < numberOfUnlockedImages; i++) {

            // Resources are found by the names s1, s2 and so on, matching the 1-based numbering; a
            // failed lookup or decode is caught below and leaves that slot null.
            arrayOfGifResources[i] = context.getResources().getIdentifier("s" + (i + 1), "raw", context.getPackageName());

            try{
                final GifDrawable gifDrawable = new GifDrawable(context.getResources(),
                        arrayOfGifResources[i]);
                // Keeps only a scaled copy of the frame at index 10, then recycles the drawable to
                // free its decoding resources.
                arrayOfBitmaps[i] = ScalingPhotosHelper.scaleBitmapToDimension(gifDrawable.seekToFrameAndGet(10), dstWidth, dstHeight);
                if(!gifDrawable.isRecycled()){
                    gifDrawable.recycle();
                }
            }catch(Resources.NotFoundException | IOException e){
                e.printStackTrace();
            }
        }
        return arrayOfBitmaps;
    }

    /**
     * Runs loadBgBitmaps on a worker thread, then fills the bound dialog view on the UI thread; it
     * keeps the Activity for resources and preferences.
     */
    private class LoadBitmapsTask extends AsyncTask<Integer[], Void, Bitmap[]> {

        Activity context;

        View view;

        public LoadBitmapsTask(Activity context, View view){
            this.context = context;
            this.view = view;
        }

        @Override
        protected void onPreExecute() {
            Log.i("GifLogic", "Pocetak extraktovanja iz gifa");
        }

        @Override
        protected Bitmap[] doInBackground(Integer[]... params) {
            // Writes the outer fields arrayOfBitmaps and, on the GIF path, arrayOfGifResources;
            // onPostExecute later reads both on the UI thread.
            return loadBgBitmaps(context);
        }

        @Override
        protected void onPostExecute(final Bitmap[] loadedBitmaps) {
            if(pbLoading != null){
                pbLoading.setVisibility(View.GONE);
            }

            // An empty result, for example a stored count of 0, hides the spinner but adds no
            // thumbnails or button handler and does not reach the setVisibility call at the end.
            if(loadedBitmaps == null || loadedBitmaps.length <= 0){
                return;
            }

            final SharedPreferences prefs = context.getSharedPreferences(
                    HomeActivity.SHARED_PREFS_NAME, Context.MODE_PRIVATE);

            // The count is read again instead of taken from loadedBitmaps.length; both come from
            // the same key, so they agree unless "Brojac" changed during loading.
            final int numberOfUnlockedImages = prefs.getInt("Brojac", LiveWallpaperApplication.TOTAL_NUM_OF_GIFS - LiveWallpaperApplication.NUM_OF_NOTIFICATIONS);

            // For example, 20 unlocked out of 30 total shows the notice, and 30 out of 30 does
            // not.
            if(numberOfUnlockedImages < LiveWallpaperApplication.TOTAL_NUM_OF_GIFS){
                showInfoAboutNewBgs();
            }

            // Null when no earlier load in this instance took the GIF path; the preview still
            // needs raw GIF ids when the thumbnails came from JPEG files, so they are resolved
            // here with the same s1 to sN naming.
            if (arrayOfGifResources == null) {
                arrayOfGifResources = new Integer[numberOfUnlockedImages];

                for (int i = 0; i < numberOfUnlockedImages; i++) {

                    arrayOfGifResources[i] = context.getResources().getIdentifier("s" + (i + 1), "raw", context.getPackageName());
                }

            }

            //init image views for currently selected background and others with click listener and everything
            setCurrentBackground(mSelectedBg);
            LinearLayout bgSelectionMain = view.findViewById(R.id.all_bgs_container);
            // Must run before scrollToSelectedThumbnail, whose posted runnable indexes mBgIv with
            // mSelectedBg - 1.
            populateThumbnailsList(numberOfUnlockedImages, bgSelectionMain);

            //scroll to selected thumbnail
            scrollToSelectedThumbnail(view);

            //Set background button
            view.findViewById(R.id.set_bg_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //grab shared preferences, set
                    // selected background in the preferences,
                    //notify

                    final SharedPreferences.Editor editor = mPrefs.edit();
                    // Saved as "bg" plus the 1-based index, which is the form onBindDialogView
                    // parses; apply() writes in the background, so dismissing right after does not
                    // wait for the disk.
                    editor.putString("optionBackground", "bg" + mSelectedBg);
                    editor.apply();
                    //and dismiss the dialog
                    fireInterstitialOnSetNewBgd = true;
                    // Dismissing leads to onDismiss, which passes mSelectedBg to the change
                    // listener.
                    getDialog().dismiss();
                }
            });

            // Made visible only here, once the thumbnails and the button handler are in place.
            view.setVisibility(View.VISIBLE);
            Log.i("GifLogic", "Kraj extraktovanja iz gifa");
        }
    }

    /**
     * The sizing is posted to the text view so it runs after layout, when mDialogView has a
     * measured width.
     */
    private void showInfoAboutNewBgs(){
        mInfoNewBgs = mDialogView.findViewById(R.id.info_new_bgs_added_daily_tv);
        mInfoNewBgs.post(new Runnable() {
            @Override
            public void run() {
                Paint p = new Paint();
                p.setAntiAlias(true);
                p.setSubpixelText(true);
                p.setTypeface(mInfoNewBgs.getTypeface());
                // The dialog width is also passed as the height limit, so for a single line of
                // text the width nearly always decides the size.
                float tmpTextSize = findMaxFontSizeToFitWidth(mInfoNewBgs.getText().toString(), mDialogView.getMeasuredWidth(), mDialogView.getMeasuredWidth(), p);
                // COMPLEX_UNIT_PX because the size was measured in Paint pixels, not sp.
                mInfoNewBgs.setTextSize(TypedValue.COMPLEX_UNIT_PX, tmpTextSize);

                mInfoNewBgs.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Finds the largest integer pixel size at which the text bounds stay below both limits, adding
     * a step that halves on each overshoot; textPaint is left at the last size tried.
     */
    public static int findMaxFontSizeToFitWidth(final String textToPaint, final int widthToFit, final int heightToFit,
                                                final Paint textPaint) {
        Rect bounds = new Rect();
        int textSize = 10; // Start value
        int step = 50;

        // find pretty accurate value of font size
        do {
            // For example, if the text fits up to size 100, the sizes go 60, 110 back to 60 (step
            // 25), 85, 110 back to 85 (12), 97, 109 back to 97 (6), 103 back to 97 (3), 100, 103
            // back to 100 (1), 101 back to 100 (0), and the loop stops.
            textSize += step;
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds(textToPaint, 0, textToPaint.length(), bounds);
            if (bounds.width() > widthToFit || bounds.height() > heightToFit) {
                textSize -= step;
                step /= 2;
                textPaint.setTextSize(textSize);
                textPaint.getTextBounds(textToPaint, 0, textToPaint.length(), bounds);
            }
        } while (step > 0 && bounds.width() < widthToFit && bounds.height() < heightToFit);

        // Returns one below the last size kept, so 100 in the trace above becomes 99.
        return --textSize;
    }

    /**
     * Set current background
     *
     * @param n
     */
    private void setCurrentBackground(int n) {
        // n is 1-based, so entry n-1 plays in the preview, which loads the whole animated GIF
        // while each thumbnail shows a single frame.
        mSelectedBg = n;
        ((GifImageView) mDialogView.findViewById(R.id.bg_selection_preview))
                .setImageResource(arrayOfGifResources[n - 1]);
    }

    /**
     * Thumbnail list
     * @param n - number of images
     * @param bgSelectionMain - main layout
     */
    private void populateThumbnailsList(final int n,
                                        final LinearLayout bgSelectionMain) {

        // Each thumbnail's tag holds its 1-based index, so a tap updates the selection and the
        // preview and moves the red frame to the tapped view.
        final View.OnClickListener bgIvListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentBackground((Integer) v.getTag());
                refreshThumbnailsFrames(v);
            }
        };

        // Same one-sixth-height size as the GIF extraction, with the width fixed at 345/484 of the
        // height; for example, 320 gives 228.1, rounded to 228.
        final int thumbnailHeight = mContext.getResources().getDisplayMetrics().heightPixels / 6;
        final float thumbnailWidth = thumbnailHeight * 345 / 484.0F;
        LinearLayout.LayoutParams bgIvParams = new LinearLayout.LayoutParams(
                Math.round(thumbnailWidth), thumbnailHeight);
        // One LayoutParams instance is shared by all thumbnails; the margins and padding are raw
        // pixels, not dp.
        bgIvParams.setMargins(20, 10, 20, 10);
        mBgIv = new ImageView[n];
        for (int i = 0; i < n; i++) {
            mBgIv[i] = new ImageView(mContext);
            mBgIv[i].setLayoutParams(bgIvParams);
            mBgIv[i].setPadding(3, 3, 3, 3);
            mBgIv[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
            mBgIv[i].setAdjustViewBounds(true);
            mBgIv[i].setMaxWidth(Math.round(thumbnailWidth));
            mBgIv[i].setMaxHeight(thumbnailHeight);
            // Reads the static array by position, so a slot that failed to load leaves that
            // thumbnail without an image.
            mBgIv[i].setImageBitmap(arrayOfBitmaps[i]);
            mBgIv[i].setTag(i + 1);
            mBgIv[i].setOnClickListener(bgIvListener);
            // The red background showing through the 3 px padding acts as the selection frame;
            // every other thumbnail gets white.
            if (mSelectedBg == i + 1)
                mBgIv[i].setBackgroundColor(Color.RED);
            else
                mBgIv[i].setBackgroundColor(Color.WHITE);
            bgSelectionMain.addView(mBgIv[i]);
        }
    }

    /**
     * Resets every frame to white before marking the tapped view, so exactly one thumbnail is
     * framed after each tap.
     */
    private void refreshThumbnailsFrames(final View v) {
        for (int j = 0; j < mBgIv.length; j++) {
            mBgIv[j].setBackgroundColor(Color.WHITE);
        }
        v.setBackgroundColor(Color.RED);
    }

    /**
     * Scroll to selected image
     */
    private void scrollToSelectedThumbnail(View view) {
        mImagesSv = view.findViewById(R.id.all_bgs_sv);
        // Posted so it runs after layout, when getLeft and the widths are known.
        mImagesSv.post(new Runnable() {
            @Override
            public void run() {
                // Centres the selected thumbnail in the dialog; for example, left 1000, dialog
                // width 800 and thumbnail width 228 give x = 1000 - 400 + 114 = 714, and negative
                // values are clamped to 0.
                int x = mBgIv[mSelectedBg - 1].getLeft() -
                        mDialogView.getWidth() / 2 + mBgIv[0].getWidth() / 2;
                if (x < 0) {
                    x = 0;
                }
                mImagesSv.scrollTo(x,
                         mBgIv[mSelectedBg - 1].getTop());

            }
        });
    }
}
