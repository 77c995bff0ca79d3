/*
 * Hosts five tabs whose fragments share the R.id.content container, plus share and ad helpers.
 * Each tab click goes to switchTab, which in one transaction hides every other existing fragment,
 * finds or creates the chosen one by its tag, shows it, and recolours the tab icons and labels.
 * onCreate also runs the rating prompt and a one-time remote recommendation dialog, both skipped
 * in review mode, and then opens tab 0. showAlert offers an image URL for Weixin sending or saving
 * to the gallery. getIAD supplies one lazily created interstitial ad for showAD and showAsPopup.
 */
package com.welbelix.wangming;

import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loveplusplus.update.UpdateDialog;
import com.welbelix.lib.DisplayUtil;
import com.welbelix.lib.MMAlert;
import com.welbelix.lib.RateManager;
import com.welbelix.lib.RemoteManager;
import com.welbelix.lib.UserDefaults;
import com.welbelix.lib.WeixinManager;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity {

	
	/**
	 * Clickable tab containers. Each click calls switchTab with its position, 0 to 4.
	 */
	private LinearLayout tab0;
	private LinearLayout tab1;
	private LinearLayout tab2;
	private LinearLayout tab3;
	private LinearLayout tab4;

	private ImageView imageview0;
	private ImageView imageview1;
	private ImageView imageview2;
	private ImageView imageview3;
	private ImageView imageview4;

	private TextView textview0;
	private TextView textview1;
	private TextView textview2;
	private TextView textview3;
	private TextView textview4;

	/**
	 * One fragment per tab. switchTab creates each lazily and looks it up again by tag (wangming,
	 * design, sig, search, setting), so restored instances are reused.
	 */
	private CategoryFragment categoryFragment = null;
	private DesignFragment designFragment = null;
	private SignatureFragment sigFragment = null;
	private SearchFragment searchFragment = null;
	private SettingFragment settingFragment = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayUtil.setStatusBarTransparent(this);
		setContentView(R.layout.activity_main);
		
		// The rating prompt runs only outside review mode.
		if(!RemoteManager.sharedManager().inReview())
		{
			RateManager.sharedManager().updateRate(this);
		}

		// Show the remote recommendation once per distinct description
		if(!RemoteManager.sharedManager().inReview()
				&& RemoteManager.sharedManager().recommandDesc().length() > 0 
				&& RemoteManager.sharedManager().recommandUrl().length() > 0 
				&& !UserDefaults.standardUserDefaults().stringForKey("recommand_hint", "").equalsIgnoreCase(RemoteManager.sharedManager().recommandDesc())){

			// Saved before the dialog opens, so the same description is not shown again even if
			// the dialog is dismissed at once. The comparison is case-insensitive: a stored abc
			// and a remote ABC count as already shown.
			UserDefaults.standardUserDefaults().setObject("recommand_hint", RemoteManager.sharedManager().recommandDesc());
			UpdateDialog.show2(this, "提示", RemoteManager.sharedManager().recommandDesc(), RemoteManager.sharedManager().recommandUrl());
		}
		
		tab0 = (LinearLayout) this.findViewById(R.id.tab0);
		tab1 = (LinearLayout) this.findViewById(R.id.tab1);
		tab2 = (LinearLayout) this.findViewById(R.id.tab2);
		tab3 = (LinearLayout) this.findViewById(R.id.tab3);
		tab4 = (LinearLayout) this.findViewById(R.id.tab4);

		imageview0 = (ImageView) this.findViewById(R.id.tab0_image);
		imageview1 = (ImageView) this.findViewById(R.id.tab1_image);
		imageview2 = (ImageView) this.findViewById(R.id.tab2_image);
		imageview3 = (ImageView) this.findViewById(R.id.tab3_image);
		imageview4 = (ImageView) this.findViewById(R.id.tab4_image);

		textview0 = (TextView) this.findViewById(R.id.tab0_text);
		textview1 = (TextView) this.findViewById(R.id.tab1_text);
		textview2 = (TextView) this.findViewById(R.id.tab2_text);
		textview3 = (TextView) this.findViewById(R.id.tab3_text);
		textview4 = (TextView) this.findViewById(R.id.tab4_text);

		
		tab0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(0);
			}
		});

		tab1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(1);
			}
		});

		tab2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(2);
			}
		});

		tab3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				switchTab(3);
			}
		});

		tab4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(4);
			}
		});

		// Fragments the system restored are picked up by tag, so switchTab can hide them.
		FragmentManager fm = getSupportFragmentManager();
		// The category fragment is not looked up here. switchTab(0) below finds it by tag before
		// showing it, and tab 0 is never hidden in that call.
		designFragment = (DesignFragment) fm.findFragmentByTag("design");
		sigFragment = (SignatureFragment) fm.findFragmentByTag("sig");
		searchFragment = (SearchFragment) fm.findFragmentByTag("search");
		settingFragment = (SettingFragment) fm.findFragmentByTag("setting");
		// Tab 0 is the starting tab, also after recreation.
		switchTab(0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

    /**
     * Adds a hide for each existing fragment except the one at index. Example: index 2 hides
     * category, design, search and setting when they are non-null, and leaves sig untouched.
     */
    private void hideFragmentExcept(int index, FragmentTransaction ft) {
        if(index != 0 && categoryFragment != null) { ft.hide(categoryFragment); }
        if(index != 1 && designFragment != null) { ft.hide(designFragment); }
        if(index != 2 && sigFragment != null) { ft.hide(sigFragment); }
        if(index != 3 && searchFragment != null) { ft.hide(searchFragment); }
        if(index != 4 && settingFragment != null) { ft.hide(settingFragment); }
    }
	
	/**
	 * A t outside 0 to 4 hides every existing fragment, shows none, and marks no tab as selected.
	 */
	public void switchTab(int t) {

		// Tab 1 gets a non-dark status bar, and every other tab gets a dark one.
		if(t == 1){
			DisplayUtil.setStatusBarDark(this, false);
		}
		else{
			DisplayUtil.setStatusBarDark(this, true);	
		}
		
		try
		{
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            // The hides go into the same transaction as the show below, so the whole switch
            // applies together on commit.
            hideFragmentExcept(t, ft);
            if(t == 0){
                // Looks up by tag first, so a fragment already in the manager is reused and no
                // second copy is added to R.id.content.
                categoryFragment = (CategoryFragment) fragmentManager.findFragmentByTag("wangming");
                if (null == categoryFragment){
                    categoryFragment = new CategoryFragment();
                    ft.add(R.id.content, categoryFragment, "wangming");
                }
                ft.show(categoryFragment);
            }
            if(t == 1){
                designFragment = (DesignFragment) fragmentManager.findFragmentByTag("design");
                if (null == designFragment){
                    designFragment = new DesignFragment();
                    ft.add(R.id.content, designFragment, "design");
                }
                ft.show(designFragment);
            }
            if(t == 2){
                sigFragment = (SignatureFragment) fragmentManager.findFragmentByTag("sig");
                if (null == sigFragment){
                    sigFragment = new SignatureFragment();
                    ft.add(R.id.content, sigFragment, "sig");
                }
                ft.show(sigFragment);
            }
            if(t == 3){
                searchFragment = (SearchFragment ) fragmentManager.findFragmentByTag("search");
                if (null == searchFragment){
                    searchFragment = new SearchFragment();
                    ft.add(R.id.content, searchFragment, "search");
                }
                ft.show(searchFragment);
            }
            if(t == 4){
                settingFragment = (SettingFragment ) fragmentManager.findFragmentByTag("setting");
                if (null == settingFragment){
                    settingFragment = new SettingFragment();
                    ft.add(R.id.content, settingFragment, "setting");
                }
                ft.show(settingFragment);
            }
	        
			// The selected tab gets selColor and its second icon variant. The other four get
			// norColor and the plain icon.
			int selColor = 0xff1565d0;
			int norColor = 0xff6d6d7b;
			imageview0.setImageResource( (t == 0) ? R.mipmap.tab_icon_home2 : R.mipmap.tab_icon_home);
			textview0.setTextColor((t == 0) ? selColor : norColor);
			
			imageview1.setImageResource( (t == 1) ? R.mipmap.tab_icon_design2 : R.mipmap.tab_icon_design);
			textview1.setTextColor((t == 1) ? selColor : norColor);

			imageview2.setImageResource( (t == 2) ? R.mipmap.tab_icon_sig2 : R.mipmap.tab_icon_sig);
			textview2.setTextColor((t == 2) ? selColor : norColor);

			imageview3.setImageResource( (t == 3) ? R.mipmap.tab_icon_search2 : R.mipmap.tab_icon_search);
			textview3.setTextColor((t == 3) ? selColor : norColor);
			
			imageview4.setImageResource( (t == 4) ? R.mipmap.tab_icon_settings2 : R.mipmap.tab_icon_settings);
			textview4.setTextColor((t == 4) ? selColor : norColor);
			
			// Allows a commit after state was saved, at the cost of the change being lost if the
			// activity is restored. An exception anywhere above is caught and abandons the switch.
			ft.commitAllowingStateLoss();
		}
		catch(Exception e)
		{
		}
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Paired with MobclickAgent.onPause in onPause for session tracking.
	    MobclickAgent.onResume(this);

	    // Weixin registration and the remote config refresh both run on every resume, not only on
	    // first launch.
	    WeixinManager.sharedManager().regWeixin(this);
	    RemoteManager.sharedManager().updateConfig();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	InterstitialAD iad;
	/**
	 * Creates the interstitial once and reuses it for both showAD and showAsPopup.
	 */
	private InterstitialAD getIAD() {
		if (this.iad == null) {
			iad = new InterstitialAD(this, "YOUR_GDT_APP_ID", "YOUR_INTERSTITIAL_POS_ID");
		}
		return this.iad;
	}

	public void showAD() {
		// The listener is set before loadAD, so the ad shows as soon as it is received. A load
		// failure is only logged.
		getIAD().setADListener(new AbstractInterstitialADListener() {
			@Override
			public void onNoAD(int arg0) {
				Log.i("AD_DEMO", "LoadInterstitialAd Fail:" + arg0);
			}

			@Override
			public void onADReceive() {
				iad.show();
			}
		});
		iad.loadAD();
	}

	private void showAsPopup() {
		getIAD().setADListener(new AbstractInterstitialADListener() {
			@Override
			public void onNoAD(int arg0) {
				Log.i("AD_DEMO", "LoadInterstitialAd Fail:" + arg0);
			}

			@Override
			public void onADReceive() {
				// Same load flow as showAD, but the received ad is shown as a popup window.
				iad.showAsPopupWindow();
			}
		});
		iad.loadAD();
	}
	
	public interface Operator {
		public void work();
	}

	
	/**
	 * Builds parallel item and callback lists in the same order, so the index MMAlert reports
	 * picks the matching action for imageUrl.
	 */
	public void showAlert(final String imageUrl){
		List<MMAlert.ItemType> itemsList = new ArrayList<MMAlert.ItemType>();
		final List<Operator> callbackList = new ArrayList<Operator>();
		MMAlert.ItemType it;
		it = MMAlert.newItemType();
		it.item = getResources().getString(R.string.home_menu_weixin);
		it.iconId = R.drawable.actionsheet_sendicon_weiixn;
		itemsList.add(it);
		callbackList.add(new Operator() {
			public void work() {
				sendCurrentGifToWeixin(imageUrl);
			}
		});

		it = MMAlert.newItemType();
		it.item = getResources().getString(R.string.home_menu_square);
		it.iconId = R.drawable.actionsheet_sendicon_square;
		itemsList.add(it);
		callbackList.add(new Operator() {
			public void work() {
				sendCurrentGifToSquare(imageUrl);
			}
		});
		
		it = MMAlert.newItemType();
		it.item = "保存到相册";
		it.iconId = R.mipmap.edit_save_btn;
		itemsList.add(it);
		callbackList.add(new Operator() {
			public void work() {
				saveToAlbum(imageUrl);
			}
		});
		
		MMAlert.ItemType[] items = new MMAlert.ItemType[itemsList.size()];
		itemsList.toArray(items);
		
		MMAlert.showAlert(this, getResources().getString(R.string.home_menu_share),
				MMAlert.ActionSheetStyle.ACTIONSHEET_STYLE_ICON, items,
				null, new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						// Indices at or past the callback count do nothing.
						if (whichButton < callbackList.size()) {
							callbackList.get(whichButton).work();
						}
					}
				});
	}

	public void saveToAlbum(String imageUrl)
	{
		try
		{
		    // This overload reads imageUrl as a local file path. A missing file throws and ends in
		    // the failure toast.
		    MediaStore.Images.Media.insertImage(this.getContentResolver(), imageUrl, "" , "");
		    Toast.makeText(this, "保存成功", Toast.LENGTH_LONG).show();
		}
		catch(Throwable e)
		{
			Toast.makeText(this, "保存失败", Toast.LENGTH_LONG).show();
		}
	}
	
	private void sendCurrentGifToWeixin(String imageUrl) {
		// The boolean is the only difference from sendCurrentGifToSquare, which passes true.
		WeixinManager.sharedManager().sendImageToWeixin(false, imageUrl);
	}

	private void sendCurrentGifToSquare(String imageUrl) {
		WeixinManager.sharedManager().sendImageToWeixin(true, imageUrl);
	}

	
}
