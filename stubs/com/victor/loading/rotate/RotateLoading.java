// Stand-in for the RotateLoading library's spinner: an arc that turns once start() is called.
package com.victor.loading.rotate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RotateLoading extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean turning;
    private float angle;

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    /** Starts turning. */
    public void start() {
        // The library has stop(), but this stub keeps turning until the view is detached from its
        // window.
        turning = true;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                angle = (angle + 10) % 360;
                invalidate();
                if (turning) {
                    postDelayed(this, 20);
                }
            }
        }, 20);
    }

    @Override
    protected void onDetachedFromWindow() {
        turning = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, angle, 270, false, paint);
    }
}
