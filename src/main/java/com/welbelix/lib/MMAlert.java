package com.welbelix.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class MMAlert {

    public enum ActionSheetStyle {
        ACTIONSHEET_STYLE_TEXT, ACTIONSHEET_STYLE_ICON
    }

    public interface OnAlertSelectId {
        void onClick(int whichButton);
    }

    public static class ItemType {
        public String item;
        public int iconId;
    }

    /**
     * Fields start as null and 0; callers fill them in.
     */
    public static ItemType newItemType() {
        return new ItemType();
    }

    /**
     * Reports the tapped row's index among items; exit and cancel rows report indexes past them.
     * The icon style has no title row, so the title goes on the dialog.
     */
    public static Dialog showAlert(Context context, String title, ActionSheetStyle style, ItemType[] items, String exitTitle, final OnAlertSelectId alertDo) {
        AlertAdapter adapter = new AlertAdapter(context, title, style, items, exitTitle, "取消");
        // A disabled first row is the title row, which is not counted.
        final int offset = adapter.isEnabled(0) ? 0 : 1;
        // The list is the whole dialog body; the dialog's own buttons are not used.
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        final Dialog dlg = new AlertDialog.Builder(context)
                .setTitle(style == ActionSheetStyle.ACTIONSHEET_STYLE_ICON ? title : null)
                .setView(list).create();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed first, so the callback runs with this dialog already closed.
                dlg.dismiss();
                // With a title row, tapping position 1 reports 0, the first item; without one,
                // positions pass through unchanged.
                alertDo.onClick(position - offset);
            }
        });
        dlg.show();
        return dlg;
    }
}
