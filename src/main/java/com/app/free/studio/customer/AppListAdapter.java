/*
 * Shows one row per launchable app from a list of ResolveInfo and lets a tap flip a per-app
 * boolean preference, keyed by the app's package name and false until first written. getView fills
 * a new or recycled row with the app's icon, its label and the stored flag. onItemClick writes the
 * opposite flag through LockScreenUtils and calls notifyDataSetChanged, so the list redraws from
 * the preferences. Taps reach onItemClick only after attachListView has registered the adapter on
 * the list.
 */
package com.app.free.studio.customer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.LockScreenUtils;

import java.util.List;

/**
 * NotificationCenter's rows: one per app (ResolveInfo) with its icon, label and whether its
 * notifications reach the lock, stored under the app's package name. Tapping a row flips it.
 */
public class AppListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    /**
     * Kept as given, not copied. The raw List must hold only ResolveInfo, because each element is
     * cast to it when a row is read.
     */
    private final List<ResolveInfo> apps;
    private final Context context;
    private final PackageManager packageManager;
    private final LayoutInflater inflater;

    public AppListAdapter(List apps, Context context) {
        this.apps = apps;
        this.context = context;
        this.packageManager = context.getPackageManager();
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Must be called for taps to toggle anything; setting the adapter on the list does not
     * register the click listener.
     */
    public void attachListView(ListView listView) {
        listView.setOnItemClickListener(this);
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the position and not the app when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still shows another app; every view is set below, so nothing from that
        // app remains.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.app_list_item, parent, false);
        }
        ResolveInfo app = apps.get(position);
        ((ImageView) convertView.findViewById(R.id.app_icon)).setImageDrawable(app.loadIcon(packageManager));
        ((TextView) convertView.findViewById(R.id.app_label)).setText(app.loadLabel(packageManager));
        ((CheckBox) convertView.findViewById(R.id.app_check)).setChecked(isOn(app));
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ResolveInfo app = apps.get(position);
        // Stores the negation of the current value. The checkbox is not touched here; the redraw
        // sets it from the new value.
        LockScreenUtils.putBoolean(context, app.activityInfo.packageName, !isOn(app));
        notifyDataSetChanged();
    }

    /**
     * False when never written, so an app is off until its row is tapped.
     */
    private boolean isOn(ResolveInfo app) {
        return LockScreenUtils.getBoolean(context, app.activityInfo.packageName, false);
    }
}
