/*
 * Shows the favorite strings from UIApplication.dataManager.getFavor() in a list backed by the
 * static objList. Tapping an item opens a three-choice dialog: copy the text to the clipboard,
 * delete it from both the data manager and the list, or cancel. A bottom-centered banner ad is
 * added and loaded only outside review mode; in review the ad area is hidden.
 */
package com.welbelix.wangming;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.ClipboardManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welbelix.lib.DisplayUtil;
import com.welbelix.lib.RemoteManager;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;

import java.util.ArrayList;
import java.util.List;

public class FavorActivity extends Activity {
	/**
	 * Static and so shared across instances; onCreate clears it before refilling, so reopening the
	 * screen does not duplicate entries.
	 */
	public static List<String> objList = new ArrayList<String>();

	ListView lv;
	ArrayAdapter<String> adapter;
	BannerView bv;
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayUtil.setStatusBarTransparent(this);
		DisplayUtil.setStatusBarDark(this, true);

		setContentView(R.layout.favor);
		try {
			objList.clear();
			objList.addAll(UIApplication.dataManager.getFavor());
			// The adapter wraps objList itself, so adapter.remove also removes the string from
			// objList.
			adapter = new ArrayAdapter<String>(this,
			R.layout.listitem2, R.id.listitemtxt, objList);
			lv = (ListView) findViewById(R.id.lv_favor);
			lv.setAdapter(adapter);
		} catch (Exception e) {

		}

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				AlertDialog.Builder b = new AlertDialog.Builder(
				FavorActivity.this);
				b.setIcon(R.drawable.ic_launcher);
				b.setTitle("选择一个动作");
				String[] actions = { "复制", "删除", "取消" };
				b.setItems(actions, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index into actions: 0 copies, 1 deletes, anything else
						// cancels.
						if (which == 0) {
							ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							clipboardManager.setText(adapter.getItem(position));
							Toast.makeText(FavorActivity.this, "复制成功",
									Toast.LENGTH_SHORT).show();
						} else if (which == 1) {

							// Deletes from the store first, then from the adapter;
							// ArrayAdapter.remove drops the first equal string, so of two
							// identical favorites the first shown goes.
							UIApplication.dataManager.deleteFavor(adapter
									.getItem(position));
							adapter.remove(adapter.getItem(position));
							adapter.notifyDataSetChanged();

							Toast.makeText(FavorActivity.this, "删除成功",
									Toast.LENGTH_SHORT).show();

						} else {
							Toast.makeText(FavorActivity.this, "取消操作",
									Toast.LENGTH_SHORT).show();
						}

					}
				});
				b.show();
			}
		});
		
		RelativeLayout adContent = (RelativeLayout) findViewById(R.id.adcontent); 
		bv = new BannerView(this, ADSize.BANNER, "YOUR_APP_ID", "YOUR_POS_ID");
		bv.setRefresh(30);
		bv.setADListener(new AbstractBannerADListener() {

			@Override
			public void onNoAD(int arg0) {

			}

			@Override
			public void onADReceiv() {

			}
		});
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Pins the banner to the bottom of adContent, centered horizontally, at its own wrapped
		// size.
		lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		bv.setLayoutParams(lp1);
		// Outside review the banner is attached and loaded; in review it is never attached and the
		// whole ad area is set GONE.
		if ( !RemoteManager.sharedManager().inReview()) {
			adContent.addView(bv);
			bv.loadAD();
		}
		else {
			adContent.setVisibility(View.GONE);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Returns true without inflating anything, so the options menu has no items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
}
