/*
 * Builds a vertical pair of white text lines, a large time over a smaller date, and keeps them
 * current. Fonts and which lines show are read once in the constructor. The 12/24-hour choice is
 * read again on every update, so a change to it shows at the next tick. A receiver, registered
 * while the view is attached, calls update on each minute tick and on clock or time-zone changes.
 */
package com.app.free.studio.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.free.studio.libs.TypefaceHelper;
import com.app.free.studio.lockscreen.LockScreenUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The lock's clock (12 or 24 hours by key_24_time_format) above the date. key_clock_display and
 * key_date_display hide either line; fonts from key_clock_font and key_date_font.
 */
public class DigitalClockView extends LinearLayout {

    private final TextView time, date;

    /**
     * Runs update for every broadcast it gets, which only arrive between onAttachedToWindow and
     * onDetachedFromWindow.
     */
    private final BroadcastReceiver ticker = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update();
        }
    };

    public DigitalClockView(Context context) {
        this(context, null);
    }

    public DigitalClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        time = new TextView(context);
        date = new TextView(context);
        time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 64);
        date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        time.setTextColor(Color.WHITE);
        date.setTextColor(Color.WHITE);
        time.setGravity(Gravity.CENTER);
        date.setGravity(Gravity.CENTER);
        addView(time, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(date, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TypefaceHelper.applyTypeface(context, "key_clock_font", time, true);
        TypefaceHelper.applyTypeface(context, "key_date_font", date, true);
        time.setVisibility(LockScreenUtils.getBoolean(context, "key_clock_display", true) ? VISIBLE : GONE);
        date.setVisibility(LockScreenUtils.getBoolean(context, "key_date_display", true) ? VISIBLE : GONE);
        // Fills both lines at once so the view has text before it is attached and before any tick
        // arrives.
        update();
    }

    private void update() {
        Date now = new Date();
        boolean hours24 = LockScreenUtils.getBoolean(getContext(), "key_24_time_format", true);
        // The 12-hour pattern has no AM/PM marker, so 13:05 shows as 1:05 here, against 13:05 with
        // the 24-hour key on.
        time.setText(new SimpleDateFormat(hours24 ? "HH:mm" : "h:mm", Locale.getDefault()).format(now));
        // Shows the full weekday name, the full month name and the day of month, in the device
        // locale.
        date.setText(new SimpleDateFormat("EEEE, MMMM d", Locale.getDefault()).format(now));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        getContext().registerReceiver(ticker, filter);
        // Refreshes straight away because ticks sent while detached were missed, and the next one
        // may be up to a minute off.
        update();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Must pair with the registration in onAttachedToWindow, because unregistering a receiver
        // that is not registered throws.
        getContext().unregisterReceiver(ticker);
        super.onDetachedFromWindow();
    }
}
