/*
 * Builds the list of apps off the main thread, then switches to the UI thread to give
 * NotificationCenter a new adapter tied to its list view and hide the loading indicator.
 */
package com.app.free.studio.settings;

import android.view.View;

import com.app.free.studio.customer.AppListAdapter;
import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.LockScreenUtils;

import java.util.List;

final class LoadItemsThread extends Thread {
    final NotificationCenter center;

    LoadItemsThread(NotificationCenter center) {
        super();
        this.center = center;
    }

    @Override
    public final void run() {
        final List items = LockScreenUtils.getAppList(center);
        // The adapter and views are only touched inside runOnUiThread, because Android views must
        // be changed on the UI thread.
        center.runOnUiThread(new Runnable() {

            @Override
            public final void run() {
                center.adapter = new AppListAdapter(items, center);
                center.adapter.attachListView(center.listView);
                center.listView.setAdapter(center.adapter);
                center.findViewById(R.id.loading).setVisibility(View.GONE);
            }
        });

    }
}
