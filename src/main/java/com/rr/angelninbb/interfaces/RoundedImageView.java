/*
 * Draws the drawable centre-cropped into a circle inside the padding, using a BitmapShader, and
 * optionally strokes a ring around it. The two setters change the ring and call invalidate, so the
 * next onDraw uses the new values. Both paints are reused on every draw; the bitmap paint gets a
 * new shader each time.
 */
package com.rr.angelninbb.interfaces;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * ImageView that draws its drawable cropped to a circle, with a ring of mBorderWidth pixels in
 * mBorderColor around it.
 */
public class RoundedImageView extends AppCompatImageView {

    private int mBorderWidth = 0;
    private int mBorderColor = Color.WHITE;
    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBorderWidth(int borderWidth) {
        mBorderWidth = borderWidth;
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        mBorderColor = borderColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // Only the area inside the padding is used. The circle's diameter is the shorter side of
        // that area.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int size = Math.min(width, height);
        // A missing drawable, or a view squeezed to zero by its padding, draws nothing. This also
        // keeps the scale below from dividing by a zero size.
        if (drawable == null || size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float radius = size / 2f;

        // Scale the picture so that it fills the circle (centre crop)
        Bitmap bitmap = getBitmap(drawable, size);
        // The larger of the two ratios makes the picture cover the whole square. For example, with
        // size 100 and a 200x100 bitmap, scale = max(0.5, 1.0) = 1.0, and the extra 100 px of
        // width falls outside the circle.
        float scale = Math.max(size / (float) bitmap.getWidth(), size / (float) bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // After scaling, the bitmap is shifted so that its centre lands on (cx, cy). In the
        // example, the 200 px wide picture starts 100 px left of cx.
        matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        mBitmapPaint.setShader(shader);
        // The picture stops where the ring starts. With radius 50 and a border of 4, the picture
        // fills up to radius 46.
        canvas.drawCircle(cx, cy, radius - mBorderWidth, mBitmapPaint);

        if (mBorderWidth > 0) {
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setStrokeWidth(mBorderWidth);
            mBorderPaint.setColor(mBorderColor);
            // A stroke is centred on its path, so radius minus half the width puts the ring's
            // outer edge exactly at radius. With width 4 the ring spans radius 46 to 50.
            canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
        }
    }

    private Bitmap getBitmap(Drawable drawable, int size) {
        // A BitmapDrawable's own bitmap is used directly. Any other drawable is rendered into a
        // new bitmap below.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report a value of 0 or less. They are rendered at
        // the circle's size instead.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : size;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : size;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The drawable's bounds are saved and restored around drawing into the temporary canvas,
        // so the bounds the view gave it are left unchanged.
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(bounds);
        return bitmap;
    }
}
