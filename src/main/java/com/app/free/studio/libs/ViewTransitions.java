/*
 * Animates views out of or into sight, using classic view animations for scaling, fading and
 * spinning and nineoldandroids property animators for flipping and sliding. Each exit method
 * attaches an end listener that sets the view GONE and then notifies the single callback held by
 * this instance, so one callback serves every transition started from it. fadeIn is the only entry
 * transition and has no listener.
 */
package com.app.free.studio.libs;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public final class ViewTransitions {
	/**
	 * Shared by every transition started from this instance; null means no notification.
	 */
	private AnimationCallback callback;

	final class AnimationEndListener implements Animation.AnimationListener {
		private View view;

		public AnimationEndListener(View view) {
			this.view = view;
		}
		/**
		 * Setting GONE matters because a finished view animation does not keep its last frame, so
		 * the view would otherwise reappear fully drawn.
		 */
		public final void onAnimationEnd(Animation animation) {
			view.setVisibility(View.GONE);
			if (callback != null)
				callback.onFinished();
		}
		public final void onAnimationRepeat(Animation animation) {
		}
		public final void onAnimationStart(Animation animation) {
		}
	}
	
	final class AnimatorEndListener implements Animator.AnimatorListener {
		private View view;

		public AnimatorEndListener(View view) {
			this.view = view;
		}
		public final void onAnimationCancel(Animator animation) {
		}
		/**
		 * Property animators leave the view at its end values, such as alpha 0 or a 90 degree
		 * turn, so a view shown again must have them reset.
		 */
		public final void onAnimationEnd(Animator animation) {
			view.setVisibility(View.GONE);
			if (callback != null)
				callback.onFinished();	
		}
		public final void onAnimationRepeat(Animator animation) {
		}
		public final void onAnimationStart(Animator animation) {
		}
	}
	
	private static void applyInterpolator(Animation a, int interpolator, long duration, long offset) {
		// Codes 0 to 7 pick an interpolator; any other code, such as -1, leaves the animation's
		// current interpolator in place.
		switch (interpolator) {
		case 0:
			a.setInterpolator(new LinearInterpolator());
			break;
		case 1:
			a.setInterpolator(new AccelerateInterpolator());
			break;
		case 2:
			a.setInterpolator(new DecelerateInterpolator());
			break;
		case 3:
			a.setInterpolator(new AccelerateDecelerateInterpolator());
			break;
		case 4:
			a.setInterpolator(new BounceInterpolator());
			break;
		case 5:
			a.setInterpolator(new OvershootInterpolator());
			break;
		case 6:
			a.setInterpolator(new AnticipateInterpolator());
			break;
		case 7:
			a.setInterpolator(new AnticipateOvershootInterpolator());
			break;
		default:
			break;
		}
		a.setDuration(duration);
		a.setStartOffset(offset);
	}

	public final void scaleOut(View view, long duration, int direction) {
		// Shrinks toward the left edge, pinned at the bottom when direction is positive and at the
		// top otherwise.
		ScaleAnimation scaler = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, (direction > 0) ? 1.0f : 0.0f);
		AlphaAnimation alpha = new AlphaAnimation(1, 0);
		// Passing false lets each child keep its own interpolator instead of sharing the set's.
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(scaler);
		set.addAnimation(alpha);
		// Both parts run together for 500 ms.
		scaler.setDuration(500);
		alpha.setDuration(500);
		set.setAnimationListener(new AnimationEndListener(view));
		view.startAnimation(set);
	}
	public final void flipOut(View view, long duration, int direction) {
		// A direction of 0 turns the view to 90 degrees around Y; any other value turns it to -90.
		ObjectAnimator animFlip = ObjectAnimator.ofFloat(view, "rotationY", 0, (direction==0)?90:-90);
		ObjectAnimator animFade = ObjectAnimator.ofFloat(view, "alpha",1, 0);
        animFlip.setDuration(500);
        animFade.setDuration(500);
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new LinearInterpolator());
        set.playTogether(animFade, animFlip );
        set.addListener(new AnimatorEndListener(view));
        set.start();
	}
	public final void slideOut(View view, long duration, int direction) {
		// Slides left by the view's width when direction is zero or negative, otherwise right; a
		// view not yet laid out has width 0 and would only fade.
		ObjectAnimator animSlide = ObjectAnimator.ofFloat(view, "translationX", 0,(direction<=0)?-view.getWidth():view.getWidth());
		ObjectAnimator animFade = ObjectAnimator.ofFloat(view, "alpha",1, 0);
		animSlide.setDuration(500);
		animFade.setDuration(500);
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new LinearInterpolator());
        set.playTogether(animFade, animSlide);
        set.addListener(new AnimatorEndListener(view));
        set.start();
	}
	public final void collapseVertically(View view) {
		// Scales the height to zero around the parent's center point.
		ScaleAnimation a = new ScaleAnimation(1, 1, 1, 0.0f, Animation.RELATIVE_TO_PARENT, 0.5f,Animation.RELATIVE_TO_PARENT, 0.5f);
		a.setDuration(500);
		AlphaAnimation alpha = new AlphaAnimation(1, 0);
		// The fade outlasts the 500 ms collapse by 100 ms, and the set's end listener fires after
		// the longer child.
		alpha.setDuration(600);
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(a);
		set.addAnimation(alpha);
		set.setAnimationListener(new AnimationEndListener(view));
		view.startAnimation(set);
	}
	public final void fadeIn(View view,long delay,long duration) {
		AlphaAnimation a = new AlphaAnimation(0, 1);
		applyInterpolator(a, -1, 500, 0);
		// Made visible first, since the exit transitions leave views GONE.
		view.setVisibility(View.VISIBLE);
		view.startAnimation(a);
	}
	public final void fadeOut(View view,long delay,long duration) {
		Animation a = new AlphaAnimation(1, 0);
		applyInterpolator(a, 0, 500, 0);
		a.setAnimationListener(new AnimationEndListener(view));
		view.startAnimation(a);
	}
	public final void expandFade(View view,long delay,long duration) {
		ScaleAnimation a = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
				Animation.RELATIVE_TO_PARENT, 0.5f,
				Animation.RELATIVE_TO_PARENT, 0.5f);
		AlphaAnimation alpha = new AlphaAnimation(1, 0);
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(a);
		set.addAnimation(alpha);
		// Setting the duration on the set gives both children 500 ms; code -1 keeps the default
		// interpolator.
		applyInterpolator(set,-1,500,0);
		set.setAnimationListener(new AnimationEndListener(view));
		view.startAnimation(set);
	}
	public final void spinOut(View view) {
		ScaleAnimation a = new ScaleAnimation(1f, 0.1f, 1f, 0.1f, 
				Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		a.setDuration(600);
		// Rotates from 360 down to 0, so the spin runs counter-clockwise; it starts 50 ms late so
		// it ends with the 600 ms scale and fade.
		RotateAnimation rotate = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(550);
		rotate.setStartOffset(50);
		AlphaAnimation alpha = new AlphaAnimation(1, 0);
		alpha.setDuration(600);
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(a);
		set.addAnimation(rotate);
		set.addAnimation(alpha);
		set.setAnimationListener(new AnimationEndListener(view));
		view.startAnimation(set);
	}

	public final void setCallback(AnimationCallback c) {
		callback = c;
	}

	public interface AnimationCallback {
		public void onFinished();
	}
}
