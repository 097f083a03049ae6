/*
 * Stand-in for android.graphics.Movie under Robolectric, the test host (stubs/, see README): the
 * host decodes no Movie, so this shadow decodes the gif's picture with BitmapFactory, reports its
 * size and the frame delays the file gives, and draws that picture.
 */
package com.valdario.shadows;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.InputStream;

@Implements(Movie.class)
public class ShadowMovie {
    private Bitmap bitmap;
    private int duration;
    private int time;

    @Implementation
    protected static Movie decodeStream(InputStream is) throws IOException {
        byte[] data = is.readAllBytes();
        // BitmapFactory yields a single picture, so only that one is kept for the whole animation.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return null;
        }
        Movie movie = ReflectionHelpers.callConstructor(Movie.class, ClassParameter.from(long.class, 1L));
        ShadowMovie shadow = Shadow.extract(movie);
        shadow.bitmap = bitmap;
        shadow.duration = gifDuration(data);
        return movie;
    }

    /** Sums the delays (in 1/100 s) of the gif's graphic control extensions, in ms. */
    static int gifDuration(byte[] d) {
        if (d.length < 13 || d[0] != 'G') {
            return 0;
        }
        int total = 0;
        int p = 13 + colourTableSize(d[10]);
        while (p < d.length && d[p] != 0x3B) {
            if (d[p] == 0x21) {
                if ((d[p + 1] & 0xFF) == 0xF9) {
                    total += ((d[p + 4] & 0xFF) | (d[p + 5] & 0xFF) << 8) * 10;
                }
                p += 2;
            } else {
                p += 10 + colourTableSize(d[p + 9]) + 1;
            }
            while (p < d.length && d[p] != 0) {
                p += (d[p] & 0xFF) + 1;
            }
            p++;
        }
        return total;
    }

    private static int colourTableSize(byte flags) {
        return (flags & 0x80) != 0 ? 3 << ((flags & 7) + 1) : 0;
    }

    @Implementation
    protected int width() {
        return bitmap.getWidth();
    }

    @Implementation
    protected int height() {
        return bitmap.getHeight();
    }

    @Implementation
    protected int duration() {
        return duration;
    }

    @Implementation
    protected boolean setTime(int relativeMilliseconds) {
        boolean changed = time != relativeMilliseconds;
        time = relativeMilliseconds;
        return changed;
    }

    @Implementation
    protected void draw(Canvas canvas, float x, float y) {
        draw(canvas, x, y, null);
    }

    /**
     * Always draws the one picture decoded at load time, whatever time setTime last gave, so an
     * animated gif never moves; android.graphics.Movie instead draws the frame for that time.
     */
    @Implementation
    protected void draw(Canvas canvas, float x, float y, Paint paint) {
        canvas.drawBitmap(bitmap, x, y, paint);
    }
}
