/*
 * Draws the source into a new bitmap of the same size: an optional white rounded rectangle as the
 * border, then the image, filled through a BitmapShader into a rounded rectangle inset by the
 * border width.
 */
package com.brivivel.android.app.transformation;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/** Rounds the image's corners by radius and frames it with a white border of the given width. */
public class RoundedTransformation implements Transformation {

    private final int mRadius;
    private final int mBorder;

    public RoundedTransformation(int radius, int border) {
        mRadius = radius;
        mBorder = border;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF rect = new RectF(0, 0, source.getWidth(), source.getHeight());
        if (mBorder > 0) {
            paint.setColor(Color.WHITE);
            canvas.drawRoundRect(rect, mRadius, mRadius, paint);
            // The shader keeps source pixels at their own coordinates, so with border 3 the white
            // frame covers the outer 3 pixels of the picture on every side.
            rect.inset(mBorder, mBorder);
        }
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The inner corner follows the outer one: radius 10 and border 3 give 7, and it never goes
        // below 0.
        float inner = Math.max(0, mRadius - mBorder);
        canvas.drawRoundRect(rect, inner, inner, paint);
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // Both values are in the key so Picasso caches each radius and border pair separately.
        return "rounded(" + mRadius + "," + mBorder + ")";
    }
}
