/*
 * Lets the user type text and get it rendered as an image in each of six styles, one row per
 * style. make() hides the keyboard, reveals the rows and starts one background form POST per
 * index. Each HTML reply is scanned for an image src; the resulting URL is downloaded through
 * EGOLoader, and the local file is shown in that index's row. fontNames, fontIds, imagePaths,
 * observers and lines are kept in step by index. Tapping a row passes its stored path to
 * MainActivity.showAlert. A banner ad loads only when RemoteManager reports the app is not in
 * review; otherwise its container is collapsed.
 */
package com.welbelix.wangming;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbelix.lib.EGOLoader;
import com.welbelix.lib.RemoteManager;
import com.welbelix.libgif.BitmapUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DesignFragment extends Fragment {
	/**
	 * Filled in creation order, so lines.get(i) is the row for fontNames[i].
	 */
	public ArrayList<View> lines = new ArrayList<View>();
	ViewGroup bannerContainer;
	BannerView bv;
	EditText editText;
	LinearLayout buttonContainer;
	private DisplayImageOptions mOptions;
	/**
	 * Row labels; the fontIds entry at the same index is sent as id2, so both arrays must stay the
	 * same length and order.
	 */
	String[] fontNames = { "一笔商务签", "一笔艺术签", "明星签", "嘟嘟字", "钢笔字",
	"小篆体" };
	int[] fontIds = { 905, 901, 5, 308, 388, 24 };
	
	/**
	 * Local file of each row's finished image. It is reset to null at the start of each make(), so
	 * a row tapped before its download ends passes null to showAlert.
	 */
	String[] imagePaths = new String[fontNames.length];
	// EGOLoader holds its observers weakly, so each row's observer is kept here until it is called.
	EGOLoader.EGOLoaderObserver[] observers = new EGOLoader.EGOLoaderObserver[fontNames.length];
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_design, container, false);
		mOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().displayer(new RoundedBitmapDisplayer(5)).build();
		editText = (EditText)view.findViewById(R.id.input_edit);
		editText.setImeActionLabel("开始", KeyEvent.KEYCODE_ENTER);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Starts generation for the custom action id passed to setImeActionLabel
				// (KEYCODE_ENTER) as well as for the Go action, and always consumes the event.
				if (actionId == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_GO) {
					make();
				}
				return true;
			}

		});
		createLines(view);
		bannerContainer = (ViewGroup) view.findViewById(R.id.bannerAD);
		bv = new BannerView(getActivity(), ADSize.BANNER, "YOUR_APP_ID",
				"YOUR_POS_ID");
		bv.setRefresh(30);
		bv.setADListener(new AbstractBannerADListener() {

			@Override
			public void onNoAD(int arg0) {
				Log.i("AD_DEMO", "BannerNoAD，eCode=" + arg0);
			}

			@Override
			public void onADReceiv() {
				Log.i("AD_DEMO", "ONBannerReceive");
			}
		});
		bannerContainer.addView(bv);
		if ( !RemoteManager.sharedManager().inReview()) {
			bv.loadAD();
		}
		else { 
			// Review mode keeps the container in the layout but sets its height to 0, so it takes
			// no space.
			ViewGroup.LayoutParams params = bannerContainer.getLayoutParams();
			params.height = 0;
			bannerContainer.setLayoutParams(params);
		}
		
		Button btn_make = (Button)view.findViewById(R.id.btn_make);
		btn_make.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				make();
			}
		});
		return view;
	}
	
	/**
	 * One row per font name; the row's tag is its index, which the click handler uses to find its
	 * entry in imagePaths.
	 */
	public void createLines(View view) {
		LayoutInflater inflater = this.getActivity().getLayoutInflater();
		buttonContainer = (LinearLayout) view.findViewById(R.id.container);
		// INVISIBLE keeps the rows' space reserved but hides them until the first make().
		buttonContainer.setVisibility(View.INVISIBLE);
		for ( int i=0; i<fontNames.length; i++ ) {
			String fontName = fontNames[i];
			// Inflated without a parent, so the params given to addView set full width and wrapped
			// height.
			LinearLayout line = (LinearLayout)inflater.inflate(R.layout.makefragment_line, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT);
			buttonContainer.addView(line, params );
			
			lines.add(line);
			
			// The boxed index is parsed back from toString() in the click handler.
			line.setTag(i);
			line.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MainActivity activity = (MainActivity)getActivity();
					activity.showAlert(imagePaths[Integer.parseInt(v.getTag().toString())]);
				}
			});
			TextView title = (TextView)line.findViewById(R.id.title);
			title.setText(fontName);
		}
	}

	
	/**
	 * The rows are revealed before the input is checked, so with empty text they still show, a
	 * toast appears and no request is sent.
	 */
	private void make() {
		MainActivity activity = (MainActivity)this.getActivity();
		if ( !RemoteManager.sharedManager().inReview()) {
			activity.showAD();
		}
		buttonContainer.setVisibility(View.VISIBLE);
		
		
		final String strName = editText.getText().toString();
		//隐藏输入法
		InputMethodManager inputManger = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
		// Hides the keyboard through the decor view's window token, with each step null-checked.
		if ( inputManger != null && activity.getWindow()!=null && activity.getWindow().getDecorView()!=null ) {
			inputManger.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
		}		
		if ( strName!=null && strName.length()>0 ) 
		{
			// Each index gets its own request; replies can finish in any order, and each writes
			// only its own row.
			for ( int i=0; i<fontNames.length; i++ ) {
				imagePaths[i] = null;
				make(strName, i);
			}
		}
		else {
			Toast.makeText(getActivity(), "请输入文字", Toast.LENGTH_SHORT).show();
		}
	}
			
	
	/**
	 * The POST runs on the AsyncTask background thread; onPostExecute then starts the image load
	 * on the main thread.
	 */
	private void make(final String strName, final int index) {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() 
		{
			@Override
		    protected String doInBackground(Void... params) 
			{
				String url = null;
				FormBody.Builder builder = new FormBody.Builder();
				if ( strName!=null ) {
					builder.add("id", strName);
				}
				builder.add("idi", "jiqie");
				builder.add("id1", "1002");
				// The style id for this row, e.g. index 0 sends "905".
				builder.add("id2", ""+DesignFragment.this.fontIds[index]);
				builder.add("id3", "#FF0000");
				builder.add("id4", "FFFF00");
				builder.add("id5", "0");
				builder.add("id6", "");
				
				OkHttpClient client = new OkHttpClient();
				FormBody formBody  = builder.build();    
				Request request = new Request.Builder()  
				        .url("http://www.jiqie.com/a/re19.php")
				        .post(formBody)
				        .build();  
				try {
					Response response = client.newCall(request).execute();
					//获取响应的内容，取出图片地址
				    String body = response.body().string();
				    if ( body!=null && body.length()>0 ) {
				    	// Takes the text after the first src=" up to the next quote; a reply like
				    	// <img src="p/1.png"> gives "p/1.png". A reply without a quote after that
				    	// point makes substring throw, and the catch leaves url null.
				    	body = body.substring(body.indexOf("src=\"")+5);
				    	body = body.substring(0, body.indexOf("\""));
				    	url = "http://www.jiqie.com/a/"+body;
				    }
					
				} catch (Throwable e) {
					
				}
				// A null result makes onPostExecute skip this row, which keeps whatever image it
				// showed before.
				return url;
		    }
			@Override
			protected void onPostExecute(String result) {
				 if (result!=null && result.length()>0) {
					 EGOLoader.sharedLoader().load(result, observers[index] = new EGOLoader.EGOLoaderObserver() {
							
							@Override
							public void onSuccess(String localPath) {
								View v = lines.get(index);
								// The path is stored before decoding, so the row stays tappable
								// even if the scaled decode fails.
								imagePaths[index] = localPath;
								try {
									ImageView imageView = (ImageView)v.findViewById(R.id.image);
									imageView.setImageBitmap(BitmapUtil.scaleImage(localPath, 300));
								}
								catch (Throwable e) {
									Log.i("error", e.toString());
								}

							}
							
							@Override
							public void onFailure(String errorMsg) {
								
							}
						});
				 }
		    }
		};
		task.execute();
	}
}
