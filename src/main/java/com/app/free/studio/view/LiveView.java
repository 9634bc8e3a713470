/*
 * Animates small shapes over the whole view with a self-repeating draw loop. Each onDraw moves
 * every enabled shape by the time since the last frame and schedules the next frame while running
 * is true. onSizeChanged scatters the shapes with random positions, speeds and phases, and nothing
 * draws until that has happened with a non-zero size. setRunning reads both toggles again on each
 * call.
 */
package com.app.free.studio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.app.free.studio.lockscreen.LockScreenUtils;

import java.util.Random;

/**
 * The lock's live layer: glowing fireflies (key_enable_animation) and fluttering butterflies
 * (key_enable_butter) drift over the wallpaper while the screen is on.
 */
public class LiveView extends View {

    /**
     * Rows 0 to 13 of shapes are fireflies and rows 14 to 16 are butterflies; onDraw tells them
     * apart only by index.
     */
    private static final int FIREFLIES = 14, BUTTERFLIES = 3;
    private static final int[] WING_COLORS = {0xffffb74d, 0xff81d4fa, 0xfff48fb1};

    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF wing = new RectF();
    /** x, y, dx, dy (px per second) and phase of each shape; fireflies first. */
    private final float[][] shapes = new float[FIREFLIES + BUTTERFLIES][5];
    private boolean running, fireflies, butterflies, placed;
    private long lastFrame;

    public LiveView(Context context) {
        this(context, null);
    }

    public LiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts the animation when the screen comes on (only if one of the toggles is on), stops it when it goes off. */
    public void setRunning(boolean run) {
        fireflies = LockScreenUtils.getBoolean(getContext(), "key_enable_animation", true);
        butterflies = LockScreenUtils.getBoolean(getContext(), "key_enable_butter", false);
        running = run && (fireflies || butterflies);
        // Resets the frame clock so the first frame after a restart does not count the time spent
        // stopped.
        lastFrame = SystemClock.uptimeMillis();
        invalidate();
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float d = getResources().getDisplayMetrics().density;
        for (float[] s : shapes) {
            s[0] = random.nextFloat() * w;
            s[1] = random.nextFloat() * h;
            // Speeds fall between -30 and +30 dp per second on each axis, and the phase starts
            // between 0 and about 2π.
            s[2] = (random.nextFloat() - 0.5f) * 60 * d;
            s[3] = (random.nextFloat() - 0.5f) * 60 * d;
            s[4] = random.nextFloat() * 6.28f;
        }
        placed = w > 0 && h > 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Returning without posting another frame is what ends the loop once setRunning(false)
        // invalidates.
        if (!running || !placed) return;
        long now = SystemClock.uptimeMillis();
        // Caps one step at 100 ms, so after a 250 ms stall shapes move as if 0.1 s had passed
        // instead of jumping.
        float dt = Math.min(now - lastFrame, 100) / 1000f;
        lastFrame = now;
        float d = getResources().getDisplayMetrics().density;
        for (int i = 0; i < shapes.length; i++) {
            boolean fly = i < FIREFLIES;
            // A disabled kind is skipped entirely, so its shapes stay where they were until it is
            // enabled again.
            if (fly ? !fireflies : !butterflies) continue;
            float[] s = shapes[i];
            s[0] += s[2] * dt;
            s[1] += s[3] * dt;
            s[4] += dt * (fly ? 2f : 12f);
            // Flipping the speed once a shape is past an edge sends it back into the view.
            if (s[0] < 0 || s[0] > getWidth()) s[2] = -s[2];
            if (s[1] < 0 || s[1] > getHeight()) s[3] = -s[3];
            if (fly) {
                // a pulsing glow around a bright core
                int glow = (int) (60 + 50 * Math.sin(s[4]));
                paint.setColor((glow << 24) | 0xd4ff6a);
                canvas.drawCircle(s[0], s[1], 6 * d, paint);
                paint.setColor(0xfff6ffb0);
                canvas.drawCircle(s[0], s[1], 2 * d, paint);
            } else {
                // two wings that open and close around a thin body
                float span = 10 * d * (0.3f + 0.7f * Math.abs((float) Math.sin(s[4])));
                // Butterflies 14, 15 and 16 take entries 2, 0 and 1 of WING_COLORS.
                paint.setColor(WING_COLORS[i % WING_COLORS.length]);
                wing.set(s[0] - span, s[1] - 7 * d, s[0], s[1] + 5 * d);
                canvas.drawOval(wing, paint);
                wing.set(s[0], s[1] - 7 * d, s[0] + span, s[1] + 5 * d);
                canvas.drawOval(wing, paint);
                paint.setColor(0xff3e2723);
                wing.set(s[0] - d, s[1] - 6 * d, s[0] + d, s[1] + 6 * d);
                canvas.drawOval(wing, paint);
            }
        }
        postInvalidateOnAnimation();
    }
}
