package com.app.free.studio.settings;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.ItemListAdapter;
import com.app.free.studio.customer.ItemListAdapter.ItemKind;
import com.app.free.studio.customer.ItemListAdapter.ListItem;
import com.app.free.studio.firefly.locker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of entries where the marked row is the stored choice, in the style of
 * UnlockSoundSettings. A tap moves the mark and hands the row's position to onChoice; the back
 * button calls onBack.
 */
public abstract class ChoiceSettings extends SettingsActivity implements OnItemClickListener {
	protected ItemListAdapter adapter;
	/**
	 * onItemClick stores the tapped position here. onSettingSelected then reads it, since that
	 * callback gets only the row's text.
	 */
	private int clickedPosition;
	private int selectedIndex;

	/**
	 * One row per entry, values (if given) as the rows' value texts. Row selected is marked
	 * (VISIBLE) and the others are not (INVISIBLE); with selected -1 no row is marked and a tap moves no
	 * mark.
	 */
	protected void showChoices(String[] entries, String[] values, int selected) {
		ArrayList<ListItem> rows = new ArrayList<ListItem>();
		int count = entries.length;
		for (int i = 0; i < count; i++) {
			// Three entries give FIRST, MIDDLE, LAST. A single entry gets FIRST.
			int kind = i == 0 ? ItemKind.FIRST : (i == count - 1 ? ItemKind.LAST : ItemKind.MIDDLE);
			int state = i == selected ? View.VISIBLE : View.INVISIBLE;
			// When values is given, it needs at least as many entries as entries does.
			if (values == null)
				rows.add(new ListItem(null, kind, entries[i], -1, state));
			else
				rows.add(new ListItem(null, kind, entries[i], values[i], state));
		}
		showChoices(rows, selected);
	}

	protected void showChoices(List<ListItem> rows, int selected) {
		selectedIndex = selected;
		adapter = new ItemListAdapter(rows, this);
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		clickedPosition = position;
		TextView textView = (TextView) view.findViewById(R.id.textValue);
		// The tapped row's value text is handed on. A row whose value text equals backText is
		// therefore taken as the back button.
		selectSetting(textView.getText().toString());
	}

	@Override
	public final void onSettingSelected(String title) {
		if (title.equals(backText)) {
			onBack();
			return;
		}
		// With no mark (-1), or a tap on the marked row, nothing moves, but onChoice still runs.
		if (selectedIndex >= 0 && clickedPosition != selectedIndex) {
			((ListItem) adapter.getItem(selectedIndex))._state = View.INVISIBLE;
			((ListItem) adapter.getItem(clickedPosition))._state = View.VISIBLE;
			selectedIndex = clickedPosition;
			adapter.notifyDataSetChanged();
		}
		onChoice(clickedPosition);
	}

	/** The row at this position was tapped (in a marked list the mark has already moved to it). */
	protected abstract void onChoice(int position);

	/** The back button: return to the screen this one was opened from. */
	protected abstract void onBack();
}
