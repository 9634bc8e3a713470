/*
 * Lays out three equal-width single-line white text columns for operator name, time and battery
 * level. The operator name is chosen once, in the constructor. One receiver, registered while the
 * view is attached, refreshes the time on every broadcast and the battery text only on battery
 * broadcasts.
 */
package com.app.free.studio.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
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
 * The lock's own status bar: operator name on the left (key_operator_name, else the network
 * operator), the time in the middle and the battery level on the right.
 */
public class StatusBarView extends LinearLayout {

    private final TextView operator, time, battery;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update(intent);
        }
    };

    public StatusBarView(Context context) {
        this(context, null);
    }

    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        operator = addText(context, Gravity.START | Gravity.CENTER_VERTICAL);
        time = addText(context, Gravity.CENTER);
        battery = addText(context, Gravity.END | Gravity.CENTER_VERTICAL);
        String name = LockScreenUtils.getString(context, "key_operator_name", "");
        // An empty saved name falls back to the operator name the phone reports; with no telephony
        // service the name stays empty.
        if (name.length() == 0) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) name = tm.getNetworkOperatorName();
        }
        operator.setText(name);
        TypefaceHelper.applyTypeface(context, "key_operator_font", operator, false);
        TypefaceHelper.applyTypeface(context, "key_battery_font", battery, true);
    }

    private TextView addText(Context context, int gravity) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(gravity);
        tv.setSingleLine(true);
        // Width 0 with weight 1 gives each of the three columns a third of the row, whatever the
        // length of its text.
        addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return tv;
    }

    private void update(Intent batteryIntent) {
        boolean hours24 = LockScreenUtils.getBoolean(getContext(), "key_24_time_format", true);
        // Unlike DigitalClockView, the 12-hour pattern here carries the AM/PM marker.
        time.setText(new SimpleDateFormat(hours24 ? "HH:mm" : "h:mm a", Locale.getDefault()).format(new Date()));
        // Tick and time-change intents only refresh the time and leave the last battery text in
        // place. A null intent, which registerReceiver returns when there is no sticky battery
        // state, is skipped.
        if (batteryIntent != null && Intent.ACTION_BATTERY_CHANGED.equals(batteryIntent.getAction())) {
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Scales the raw level to a percentage, so level 45 on a scale of 50 shows 90%; the
            // max with 1 keeps a zero scale from dividing by zero.
            battery.setText(level * 100 / Math.max(scale, 1) + "%");
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // the battery intent is sticky: the current level comes back at once
        update(getContext().registerReceiver(receiver, filter));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pairs with the registration in onAttachedToWindow, because unregistering a receiver that
        // was never registered throws.
        getContext().unregisterReceiver(receiver);
        super.onDetachedFromWindow();
    }
}
