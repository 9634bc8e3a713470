/*
 * Binds settings rows, one ListItem each, to a shared row layout. getView sets the background
 * colour from the item's kind, the title (a string or a resource), the value text, an optional
 * icon, the check mark and, for items with a PrefToggle, a checkbox bound to a boolean in the
 * default preferences. Rows are recycled, so every view is reset on each bind, and a toggle's old
 * listener is removed before its state is set. A tap on a toggle row flips the checkbox, and the
 * checkbox's listener stores the new value.
 */
package com.app.free.studio.customer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.LockScreenUtils;

import java.util.List;

/**
 * Rows of the settings screens: a title (R.id.textValue), a value text, a check mark whose
 * visibility is the row's _state, and a switch for rows bound to a boolean preference.
 */
public class ItemListAdapter extends BaseAdapter {
    /**
     * Kept as given; changes to this list show after notifyDataSetChanged.
     */
    private final List<ListItem> items;
    private final Context context;

    public ItemListAdapter(List<ListItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /** Row looks. */
    public static class ItemKind {
        /**
         * In kindColor, kinds 0 to 4 (VALUE through MIDDLE) and any unknown value all get the
         * plain row colour. Only GRAY through RED (5 to 8) pick a colour of their own.
         */
        public static final int VALUE = 0;
        public static final int ACTION = 1;
        public static final int FIRST = 2;
        public static final int LAST = 3;
        public static final int MIDDLE = 4;
        public static final int GRAY = 5;
        public static final int GREEN = 6;
        public static final int BLUE = 7;
        public static final int RED = 8;
    }

    /** The boolean preference a row's switch shows and writes. */
    public static class PrefToggle {
        /**
         * The preference key the switch reads and writes. defValue is what the switch shows while
         * the key has never been stored.
         */
        final String key;
        final boolean defValue;

        public PrefToggle(String key, boolean defValue) {
            this.key = key;
            this.defValue = defValue;
        }
    }

    public static class ListItem {
        /**
         * Null means the row has no switch and does not react to taps.
         */
        PrefToggle toggle;
        int kind;
        /**
         * Read only when title is null, so a row built without a title needs a valid string
         * resource here.
         */
        int titleRes;
        String title;
        Drawable icon;
        /** The value text; valueTextRes wins when set (-1 means none). */
        public String valueText;
        public int valueTextRes = -1;
        /** Check mark visibility: 0 shown, 4 hidden, 8 none. */
        public int _state = View.INVISIBLE;

        /**
         * valueText stays null, so the row shows the text of valueRes only when valueRes is above
         * 0. With 0 or -1 the value is shown empty.
         */
        public ListItem(PrefToggle toggle, int kind, int titleRes, int valueRes) {
            this.toggle = toggle;
            this.kind = kind;
            this.titleRes = titleRes;
            this.valueTextRes = valueRes;
        }

        public ListItem(PrefToggle toggle, int kind, int titleRes, String value) {
            this.toggle = toggle;
            this.kind = kind;
            this.titleRes = titleRes;
            this.valueText = value;
        }

        public ListItem(PrefToggle toggle, int kind, String title, int valueRes) {
            this.toggle = toggle;
            this.kind = kind;
            this.title = title;
            this.valueTextRes = valueRes;
        }

        /**
         * state goes straight to setVisibility on the check mark, so it must be VISIBLE, INVISIBLE
         * or GONE.
         */
        public ListItem(PrefToggle toggle, int kind, String title, int valueRes, int state) {
            this(toggle, kind, title, valueRes);
            this._state = state;
        }

        /**
         * Here valueTextRes keeps -1, so value is always the text shown.
         */
        public ListItem(PrefToggle toggle, int kind, String title, String value, int state) {
            this.toggle = toggle;
            this.kind = kind;
            this.title = title;
            this.valueText = value;
            this._state = state;
        }

        /**
         * Both value sources are set. A valueRes above 0 wins; with -1 the value string is shown,
         * for example "On".
         */
        public ListItem(PrefToggle toggle, int kind, String title, int valueRes, Drawable icon, String value) {
            this(toggle, kind, title, valueRes);
            this.icon = icon;
            this.valueText = value;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.settings_item, parent, false);
        }
        final ListItem item = items.get(position);
        // Set on every bind so that a recycled row does not keep the colour of its last item.
        row.findViewById(R.id.item_content).setBackgroundColor(context.getResources().getColor(kindColor(item.kind)));

        ((TextView) row.findViewById(R.id.textValue)).setText(
                item.title != null ? item.title : context.getString(item.titleRes));
        // The test is > 0, not != -1, so a resource id of 0 also falls back to valueText. A null
        // value is shown as an empty text.
        String value = item.valueTextRes > 0 ? context.getString(item.valueTextRes) : item.valueText;
        ((TextView) row.findViewById(R.id.item_value)).setText(value == null ? "" : value);

        ImageView icon = (ImageView) row.findViewById(R.id.item_icon);
        icon.setImageDrawable(item.icon);
        // GONE rather than INVISIBLE, so a row without an icon gives up the icon's space.
        icon.setVisibility(item.icon != null ? View.VISIBLE : View.GONE);

        row.findViewById(R.id.item_check).setVisibility(item._state);

        final CheckBox toggle = (CheckBox) row.findViewById(R.id.item_switch);
        // Cleared before setChecked. Otherwise, on a recycled row, setting this item's state would
        // fire the previous item's listener and write the new state under that item's key.
        toggle.setOnCheckedChangeListener(null);
        if (item.toggle == null) {
            toggle.setVisibility(View.GONE);
            // setOnClickListener(null) leaves the row clickable, so clickable is cleared as well,
            // and rows without a toggle ignore taps.
            row.setOnClickListener(null);
            row.setClickable(false);
        } else {
            toggle.setVisibility(View.VISIBLE);
            // The stored value, or the toggle's default while the key is unset.
            toggle.setChecked(LockScreenUtils.getBoolean(context, item.toggle.key, item.toggle.defValue));
            toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    // item is captured at bind time. The listener is replaced on every bind, so it
                    // always writes the key of the item this row currently shows.
                    LockScreenUtils.putBoolean(context, item.toggle.key, checked);
                }
            });
            // A tap anywhere on a toggle row flips its switch.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle.toggle();
                }
            });
        }
        return row;
    }

    /**
     * Returns a colour resource id; getView resolves it to a colour. Any kind other than the four
     * coloured ones falls to the plain row colour.
     */
    private static int kindColor(int kind) {
        switch (kind) {
            case ItemKind.GRAY:
                return R.color.base_row_gray;
            case ItemKind.GREEN:
                return R.color.base_row_green;
            case ItemKind.BLUE:
                return R.color.base_row_blue;
            case ItemKind.RED:
                return R.color.base_row_red;
            default:
                return R.color.base_row_plain;
        }
    }
}
