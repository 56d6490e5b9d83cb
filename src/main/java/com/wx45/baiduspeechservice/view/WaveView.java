/*
 * Draws a sine stroke across the view and schedules its own next frame from onDraw with a shifted
 * phase, so the wave keeps moving without any outside timer.
 */
package com.wx45.baiduspeechservice.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 识别对话框里表示正在倾听的波纹，不停地向右移动
 */
public class WaveView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float phase = 0;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.rgb(0x33, 0x99, 0xff));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        float mid = getHeight() / 2f;
        path.reset();
        path.moveTo(0, mid);
        for (int x = 0; x <= w; x += 4) {
            // x·4π/w runs from 0 to 4π, which is two full waves across the width, with an
            // amplitude of 60% of half the height. Math.max(1, w) keeps a zero width from dividing
            // by zero.
            path.lineTo(x, mid + (float) (mid * 0.6 * Math.sin(x * 4 * Math.PI / Math.max(1, w) + phase)));
        }
        canvas.drawPath(path, paint);
        phase += 0.3f;
        // Each frame advances the phase by 0.3 rad and asks for a redraw 50 ms later.
        postInvalidateDelayed(50);
    }
}
