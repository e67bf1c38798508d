/*
 * Draws the view's drawable clipped to a circle centred in the padded area, with a diameter equal
 * to the shorter side. onDraw gets a Bitmap from getBitmap, which passes a BitmapDrawable's bitmap
 * through and renders any other drawable once into a cached bitmap. It then paints the circle with
 * a shader that scales and centres that bitmap. ImageView's own drawing is never called, so
 * scaleType has no effect.
 */
package com.rallador.rec.sdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture centre-cropped into a circle.
 */
public class CircleImageView extends ImageView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mMatrix = new Matrix();

    /** Drawable last turned into mBitmap, so a non-bitmap drawable is rendered only once. */
    private Drawable mCachedDrawable;
    private Bitmap mBitmap;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = getBitmap(getDrawable());
        if (bitmap == null) {
            return;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width, height) / 2f;
        // A view not yet laid out, or with padding as large as the view, has no room and draws
        // nothing.
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;

        // Scale the picture so its shorter side fills the circle, and centre it.
        float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
        mMatrix.setScale(scale, scale);
        // Example: a 200x100 bitmap in a circle of radius 50 gets scale max(0.5, 1) = 1, so it is
        // shifted by (cx - 100, cy - 50) and its 100px height spans the diameter.
        mMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        // A new shader each frame picks up a changed bitmap; CLAMP only matters outside the scaled
        // bitmap, which the circle never reaches.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(mMatrix);
        mPaint.setShader(shader);
        canvas.drawCircle(cx, cy, radius, mPaint);
    }

    private Bitmap getBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Other drawables are drawn into an ARGB_8888 bitmap at their intrinsic size, or at the
        // view's size when they report none; the cache is reused while the same drawable instance
        // stays set.
        if (drawable != mCachedDrawable || mBitmap == null) {
            int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
            int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
            // With no intrinsic size and no layout yet there is nothing to size the bitmap by, so
            // nothing is drawn.
            if (w <= 0 || h <= 0) {
                return null;
            }
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mBitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
            mCachedDrawable = drawable;
        }
        return mBitmap;
    }
}
