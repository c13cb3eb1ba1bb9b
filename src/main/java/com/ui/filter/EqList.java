package com.ui.filter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The response curve of one channel over 20 Hz to 20 kHz on a log axis, +-18 dB: the sum of its
 * peaking bands and its high- and low-pass filters that are not bypassed.
 */
public class EqList extends View
{
    private static final float RANGE_DB = 18f;
    private final List<EqCallback> callbacks = new ArrayList<>();
    /** Per band: Fc, gain in dB, Q, bypass. */
    private float[][] bands = new float[0][];
    /** Index 1 high-pass, 2 low-pass: Fc, slope in dB/octave, bypass. */
    private final float[][] hlp = new float[3][];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean inited = false;

    public EqList(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void addCallbackListener(EqCallback callback)
    {
        callbacks.add(callback);
    }

    public void setPeqCount(int count)
    {
        if (bands.length != count) bands = new float[count][];
    }

    public void setEq(int index, byte type, short fc, float gain, float q, byte bypass)
    {
        bands[index] = new float[]{fc, gain, q, bypass};
        invalidate();
    }

    /** which: 1 high-pass, 2 low-pass. */
    public void setHlp(int which, short fc, byte slope, byte bypass)
    {
        hlp[which] = new float[]{fc, slope, bypass};
        invalidate();
    }

    /** The summed response in dB at hz. */
    public float getResponse(float hz)
    {
        double db = 0;
        for (float[] b : bands) {
            if (b == null || b[3] != 0) continue;
            // Peaking filter: |H|^2 = ((1-x^2)^2 + (xA/Q)^2) / ((1-x^2)^2 + (x/(AQ))^2)
            double x = hz / b[0], a = Math.pow(10, b[1] / 40), d = (1 - x * x) * (1 - x * x);
            db += 10 * Math.log10((d + Math.pow(x * a / b[2], 2)) / (d + Math.pow(x / (a * b[2]), 2)));
        }
        for (int k = 1; k <= 2; k++) {
            float[] f = hlp[k];
            if (f == null || f[2] != 0) continue;
            // Butterworth of order slope/6: |H|^2 = 1 / (1 + r^(slope/3))
            double r = k == 1 ? f[0] / hz : hz / f[0];
            db -= 10 * Math.log10(1 + Math.pow(r, f[1] / 3));
        }
        return (float) db;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        if (inited || w == 0) return;
        inited = true;
        for (EqCallback callback : callbacks) callback.onInitiCallback(this);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        int w = getWidth(), h = getHeight();
        paint.setStrokeWidth(1);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, h / 2f, w, h / 2f, paint);
        for (int decade = 100; decade <= 10000; decade *= 10) {
            float x = (float) (w * Math.log10(decade / 20.0) / 3);
            canvas.drawLine(x, 0, x, h, paint);
        }
        path.reset();
        for (int x = 0; x <= w; x++) {
            float y = h / 2f * (1 - getResponse((float) (20 * Math.pow(1000, x / (double) w))) / RANGE_DB);
            if (x == 0) path.moveTo(x, y);
            else path.lineTo(x, y);
        }
        paint.setStrokeWidth(3);
        paint.setColor(Color.rgb(0, 191, 255));
        canvas.drawPath(path, paint);
    }
}
