/*
 * Checks how the stored slide style shapes SlideText, and that TextAnimator's fade can be stopped
 * part way. The helper stores a style, then builds, starts, lays out and draws a fresh view once,
 * and sums up the result as its text plus a mark for a shader.
 */
package com.app.free.studio.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;

import com.app.free.studio.lockscreen.LockScreenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SlideTextTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private String started(int style) {
        // The style is stored before the view is built, and the helper checks it only through the
        // view's text and paint.
        LockScreenUtils.putInt(ctx, "key_slide_stye", style);
        SlideText text = new SlideText(ctx);
        text.setText("slide");
        text.start();
        text.layout(0, 0, 200, 40);
        text.draw(new Canvas());
        // "*" marks the shine (a shader over the text)
        return text.getText() + (text.getPaint().getShader() != null ? "*" : "");
    }

    @Test
    public void slideStyleGivesShineAndArrow() {
        // The four cases show the styles: 0 is plain, 1 adds the shine, 2 adds the "> " arrow
        // prefix, and 3 adds both.
        assertEquals("slide", started(0));
        assertEquals("slide*", started(1));
        assertEquals("> slide", started(2));
        assertEquals("> slide*", started(3));
    }

    @Test
    public void animatorFadesOutAndReleaseStopsIt() {
        SlideText text = new SlideText(ctx);
        TextAnimator animator = new TextAnimator();
        animator.animateOut(text);
        // One second of looper time lets the fade-out finish at alpha 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, text.getAlpha(), 0.001f);
        animator.animateIn(text);
        // Released right after animateIn, so another second leaves alpha below 1: the fade-in was
        // stopped.
        animator.release();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text.getAlpha() < 1f);
    }
}
