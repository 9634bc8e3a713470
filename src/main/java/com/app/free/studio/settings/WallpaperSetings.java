/*
 * Lets the user take the wallpaper from three sources: a built-in set, a gallery image, or a
 * gallery image cropped to screen size. A fourth "more" row appears when "key_show_more" is set.
 * Which row is marked comes only from two preference strings, "key_gallery_wallpaper" and
 * "key_gallery_wallpaper_crop", through updateItemStates. That method runs after each result and
 * on every preference change. The crop flow uses three steps: row 2 makes a file name and opens
 * the image picker (request 3). Its result starts a crop that writes to that file (request 2), and
 * the crop result stores the path. cameraOutputPath is kept in the saved state so this chain
 * survives the activity being recreated.
 */
package com.app.free.studio.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.ItemListAdapter;
import com.app.free.studio.customer.ItemListAdapter.ItemKind;
import com.app.free.studio.customer.ItemListAdapter.ListItem;
import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.lockscreen.WallpaperHelper;

import java.io.File;
import java.util.ArrayList;

public class WallpaperSetings extends SettingsActivity implements
		OnSharedPreferenceChangeListener, OnItemClickListener{
	private ListView listView;
	private ItemListAdapter adapter;
	private int clickedPosition;
	/**
	 * Holds a file name from newWallpaperFileName. getWallpaperPath turns it into the full path
	 * the crop writes to.
	 */
	private String cameraOutputPath;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		String appName = getString(R.string.app_name);
		setBackText(appName);
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null)
			cameraOutputPath = savedInstanceState.getString("cameraOutputPath");
		
		setTitleText(getString(R.string.replace_wallpaper));
		
		double topRatio = 0.18;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) findViewById(R.id.top_bar).getLayoutParams();
		// The top bar is 18% of the screen width tall. For example, a 1080 px width gives 194 px
		// (194.4 cut down).
		lp.height = (int) (LockScreenUtils.getScreenWidth(this) * topRatio);
		
		listView = (ListView) findViewById(R.id.list);
		
		ArrayList<ListItem> rows = new ArrayList<ListItem>();
		// Row order is fixed: positions 0 to 3 are what onSettingSelected switches on and what
		// updateItemStates marks.
		rows.add(new ListItem(null, ItemKind.MIDDLE, R.string.use_iphone_wallpaper, -1));
		rows.add(new ListItem(null, ItemKind.MIDDLE, R.string.gallery, -1));
		rows.add(new ListItem(null, ItemKind.LAST, R.string.gallery_crop, -1));
		
		if(LockScreenUtils.getBoolean(this, "key_show_more", false)){
			// This row is position 3 and exists only when "key_show_more" is true.
			// updateItemStates never changes its state.
			rows.add(new ListItem(null, ItemKind.LAST, getString(R.string.more), -1, View.INVISIBLE));
		}
		
		// Registered before the adapter is built. A change to "key_set_wallpaper" clears both
		// gallery paths, and every change refreshes the rows.
		LockScreenUtils.getPreferences(WallpaperSetings.this).
			registerOnSharedPreferenceChangeListener(WallpaperSetings.this);
		
		adapter = new ItemListAdapter(rows, this);
		
		listView.setAdapter(adapter);
        listView.setOnItemClickListener(WallpaperSetings.this);
        
        // Sets the first marks from the stored paths.
        updateItemStates();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the crop file name for the crop result if the activity is recreated.
		outState.putString("cameraOutputPath", cameraOutputPath);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		try {
			LockScreenUtils.getPreferences(WallpaperSetings.this).
			unregisterOnSharedPreferenceChangeListener(WallpaperSetings.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == RESULT_OK && data != null){
			switch (requestCode) {
			case 1:
				try {
					// Turns the picked content URI into a file path. If it is null, nothing is
					// stored.
					String galleryPath = android.support.v4.app.AppUtils.getImagePath(this, data.getData());
					if(galleryPath != null){
						LockScreenUtils.putString(this, "key_gallery_wallpaper", galleryPath);
						// Clearing the crop path lets the gallery row win in updateItemStates.
						LockScreenUtils.putString(this, "key_gallery_wallpaper_crop", "");
						updateItemStates();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			case 2:
				try {
						// Builds the path again from the same name the crop intent was given, so
						// it points at the cropped file.
						String cropPath = LockScreenUtils.getWallpaperPath(this, cameraOutputPath);
						LockScreenUtils.putString(this, "key_gallery_wallpaper_crop", cropPath);
						LockScreenUtils.putString(this, "key_gallery_wallpaper", "");
						updateItemStates();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:
				String galleryPath = android.support.v4.app.AppUtils.getImagePath(this, data.getData());
				
				if(galleryPath != null){
					// The name set in onSettingSelected is kept across a recreate; without one, a new
					// one is made here.
					if(cameraOutputPath == null){
						cameraOutputPath = LockScreenUtils.newWallpaperFileName();
					}
					
					// The crop writes to this file URI.
					String cropPath = LockScreenUtils.getWallpaperPath(this, cameraOutputPath);
					Uri outputUri = Uri.fromFile(new File(cropPath));
					
					// Crop the picked image to the screen size
					Intent intent = new Intent("com.android.camera.action.CROP");
					// The crop reads the picked image as a file URI built from its resolved path.
					intent.setDataAndType(Uri.fromFile(new File(galleryPath)), "image/*");
					// The output size asked for is the full screen width and height.
					LockScreenUtils.setCropExtras(intent, outputUri, LockScreenUtils.getScreenWidth(this),
							LockScreenUtils.getScreenHeight(this));
					
					// Request 2 brings the crop result back to case 2 above.
					startActivityForResult(intent, 2);
				}
				
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		clickedPosition = position;
        
		TextView textView = (TextView) view.findViewById(R.id.textValue);
		// Row text equal to the app name leads back to LockScreenSettings; any other text uses
		// clickedPosition.
		selectSetting(textView.getText().toString());
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// A new built-in wallpaper clears both paths, so the built-in row becomes marked.
		if(key.equals("key_set_wallpaper")){
			LockScreenUtils.putString(this, "key_gallery_wallpaper", "");
			LockScreenUtils.putString(this, "key_gallery_wallpaper_crop", "");
		}
		updateItemStates();
	}

	/**
	 * At most one of rows 0 to 2 is marked (VISIBLE). A crop path wins over a gallery path, and
	 * with neither set the built-in row is marked.
	 */
	private void updateItemStates(){
		// Both paths default to "", which counts as unset.
		String galleryPath = LockScreenUtils.getString(this,
				"key_gallery_wallpaper", "");
		
		String cropPath = LockScreenUtils.getString(this, 
				"key_gallery_wallpaper_crop", "");
		
		ListItem iphoneItem = (ListItem) adapter.getItem(0);
		
		// Example: with both paths set, row 2 (crop) is marked. With only the gallery path set,
		// row 1 is marked.
		if(!"".equals(cropPath)){
			iphoneItem._state = View.INVISIBLE;
			((ListItem) adapter.getItem(1))._state = View.INVISIBLE;
			((ListItem) adapter.getItem(2))._state = View.VISIBLE;
		}else if(!"".equals(galleryPath)){
			iphoneItem._state = View.INVISIBLE;
			((ListItem) adapter.getItem(1))._state = View.VISIBLE;
			((ListItem) adapter.getItem(2))._state = View.INVISIBLE;
		}else{
			iphoneItem._state = View.VISIBLE;
			((ListItem) adapter.getItem(1))._state = View.INVISIBLE;
			((ListItem) adapter.getItem(2))._state = View.INVISIBLE;
		}
		
		// Needed so the list redraws the changed states.
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void onSettingSelected(String value) {
		String appName = getString(R.string.app_name);
		if(appName.equals(value)){
			openSettings(LockScreenSettings.class);
		} else{
			switch (clickedPosition) {
			case 0:
				// Row 0 opens IosWallpaper, and choosing a picture there is reported back through
				// "key_set_wallpaper".
				LockScreenUtils.openActivity(this, IosWallpaper.class, false);
				break;
			case 1:
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				// Request 1 is handled by case 1, which stores the plain gallery path.
				startActivityForResult(intent, 1);
				break;
			case 2:
				try {
					// The name is made before picking so case 3 and the crop result use the same
					// file.
					cameraOutputPath = LockScreenUtils.newWallpaperFileName();
					Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
					galleryIntent.setType("image/*");
					startActivityForResult(galleryIntent, 3);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:
				// Only reachable when the "more" row was added.
				WallpaperHelper.showMoreWallpapers(this);
				break;
			default:
				break;
			}
		}
	}
}
