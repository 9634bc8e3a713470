package com.app.free.studio.customer;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * The lock's pager for lock styles 0 and 1. setPagingEnabled(false) ends the drag under way, so
 * the pager settles on its current page; the next touch down turns paging on again.
 */
public class CustomerViewPager extends ViewPager {
	private boolean pagingEnabled = true;

	public CustomerViewPager(Context context) {
		super(context);
	}

	public void setPagingEnabled(boolean enabled) {
		// The cancel is sent only when paging goes from on to off; further false calls send
		// nothing.
		if (pagingEnabled && !enabled) {
			pagingEnabled = false;
			// A cancel ends the drag; ViewPager then scrolls back to its current item.
			long now = SystemClock.uptimeMillis();
			MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
			// Sent to super because this class's onTouchEvent would drop it now that pagingEnabled
			// is false.
			super.onTouchEvent(cancel);
			// An obtained MotionEvent goes back to the pool once it has been dispatched.
			cancel.recycle();
		}
		pagingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every new gesture turns paging back on, so a disable lasts only for the rest of the
		// current gesture.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			pagingEnabled = true;
		}
		return pagingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			pagingEnabled = true;
		}
		return pagingEnabled && super.onTouchEvent(ev);
	}
}
