package com.app.free.studio.ui;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Fades the slide text in when the screen comes on and out when it goes off.
 */
public class TextAnimator {

    private static final long DURATION = 500;

    private ObjectAnimator animator;

    public void animateIn(View view) {
        fade(view, 1f);
    }

    public void animateOut(View view) {
        fade(view, 0f);
    }

    /** Stops the running fade. */
    public void release() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void fade(View view, float alpha) {
        // Cancels the previous fade so two animators never drive alpha at once.
        release();
        // Animates from the view's current alpha, so a fade cut short continues smoothly.
        animator = ObjectAnimator.ofFloat(view, "alpha", alpha);
        animator.setDuration(DURATION);
        animator.start();
    }
}
