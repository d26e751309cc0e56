// Stand-in for lemniscate's BernoullisProgressView (not served by any registry here): draws a part
// of Bernoulli's lemniscate whose length (a fraction of the whole curve) runs between its min and
// max line length while loading.
package com.vlad1m1r.lemniscate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class BernoullisProgressView extends View {
    private static final int POINTS = 200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float lineMinLength = 0.05f;
    private float lineMaxLength = 0.75f;
    private float lineLength = 0.4f;

    public BernoullisProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(Color.WHITE);
    }

    public float getLineLength() {
        return lineLength;
    }

    /** The property that animations drive; held between the min and max line length. */
    public void setLineLength(float lineLength) {
        this.lineLength = Math.max(lineMinLength, Math.min(lineMaxLength, lineLength));
        invalidate();
    }

    public void setLineMaxLength(float lineMaxLength) {
        this.lineMaxLength = lineMaxLength;
        setLineLength(lineLength);
    }

    public void setLineMinLength(float lineMinLength) {
        this.lineMinLength = lineMinLength;
        setLineLength(lineLength);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // x = a cos t / (1 + sin^2 t), y = a sin t cos t / (1 + sin^2 t)
        float a = Math.min(getWidth() / 2f, getHeight() * 1.4f) - paint.getStrokeWidth();
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        int points = Math.max(2, (int) (POINTS * lineLength));
        path.reset();
        for (int i = 0; i < points; i++) {
            double t = 2 * Math.PI * i / POINTS;
            double d = 1 + Math.sin(t) * Math.sin(t);
            float x = cx + (float) (a * Math.cos(t) / d);
            float y = cy + (float) (a * Math.sin(t) * Math.cos(t) / d);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, paint);
    }
}
