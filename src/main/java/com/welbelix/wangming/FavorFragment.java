/*
 * Fragment form of the favorites list: it loads getFavor() into its own static objList, binds it
 * to an ArrayAdapter and offers copy, delete or cancel for each tapped item. It has no banner ad.
 */
package com.welbelix.wangming;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class FavorFragment extends Fragment {
	/**
	 * Separate from FavorActivity.objList; it is cleared and refilled on each onCreateView.
	 */
	public static List<String> objList = new ArrayList<String>();

	ListView lv;
	ArrayAdapter<String> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.favor, container, false);
		try {
			objList.clear();
			objList.addAll(UIApplication.dataManager.getFavor());
			// The adapter wraps objList, so removing through it also updates objList.
			adapter = new ArrayAdapter<String>(view.getContext(),
			R.layout.listitem2, R.id.listitemtxt, objList);
			lv = (ListView) view.findViewById(R.id.lv_favor);
			lv.setAdapter(adapter);
		} catch (Exception e) {

		}

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				AlertDialog.Builder b = new AlertDialog.Builder(
						FavorFragment.this.getActivity());
				b.setIcon(R.drawable.ic_launcher);
				b.setTitle("选择一个动作");
				String[] actions = { "复制", "删除", "取消" };
				b.setItems(actions, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
							clipboardManager.setText(adapter.getItem(position));
							Toast.makeText(getActivity(), "复制成功",
									Toast.LENGTH_SHORT).show();
						} else if (which == 1) {

							// Removes from the store before the adapter so both drop the same
							// string; with duplicates the adapter drops the first match.
							UIApplication.dataManager.deleteFavor(adapter
									.getItem(position));
							adapter.remove(adapter.getItem(position));
							adapter.notifyDataSetChanged();

							Toast.makeText(getActivity(), "删除成功",
									Toast.LENGTH_SHORT).show();

						} else {
							Toast.makeText(getActivity(), "取消操作",
									Toast.LENGTH_SHORT).show();
						}

					}
				});
				b.show();
			}
		});
		
		
		return view;
	}
}
