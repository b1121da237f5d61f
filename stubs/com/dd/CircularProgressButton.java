// Stand-in for the CircularProgressButton library's button: setProgress(0..100) fills a bar along its bottom.
package com.dd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

public class CircularProgressButton extends Button {
    private final Paint paint = new Paint();
    private int progress;

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#80CBC4"));
    }

    /**
     * The library morphs the button into a circular indicator, but this stub only fills a bottom
     * bar.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = Math.max(getHeight() / 10, 4);
        canvas.drawRect(0, getHeight() - height, getWidth() * progress / 100f, getHeight(), paint);
        super.onDraw(canvas);
    }
}
