/*
 * Backs an action-sheet list whose rows are an optional title, the supplied buttons, then optional
 * exit and cancel rows. The constructor turns the MMAlert items into its own row records and adds
 * the extra rows only for the text style. getView inflates a different layout for each row type
 * and reuses a recycled view only when its stored type matches. The title row, when present, is
 * disabled so it cannot be clicked.
 */
package com.welbelix.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbelix.wangming.R;

import java.util.ArrayList;
import java.util.List;

class AlertAdapter extends BaseAdapter {

    public static final int TYPE_BUTTON = 0;
    public static final int TYPE_TITLE = 1;
    public static final int TYPE_EXIT = 2;
    public static final int TYPE_CANCEL = 3;
    public static final int TYPE_ICON_BUTTON = 4;

    /**
     * Order is fixed by the constructor: title at index 0 if present, then buttons in input order,
     * then exit, then cancel.
     */
    private List<ItemType> items;
    private Context context;
    /**
     * Set only when a title row was inserted, which lets isEnabled treat index 0 as the title.
     */
    private boolean isTitle = false;

    static class ViewHolder {

        TextView text;
        ImageView image;
        int type;
    }

    class ItemType {

        String item;
        int iconId;
        int type;

        ItemType() {
        }
    }

    /**
     * Icon style copies each icon id and uses the icon layout; every other style clears the icon.
     * Title, exit and cancel rows are added only for the text style, and an empty or null string
     * skips its row.
     */
    public AlertAdapter(Context context, String title, MMAlert.ActionSheetStyle style, MMAlert.ItemType[] it, String exitTitle, String cancelTitle) {
        if (it != null && it.length != 0) {
            items = new ArrayList<ItemType>();
            for (int i = 0; i < it.length; i++) {
                ItemType item = new ItemType();
                item.item = it[i].item;
                if (style == MMAlert.ActionSheetStyle.ACTIONSHEET_STYLE_ICON) {
                    item.iconId = it[i].iconId;
                    item.type = TYPE_ICON_BUTTON;
                } else {
                    item.iconId = 0;
                    item.type = TYPE_BUTTON;
                }
                items.add(item);
            }
        } else {
            items = new ArrayList<ItemType>();
        }
        this.context = context;
        if (style == MMAlert.ActionSheetStyle.ACTIONSHEET_STYLE_TEXT) {
            if (title != null && !title.equals("")) {
                isTitle = true;
                ItemType item = new ItemType();
                item.item = title;
                item.iconId = 0;
                item.type = TYPE_TITLE;
                // Inserted at the front after the buttons are built, so it shifts them down by
                // one.
                items.add(0, item);
            } 
            if (exitTitle != null && !exitTitle.equals("")) {
                ItemType item = new ItemType();
                item.item = exitTitle;
                item.iconId = 0;
                item.type = TYPE_EXIT;
                items.add(item);
            }
            if (cancelTitle != null && !cancelTitle.equals("")) {
                ItemType item = new ItemType();
                item.item = cancelTitle;
                item.iconId = 0;
                item.type = TYPE_CANCEL;
                items.add(item);
            }
        }
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Every row reports id 0, so callers must go by position.
     */
    public long getItemId(int position) {
        return 0;
    }
    
    @Override
    public boolean isEnabled(int position) {
        // Keeps the title row from being clicked or highlighted; other rows use the default
        // answer.
        if (position == 0 && isTitle) {
            return false;
        }
        return super.isEnabled(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ItemType item = (ItemType)getItem(position);
        int type = item.type;
        ViewHolder holder;
        // The adapter declares no view types, so the list may hand back a view inflated for
        // another row type; a mismatched tag forces a fresh inflate.
        if (convertView == null || ((ViewHolder)convertView.getTag()).type != type) {
            holder = new ViewHolder();
            if (type == TYPE_CANCEL) {
                convertView = View.inflate(context, R.layout.alert_dialog_menu_list_layout_cancel, null);
            } else if (type == TYPE_BUTTON) {
                convertView = View.inflate(context, R.layout.alert_dialog_menu_list_layout, null);
            } else if (type == TYPE_ICON_BUTTON) {
                convertView = View.inflate(context, R.layout.alert_dialog_icon_menu_item_layout, null);
            } else if (type == TYPE_TITLE) {
                convertView = View.inflate(context, R.layout.alert_dialog_menu_list_layout_title, null);
            } else if (type == TYPE_EXIT) {
                convertView = View.inflate(context, R.layout.alert_dialog_menu_list_layout_special, null);
            }
            holder.text = (TextView)convertView.findViewById(R.id.popup_text);
            // Only the icon layout's image is looked up; for the other types holder.image stays
            // null, which is why the icon is set only for TYPE_ICON_BUTTON.
            if (type == TYPE_ICON_BUTTON) {
                holder.image = (ImageView)convertView.findViewById(R.id.popup_icon);
            }
            holder.type = type;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        if (type == TYPE_ICON_BUTTON) {
            holder.image.setBackgroundResource(item.iconId);
        }
        holder.text.setText(item.item);
        return convertView;
    }
}
