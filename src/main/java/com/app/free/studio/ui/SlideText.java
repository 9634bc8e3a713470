/*
 * Draws the unlock hint text; start() reads the slide style, may prefix an arrow and resets the
 * sweep clock, and onDraw then shifts a gradient shader across the text, requesting a new frame
 * each time while the highlight is on.
 */
package com.app.free.studio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import com.app.free.studio.lockscreen.LockScreenUtils;

/**
 * The "slide to unlock" text. Its look comes from key_slide_stye (R.array.slide_style): 0 plain,
 * 1 a light sweeping over the text, 2 an arrow before the text, 3 both.
 */
public class SlideText extends TextView {

    private static final long SWEEP_MS = 2500;

    private boolean shine;
    private LinearGradient gradient;
    private int gradientColor, gradientWidth;
    private final Matrix matrix = new Matrix();
    private long startTime;

    public SlideText(Context context) {
        super(context);
    }

    public SlideText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Applies the chosen style to the text set before. */
    public void start() {
        int style = LockScreenUtils.getSlideStyle(getContext());
        shine = style == 1 || style == 3;
        if (style >= 2) {
            // Prepends to the current text, so each further call to start adds another arrow.
            setText("> " + getText());
        }
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shine && getWidth() > 0) {
            int color = getCurrentTextColor();
            // The bright band spans a third of the view's width, and at least one pixel.
            int width = Math.max(getWidth() / 3, 1);
            if (gradient == null || gradientColor != color || gradientWidth != width) {
                gradient = new LinearGradient(0, 0, width, 0, new int[]{color, Color.WHITE, color},
                        new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
                gradientColor = color;
                gradientWidth = width;
            }
            // The phase repeats every 2.5 s; with a view width of 300 the band is 100 wide, and
            // the shift runs from -100 at t=0 to 100 at t=0.5 and near 300 at the end, crossing
            // the whole text.
            float t = ((SystemClock.uptimeMillis() - startTime) % SWEEP_MS) / (float) SWEEP_MS;
            matrix.setTranslate(-width + t * (getWidth() + width), 0);
            gradient.setLocalMatrix(matrix);
            getPaint().setShader(gradient);
            super.onDraw(canvas);
            // Schedules the next frame so the sweep keeps moving.
            postInvalidateOnAnimation();
        } else {
            getPaint().setShader(null);
            super.onDraw(canvas);
        }
    }
}
