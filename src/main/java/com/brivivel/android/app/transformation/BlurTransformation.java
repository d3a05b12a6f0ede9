/*
 * Blurs a Picasso image by shrinking it to a quarter on each side, then running a horizontal and a
 * vertical box pass over its pixel array. The small blurred bitmap is what Picasso gets back, and
 * the source is recycled, as the Transformation contract requires when a new bitmap is returned.
 */
package com.brivivel.android.app.transformation;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/** A box blur over a quarter-size copy of the image (a background: the detail is not missed). */
public class BlurTransformation implements Transformation {

    private static final int SCALE = 4;
    private static final int RADIUS = 4;

    @Override
    public Bitmap transform(Bitmap source) {
        // Integer division with a floor of 1: a 2x3 source gives a 1x1 copy instead of a zero
        // size, which createScaledBitmap would reject.
        int w = Math.max(1, source.getWidth() / SCALE);
        int h = Math.max(1, source.getHeight() / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        // Pixels are copied out before either bitmap is recycled; createScaledBitmap can hand back
        // the source itself, hence the identity check so it is not recycled twice.
        if (small != source) {
            small.recycle();
        }
        source.recycle();
        pixels = blur(blur(pixels, w, h, 1, 0), w, h, 0, 1);
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /** Averages each pixel with its RADIUS neighbours on each side along (dx, dy). */
    private static int[] blur(int[] in, int w, int h, int dx, int dy) {
        int[] out = new int[in.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int d = -RADIUS; d <= RADIUS; d++) {
                    int xx = x + d * dx, yy = y + d * dy;
                    if (xx >= 0 && yy >= 0 && xx < w && yy < h) {
                        int c = in[yy * w + xx];
                        a += c >>> 24;
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                        n++;
                    }
                }
                // n is never zero because d = 0 always hits the pixel itself; with RADIUS 4 an
                // interior pixel averages 9 values, an edge pixel as few as 5.
                out[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
            }
        }
        return out;
    }

    @Override
    public String key() {
        return "blur";
    }
}
