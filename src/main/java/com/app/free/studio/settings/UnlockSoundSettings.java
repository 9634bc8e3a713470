/*
 * Shows the unlock sounds from a string array as rows, with one extra last row that opens the
 * system ringtone picker, and marks the chosen row with VISIBLE. onItemClick records the tapped
 * position, and onSettingSelected acts on that stored position. For a listed sound it swaps the
 * marks, stores the row index under "key_unlokc_sound" and plays a preview. Previews come from a
 * one-stream SoundPool that loads its ten sounds 500 ms after onCreate. A ringtone chosen in the
 * picker stores 11 plus the ringtone URI.
 */
package com.app.free.studio.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.ItemListAdapter;
import com.app.free.studio.customer.ItemListAdapter.ItemKind;
import com.app.free.studio.customer.ItemListAdapter.ListItem;
import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.LockScreenUtils;

import java.util.ArrayList;

public class UnlockSoundSettings extends SettingsActivity implements OnItemClickListener{
	private ListView listView;
	private ItemListAdapter adapter;
	private int clickedPosition;
	private int selectedIndex;
	
	SoundPool soundPool;
	/**
	 * Holds the pool ids for ringtoneIds[0..9]. Row n plays soundIds[n - 1], so row 0 has no
	 * preview.
	 */
	private int[] soundIds = new int[10];
	
	public UnlockSoundSettings(){
		// With one stream, starting a new preview stops the one still playing.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String appName = getString(R.string.app_name);
		setBackText(appName);
		
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.title_unlock_sound_setings));
		
		// A stored value equal to the array length marks the last, custom row.
		selectedIndex = LockScreenUtils.getUnlockSound(this);
		
		listView = (ListView) findViewById(R.id.list);
        ArrayList<ListItem> rows = new ArrayList<ListItem>();
        
        String[] soundNames = getResources().getStringArray(R.array.unlock_sound);
        int count = soundNames.length;
        int viewType, state;
        for(int i = 0; i < count; i ++){
        	viewType = ItemKind.MIDDLE;
        	// VISIBLE marks the chosen row and INVISIBLE the others; both the click and result
        	// handlers swap these two values.
        	if(i == selectedIndex)
        		state = View.VISIBLE;
        	else
        		state = View.INVISIBLE;
        	
        	// Row 0 is FIRST, the others MIDDLE, and the appended custom row is LAST.
        	if(i == 0)
        		viewType = ItemKind.FIRST;
        	
        	rows.add(new ListItem(null, viewType, soundNames[i], -1, state));
        }
        
        // Last row picks a custom ringtone
        rows.add(new ListItem(null, ItemKind.LAST, "Ring_11", -1,
        		((selectedIndex == soundNames.length) ? 
						View.VISIBLE : View.INVISIBLE)));
        
        adapter = new ItemListAdapter(rows, this);
        
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        
        // The ids stay zero until this delayed load runs.
        handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				for(int i = 0; i < 10; i ++){
					soundIds[i] = soundPool.load(UnlockSoundSettings.this, 
							LockScreenSettings.ringtoneIds[i], 1);
				}
			}
		}, 500);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A load still waiting would find the sound pool released.
		handler.removeCallbacksAndMessages(null);
		try {
			// After release the field is null, so the pool cannot be used again.
			soundPool.release();
			soundPool = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		clickedPosition = position;
        
		TextView textView = (TextView) view.findViewById(R.id.textValue);
		// The row text goes to selectSetting; if it equals the app name, onSettingSelected goes
		// back to LockScreenSettings.
		selectSetting(textView.getText().toString());
    }

	@Override
	public final void onSettingSelected(String value) {
		String appName = getString(R.string.app_name);
		
		if(appName.equals(value)){
    		openSettings(LockScreenSettings.class);
    	} else if(clickedPosition == adapter.getCount() - 1){
    		// Tapping the last row asks for a notification sound with request code 1, and
    		// onActivityResult handles the answer.
    		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
    		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
    		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.title_unlock_sound_setings));
    		startActivityForResult(intent, 1);
    	} else if(selectedIndex != clickedPosition){
    		((ListItem) adapter.getItem(clickedPosition))._state = View.VISIBLE;
    		((ListItem) adapter.getItem(selectedIndex))._state = View.INVISIBLE;
    		// Example: with row 1 chosen, tapping row 3 makes row 3 VISIBLE and row 1 INVISIBLE,
    		// then stores 3.
    		adapter.notifyDataSetChanged();
    		
    		LockScreenUtils.putInt(UnlockSoundSettings.this,
					"key_unlokc_sound", clickedPosition);
    		selectedIndex = clickedPosition;
    		
    		try {
    			// Row 3 plays soundIds[2]. Row 0 stores its index but plays nothing.
    			if(selectedIndex > 0)
    				soundPool.play(soundIds[selectedIndex - 1], 1, 1, 0, 0, 1);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick, or one with no data or no URI, leaves the choice unchanged.
		if (resultCode == RESULT_OK && data != null) {
			Uri uri = (Uri)data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			if(uri != null){
				((ListItem) adapter.getItem(selectedIndex))._state = View.INVISIBLE;
				
				// The custom row is always the last one, count - 1.
				selectedIndex = adapter.getCount() - 1;
				((ListItem) adapter.getItem(selectedIndex))._state = View.VISIBLE;
				adapter.notifyDataSetChanged();
				
				SharedPreferences.Editor editor = LockScreenUtils.getPreferences(UnlockSoundSettings.this).edit();
				// The custom choice is stored as 11 with its URI in one commit, which writes
				// before returning.
				editor.putInt("key_unlokc_sound", 11);
				editor.putString("key_ring_uri", uri.toString());
				editor.commit();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
