/*
 * Settings screen with three rows: lock screen time, screen time-out, and uninstall. The two value
 * rows show text taken from string arrays, indexed by the stored preference values. onCreate
 * builds the rows, and onResume rereads the stored indexes and refreshes the row that changed. A
 * row tap records the position and passes the row's value text to selectSetting, while
 * onSettingSelected dispatches on a title string. The uninstall row opens a confirmation dialog
 * whose OK button removes this app's device-admin rights and starts the system uninstall. Screen
 * time-out is forced to index 0 whenever the device admin is not active.
 */
package com.app.free.studio.settings;

import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.ItemListAdapter;
import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.DevicePolicy;
import com.app.free.studio.lockscreen.LockScreenUtils;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class MoreSettings extends SettingsActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ItemListAdapter adapter;
    private Dialog uninstallDialog;
    /**
     * Admin receiver for this app; the DevicePolicyManager is checked against it in onCreate,
     * onResume and onClick.
     */
    private ComponentName adminComponent;
    private DevicePolicyManager devicePolicyManager;
    private boolean adminActive;
    private ListView listView;
    /**
     * Indexes last shown in rows 0 and 1; onResume compares them with the stored values to detect
     * changes.
     */
    private int lockScreenIndex, screenTimeOutIndex;
    /**
     * Position of the last tapped row; onSettingSelected uses 0 for the lock screen time screen
     * and anything else for the time-out screen.
     */
    private int selectedIndex;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        setBackText(getString(R.string.app_name));
        super.onCreate(saveInstanceState);
        setTitleText(getString(R.string.more));
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(this, DevicePolicy.class);
        adminActive = devicePolicyManager.isAdminActive(adminComponent);
        screenTimeOutIndex = LockScreenUtils.getScreenTimeOut(this);
        // Without an active admin, a nonzero stored time-out is reset and saved; for example, a
        // stored 3 becomes 0, so the row shows option 0.
        if (!adminActive && screenTimeOutIndex > 0) {
            screenTimeOutIndex = 0;
            LockScreenUtils.putInt(this, "key_screen_time_out", screenTimeOutIndex);
        }
        lockScreenIndex = LockScreenUtils.getLockScreenTime(this);
        // The stored indexes index these arrays directly, so each must lie within its array's
        // bounds.
        String[] lockScreenTimeOptions = getResources().getStringArray(R.array.lock_screen_time);
        String[] screenTimeOutOptions = getResources().getStringArray(R.array.screen_time_out);
        listView = (ListView) findViewById(R.id.list);
        ArrayList<ItemListAdapter.ListItem> items = new ArrayList<ItemListAdapter.ListItem>();
        // Row order matters: onResume reads item 0 as the lock screen row and item 1 as the
        // time-out row.
        items.add(new ItemListAdapter.ListItem(null, ItemListAdapter.ItemKind.VALUE, R.string.lock_screen,
                lockScreenTimeOptions[lockScreenIndex]));
        items.add(new ItemListAdapter.ListItem(null, ItemListAdapter.ItemKind.VALUE, R.string.screen_time_out,
                screenTimeOutOptions[screenTimeOutIndex]));
        // Action row with no value text; tapping it leads to the uninstall dialog.
        items.add(new ItemListAdapter.ListItem(null, ItemListAdapter.ItemKind.ACTION, R.string.uninstall_title, -1));
        adapter = new ItemListAdapter(items, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        int screenTimeOutIndex2 = LockScreenUtils.getScreenTimeOut(this);
        int lockScreenIndex2 = LockScreenUtils.getLockScreenTime(this);
        // Only one branch runs per resume. If both indexes changed, only the time-out row is
        // refreshed now; lockScreenIndex keeps its old value, so it still differs on the next
        // resume.
        if (screenTimeOutIndex != screenTimeOutIndex2 || lockScreenIndex != lockScreenIndex2) {
            if (screenTimeOutIndex != screenTimeOutIndex2) {// screen time out;
                String[] screenTimeOutOptions = getResources().getStringArray(R.array.screen_time_out);
                // Admin status is rechecked here because it can change while another screen is
                // open.
                adminActive = devicePolicyManager.isAdminActive(adminComponent);
                ItemListAdapter.ListItem item = (ItemListAdapter.ListItem) adapter.getItem(1);
                if (adminActive) {
                    item.valueText = screenTimeOutOptions[screenTimeOutIndex2];
                    screenTimeOutIndex = screenTimeOutIndex2;
                } else {
                    item.valueText = screenTimeOutOptions[0];
                    screenTimeOutIndex = 0;
                    LockScreenUtils.putInt(this, "key_screen_time_out", screenTimeOutIndex);
                }
            } else {
                String[] lockScreenTimeOptions = getResources().getStringArray(R.array.lock_screen_time);
                ItemListAdapter.ListItem item = (ItemListAdapter.ListItem) adapter.getItem(0);
                item.valueText = lockScreenTimeOptions[lockScreenIndex2];
                lockScreenIndex = lockScreenIndex2;
            }
            // The items were changed in place, so the list must be told to redraw them.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stored before selectSetting so onSettingSelected can tell which time row was tapped.
        selectedIndex = position;
        selectSetting(((TextView) view.findViewById(R.id.textValue)).getText().toString());
    }

    @Override
    public final void onSettingSelected(String title) {
        // The app name matches the back text set in onCreate, the uninstall title matches the
        // action row, and any other text opens one of the two time screens.
        if (getString(R.string.app_name).equals(title)) {
            openSettings(LockScreenSettings.class);
        } else if (getString(R.string.uninstall_title).equals(title)) {
            showUninstallDialog();
        } else {
            LockScreenUtils.openActivity(this, selectedIndex == 0 ? LockScreenTime.class : ScreenTimeOut.class, false);
        }
    }


    /**
     * Each call builds a new Dialog and replaces uninstallDialog. Any exception is printed and
     * swallowed, leaving no dialog shown.
     */
    private synchronized void showUninstallDialog() {
        try {
            uninstallDialog = new Dialog(this, R.style.IPhoneDialog);
            View v = getLayoutInflater().inflate(R.layout.customer_dialog, null);
            // message only, no input field
            v.findViewById(R.id.edit_text).setVisibility(View.GONE);
            v.findViewById(R.id.message).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.message)).setText(R.string.uninstall_text);
            ((TextView) v.findViewById(R.id.title)).setText(R.string.uninstall_title);
            ((TextView) v.findViewById(R.id.ok)).setText(android.R.string.ok);
            ((TextView) v.findViewById(R.id.cancel)).setText(android.R.string.cancel);
            // Both buttons route to this activity's onClick, which tells them apart by view id.
            v.findViewById(R.id.ok).setOnClickListener(this);
            v.findViewById(R.id.cancel).setOnClickListener(this);
            uninstallDialog.getWindow().setWindowAnimations(R.style.IPhoneAlertDialogWindowAnim);
            // Not cancelable, so only OK or Cancel closes it.
            uninstallDialog.setCancelable(false);
            uninstallDialog.setContentView(v);
            uninstallDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        // The dialog is dismissed for either button; only OK continues past the switch.
        uninstallDialog.dismiss();
        switch (v.getId()) {
            case R.id.ok:
                // Android refuses to uninstall an app whose device admin is still active, so the
                // admin is removed first.
                if (devicePolicyManager.isAdminActive(adminComponent)) {
                    devicePolicyManager.removeActiveAdmin(adminComponent);
                }
                // ACTION_DELETE with a package: URI asks the system to uninstall this package.
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                startActivity(uninstallIntent);
                break;
        }
    }

}
