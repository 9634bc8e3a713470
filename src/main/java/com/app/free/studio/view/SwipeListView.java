/*
 * Checks each gesture before ListView sees it. Once the finger has moved far enough sideways from
 * a row, ListView gets a cancel, the listener gets the row's position and the rest of the gesture
 * is swallowed. All other touches reach ListView unchanged.
 */
package com.app.free.studio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose rows can be swiped sideways: a horizontal move past the threshold, more
 * horizontal than vertical, selects the row under the finger. Taps still reach the
 * OnItemClickListener.
 */
public class SwipeListView extends ListView {

    public interface OnItemSelectListener {
        void onSelect(int position);
    }

    private OnItemSelectListener selectListener;
    private final int threshold;
    private float downX, downY;
    private int downPosition = INVALID_POSITION;
    private boolean swiped;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Four times the system touch slop, so with a slop of 8 px a sideways move must pass 32
        // px.
        threshold = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    public void setOnSelectListener(OnItemSelectListener listener) {
        selectListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiped = false;
                // The row is fixed at touch-down, so the row reported is the one first touched
                // even if the finger drifts onto another.
                downPosition = pointToPosition((int) downX, (int) downY);
                // a row keeps sideways moves from the pager around the list
                if (downPosition != INVALID_POSITION && getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (swiped) return true;
                float dx = Math.abs(ev.getX() - downX), dy = Math.abs(ev.getY() - downY);
                // With a 32 px threshold, dx 40 and dy 10 counts as a swipe, while dx 40 and dy 50
                // scrolls the list as usual.
                if (downPosition != INVALID_POSITION && dx > threshold && dx > dy) {
                    swiped = true;
                    // A copy turned into a cancel makes ListView end its press so the lift does
                    // not also click the row; the copy is recycled after use.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    if (selectListener != null) selectListener.onSelect(downPosition);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The lift after a swipe is kept from ListView, and swiped is cleared for the next
                // gesture.
                if (swiped) {
                    swiped = false;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
