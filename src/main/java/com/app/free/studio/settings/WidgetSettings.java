/*
 * Lets the user show no widget or one app widget on the lock screen, and keeps the choice in
 * "key_widget_id" and "key_widget_name". Widget ids are allocated and deleted through the
 * AppWidgetHost owned by KeyguardService. That host becomes available only once the service bound
 * in onCreate connects. Choosing row 1 allocates an id and opens the system widget picker (request
 * 0). A widget with a configuration activity is sent there (request 1), and the others go straight
 * to bindWidget. bindWidget deletes the old id, marks row 1 with the widget label and stores both
 * values. Choosing row 0 clears the widget, resets it in the service and returns to
 * LockScreenSettings.
 */
package com.app.free.studio.settings;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.ItemListAdapter;
import com.app.free.studio.customer.ItemListAdapter.ItemKind;
import com.app.free.studio.customer.ItemListAdapter.ListItem;
import com.app.free.studio.customer.ItemListAdapter.PrefToggle;
import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.lockscreen.LockScreenUtils;

import java.util.ArrayList;

public class WidgetSettings extends SettingsActivity implements OnItemClickListener{
	private ListView listView;
	private ItemListAdapter adapter;
	/**
	 * Set from the bound service, and null before it connects and after it disconnects.
	 */
	private AppWidgetHost appWidgetHost = null;
	private KeyguardService keyguardService;
	/**
	 * 0 means no widget is set.
	 */
	private int widgetId;
	private String widgetLabel;
	private int clickedPosition;
	/**
	 * Remembers the id allocated for the running pick, so it can be freed when the picker returns
	 * no data.
	 */
	private int pickedWidgetId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String appName = getString(R.string.app_name);
		setBackText(appName);
		
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.widget));
		
		widgetId = LockScreenUtils.getWidgetId(this);
		widgetLabel = LockScreenUtils.getWidgetName(this);
		
		listView = (ListView) findViewById(R.id.list);
        ArrayList<ListItem> rows = new ArrayList<ListItem>();
        // A widget counts as set when its stored label is not empty.
        boolean hasWidget = !"".equals(widgetLabel);
        
        rows.add(new ListItem(null, ItemKind.MIDDLE, getString(R.string.none),
        		-1, hasWidget ? View.INVISIBLE : View.VISIBLE));
        rows.add(new ListItem(null, ItemKind.MIDDLE, getString(R.string.choose_widget),
        		widgetLabel, hasWidget ? View.VISIBLE : View.INVISIBLE));
        
        // A toggle row backed by "key_hide_widget_click", default true.
        ListItem clickBtn = new ListItem(new PrefToggle("key_hide_widget_click", true), 
        		ItemKind.FIRST, R.string.hide_click_blank, -1);
        // The toggle row starts INVISIBLE and is never changed by this class.
        clickBtn._state = View.INVISIBLE;
        rows.add(clickBtn);
        
        adapter = new ItemListAdapter(rows, this);
        
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        
        try {
        	final Intent serviceIntent = new Intent(this, KeyguardService.class);
			// BIND_AUTO_CREATE starts the service if needed. The connection fills keyguardService
			// and appWidgetHost later, not during onCreate.
			bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 0 is the widget picker's result.
		if (requestCode == 0) {
			if (data != null) {
				// If the extra is missing, the id is 0.
				int appWidgetId = 0;
				if (data.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID))
					appWidgetId = data.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
				
				if (resultCode == RESULT_OK) {
					AppWidgetProviderInfo appWidgetInfo = AppWidgetManager.getInstance(
							getBaseContext()).getAppWidgetInfo(appWidgetId);
					
					// Widgets with a configuration activity are bound after it returns
					if(appWidgetInfo.configure != null){
						Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
						intent.setComponent(appWidgetInfo.configure);
						intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
						try {
							startActivityForResult(intent, 1);
						} catch (ActivityNotFoundException e) {
				        	e.printStackTrace();
					    }
						
					}else{
						// Stores the id before bindWidget, which stores it again after updating
						// the rows.
						LockScreenUtils.putInt(WidgetSettings.this,
								"key_widget_id", appWidgetId);
						bindWidget(appWidgetId);
					}
				} else {
					// A cancelled pick frees the id allocated in onSettingSelected so it does not
					// stay held by the host.
					appWidgetHost.deleteAppWidgetId(appWidgetId);
					finish();
				}
			} else {
				// Without data the result carries no id, so the id remembered at allocation is
				// freed.
				appWidgetHost.deleteAppWidgetId(pickedWidgetId);
				finish();
			}
		} else if (requestCode == 1){
			if (data != null) {
				// Request 1 is the configuration activity's result, with 0 if the id is missing.
				int appWidgetId = data.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
				if (resultCode == RESULT_OK) {
					bindWidget(appWidgetId);
				} else {
					// A failed or cancelled configuration frees the id and keeps the current
					// widget.
					appWidgetHost.deleteAppWidgetId(appWidgetId);
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		try {
			// Releases the binding made in onCreate.
			unbindService(serviceConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		clickedPosition = position;
		TextView textView = (TextView) view.findViewById(R.id.textValue);
		selectSetting(textView.getText().toString());
	}
	
	private void bindWidget(int appWidgetId){
		// Ids with no provider info are ignored, and nothing is changed or stored.
		if(AppWidgetManager.getInstance(getBaseContext()).getAppWidgetInfo(appWidgetId) == null)
			return;
		
		this.widgetLabel = AppWidgetManager.getInstance(getBaseContext()).
			getAppWidgetInfo(appWidgetId).label;
		
		// Example: replacing widget 5 with 8 deletes id 5, so the host keeps only the shown
		// widget's id.
		if(widgetId != 0){
			appWidgetHost.deleteAppWidgetId(widgetId);
		}
		
		widgetId = appWidgetId;
		
		((ListItem) adapter.getItem(0))._state = View.INVISIBLE;
		ListItem widgetRow = (ListItem) adapter.getItem(1);
		widgetRow._state = View.VISIBLE;
		widgetRow.valueText = this.widgetLabel;
		adapter.notifyDataSetChanged();
		
		LockScreenUtils.putString(WidgetSettings.this, "key_widget_name", 
				this.widgetLabel);
		LockScreenUtils.putInt(WidgetSettings.this, "key_widget_id", 
				widgetId);
	}

	@Override
	public final void onSettingSelected(String value) {
		String appName = getString(R.string.app_name);
		if(appName.equals(value)){
			openSettings(LockScreenSettings.class);
		} else{
			try {
				// Row 0 clears the widget in the list, the service, the host and the preferences.
				if(clickedPosition == 0){
					((ListItem) adapter.getItem(clickedPosition))._state = View.VISIBLE;
					ListItem widgetRow = (ListItem) adapter.getItem(1);
					widgetRow._state = View.INVISIBLE;
					widgetRow.valueText = this.widgetLabel = "";
					adapter.notifyDataSetChanged();
					
					// Skipped when the service is not connected yet.
					if(keyguardService != null)
						keyguardService.resetWidget();
					
					if(widgetId != 0){
						appWidgetHost.deleteAppWidgetId(widgetId);
						widgetId = 0;
					}
					
					// Stores 0 as the id, returns to LockScreenSettings, then stores the now empty
					// label.
					LockScreenUtils.putInt(WidgetSettings.this, "key_widget_id", 0);
					LockScreenUtils.openActivity(this, LockScreenSettings.class, true);
					LockScreenUtils.putString(WidgetSettings.this, "key_widget_name", 
							this.widgetLabel);
				} else if(clickedPosition == 1){
					// The new id goes to the picker and is also kept in pickedWidgetId for a
					// result without data.
					int appWidgetId = pickedWidgetId = this.appWidgetHost.allocateAppWidgetId();
					Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
					pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
					startActivityForResult(pickIntent, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// After a disconnect both are null until the service connects again.
			keyguardService = null;
			appWidgetHost = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Only this binder type fills the fields; any other leaves them null.
			if (service instanceof KeyguardService.LocalBinder) {
				keyguardService = ((KeyguardService.LocalBinder) service).getService();
				appWidgetHost = keyguardService.getAppWidgetHost();
			}
		}
	};
}
