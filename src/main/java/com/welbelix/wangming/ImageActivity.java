/*
 * Shows a swipeable full-screen set of pictures with a share sheet and a bottom banner ad.
 * startPlay stores the list and start index in static fields. onCreate copies them into images,
 * picks the export file path, and feeds the ViewPager through MyAdapter, which loads each page's
 * origURL with ImageLoader and reuses removed page views. The share button opens an MMAlert icon
 * sheet whose items map by position to Operators. Each Operator reloads the current page's
 * original image and hands the bitmap to shareToWeixin, shareToSquare or saveToAlbum, and all
 * three first write it as JPEG to fileCameraPath. The banner is attached only when RemoteManager
 * is not in review mode.
 */
package com.welbelix.wangming;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welbelix.lib.DisplayUtil;
import com.welbelix.lib.MMAlert;
import com.welbelix.lib.RemoteManager;
import com.welbelix.lib.WeixinManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImageActivity extends Activity {

	/**
	 * Set by startPlay and read by the next onCreate. They are never cleared, so an activity
	 * recreated in the same process shows the last list passed in.
	 */
	static private ArrayList<PicInfo>	_param;
	static private int				_index;

	/**
	 * Instance copy of _param that the pager and the share callbacks index into by page position.
	 */
	ArrayList<PicInfo>			images = new ArrayList<PicInfo>();
	int							index;
	ViewPager					viewPager;
	MyAdapter 					myAdapter;
	BannerView					bv;
	
	// Hands the picture list and start index to the new activity through static fields
	public static void startPlay(Activity from, ArrayList<PicInfo> param, int c)
	{
		_param = param;
		_index = c;

		// The intent carries no extras. The data travels only through the static fields assigned
		// just above, so they must be set before the activity starts.
		Intent intent = new Intent(from, ImageActivity.class);
		from.startActivity(intent);
	}
	

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayUtil.setStatusBarTransparent(this);
		DisplayUtil.setStatusBarDark(this, true);

		setContentView(R.layout.activity_image);
		// Chooses fileCameraPath now, before any share or save can run. Every export writes to
		// this one path, so all exports from one screen overwrite the same file.
		this.getTempFile();
		
		DisplayUtil.setStatusBarDark(this, true);
		// Copies the list so later changes to the caller's list do not alter the pager. With no
		// startPlay in this process (activity recreated after the process was killed) there is no
		// list, and the screen closes.
		if (_param == null) {
			finish();
			return;
		}
		images.addAll(_param);
		index = _index;
		
		viewPager = (ViewPager) this.findViewById(R.id.viewpager);
		myAdapter = new MyAdapter(this);
		viewPager.setAdapter(myAdapter);
		// Opens on the page the caller chose.
		viewPager.setCurrentItem(index);

		ImageButton backBtn = (ImageButton) this.findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}			
		});
		
		ImageButton shareBtn = (ImageButton) this.findViewById(R.id.btn_share);
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickShare();
			}			
		});
		
		RelativeLayout l = (RelativeLayout) this.findViewById(R.id.adcontent);
		bv = new BannerView(this, ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_BANNER_POS_ID");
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
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		bv.setLayoutParams(lp1);

		// In review mode the whole ad container is removed from layout and no banner request is
		// made. Otherwise the banner is attached at the bottom centre and loaded.
		if(RemoteManager.sharedManager().inReview())
		{
			l.setVisibility(View.GONE);
		}
		else
		{
			l.addView(bv);
			bv.loadAD();
		}

	}

	/**
	 * Builds two parallel lists, menu items and their callbacks, in the same order, so the index
	 * MMAlert reports selects the matching Operator.
	 */
	private void onClickShare(){
		
		List<MMAlert.ItemType> 	itemsList 	= new ArrayList<MMAlert.ItemType>();
		final List<Operator>			callbackList = new ArrayList<Operator>();
		MMAlert.ItemType	it;
		it = MMAlert.newItemType();
		it.item 	= "微信好友";
		it.iconId 	= R.mipmap.share_weixin;
		itemsList.add(it);
		callbackList.add(new Operator(){
			@TargetApi(Build.VERSION_CODES.GINGERBREAD)
			public void work(){
				// The current page is read when the item is tapped, not when the sheet is built,
				// and its original URL is reloaded asynchronously. Cancellation and load failure
				// do nothing, and any throwable from the share is caught here.
				ImageLoader.getInstance().loadImage(images.get(viewPager.getCurrentItem()).origURL, new ImageLoadingListener(){
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap loadedImage) {
						try
						{
							shareToWeixin(loadedImage);
						}
						catch(Throwable e)
						{
						}
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
					}

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}
				});
			}
		});
		
		it = MMAlert.newItemType();
		it.item 	= "微信朋友圈";
		it.iconId 	= R.mipmap.share_square;
		itemsList.add(it);
		callbackList.add(new Operator(){
			@TargetApi(Build.VERSION_CODES.GINGERBREAD)
			public void work(){
				// Same flow as the first item, but the loaded bitmap goes to shareToSquare.
				ImageLoader.getInstance().loadImage(images.get(viewPager.getCurrentItem()).origURL, new ImageLoadingListener(){
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap loadedImage) {
						try
						{
							shareToSquare(loadedImage);
						}
						catch(Throwable e)
						{
						}
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
					}

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}
				});
			}
		});

		it = MMAlert.newItemType();
		it.item 	= "保存到相册";
		it.iconId 	= R.mipmap.edit_save_btn;
		itemsList.add(it);
		callbackList.add(new Operator(){
			@TargetApi(Build.VERSION_CODES.GINGERBREAD)
			public void work(){
				// Same flow again. Here saveToAlbum reports success or failure to the user with a
				// toast.
				ImageLoader.getInstance().loadImage(images.get(viewPager.getCurrentItem()).origURL, new ImageLoadingListener(){
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap loadedImage) {
						try
						{
							saveToAlbum(loadedImage);
						}
						catch(Throwable e)
						{
						}
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
					}

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}
				});
			}
		});

		MMAlert.ItemType[] items =  new MMAlert.ItemType[itemsList.size()];
		itemsList.toArray(items);
		
		MMAlert.showAlert(
				this,
				"分享",
				MMAlert.ActionSheetStyle.ACTIONSHEET_STYLE_ICON,
				items,
				null,
				new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						// Indices at or past the number of callbacks are ignored, so only the
						// three items built above act.
						if( whichButton < callbackList.size())
						{
							callbackList.get(whichButton).work();
						}
					}
			}
		);
	}

	/**
	 * Encodes as JPEG at quality 86 into memory. The share methods use it for the thumbnail bytes
	 * sent with the request.
	 */
	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 86, baos);
		return baos.toByteArray();
	}

	/**
	 * Scales each axis independently, so the result is exactly w by h. Callers keep the aspect
	 * ratio by passing sizes derived from one common factor. Example: 1200x800 to 300x200 gives
	 * factors 0.25 and 0.25.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap,int w,int h){
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float)w / width);
        float scaleHeight = ((float)h / height);
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }
	
	public void shareToWeixin(Bitmap resultImage)
	{
		try
		{
			// Factor that fits the image inside 300x300 without distortion. Example: 1200x800
			// gives min(0.25, 0.375) = 0.25, so the thumbnail is 300x200. 1000x333 gives 0.3 and a
			// height of (int)99.9 = 99.
			double scale = Math.min(300.0 / resultImage.getWidth(), 300.0 / resultImage.getHeight());

			// The full-size JPEG is written to fileCameraPath first, and that path is sent along
			// with the thumbnail, so the file must exist before sendImageReqToWeixin runs.
			File f = new File(fileCameraPath);
	        if(f.exists()) f.delete();
	        f.createNewFile();
	        FileOutputStream out = new FileOutputStream(fileCameraPath);
	        resultImage.compress(Bitmap.CompressFormat.JPEG, 86, out);
	        out.close();

			// Both axes use the same factor, and the result is JPEG-encoded by Bitmap2Bytes for
			// the request.
			Bitmap bitmap = zoomBitmap(resultImage, (int)(resultImage.getWidth()*scale), (int)(resultImage.getHeight()*scale));
			WeixinManager.sharedManager().sendImageReqToWeixin(fileCameraPath, Bitmap2Bytes(bitmap), "", "");
		}
		catch(Throwable e)
		{
			
		}
	}	

	
	public void shareToSquare(Bitmap resultImage)
	{
		try
		{
			// Same 300-pixel thumbnail rule as shareToWeixin.
			double scale = Math.min(300.0 / resultImage.getWidth(), 300.0 / resultImage.getHeight());

	        // Opening the stream truncates any existing file, so an earlier export at this path is
	        // replaced.
	        FileOutputStream out = new FileOutputStream(fileCameraPath);
	        resultImage.compress(Bitmap.CompressFormat.JPEG, 86, out);
	        out.close();

			Bitmap bitmap = zoomBitmap(resultImage, (int)(resultImage.getWidth()*scale), (int)(resultImage.getHeight()*scale));
			WeixinManager.sharedManager().sendImageReqToSquare(fileCameraPath, Bitmap2Bytes(bitmap), "", "");
		}
		catch(Throwable e)
		{
			
		}
	}	

	public void saveToAlbum(Bitmap resultImage)
	{
		try
		{
	        FileOutputStream out = new FileOutputStream(fileCameraPath);
	        resultImage.compress(Bitmap.CompressFormat.JPEG, 86, out);
	        out.close();
		    // The gallery entry is made from the bitmap itself, not from the file just written.
		    // The two empty strings are the title and description.
		    MediaStore.Images.Media.insertImage(this.getContentResolver(), resultImage, "" , "");
		    Toast.makeText(this, "保存成功", Toast.LENGTH_LONG).show();
		}
		catch(Throwable e)
		{
			// Reached on any throwable, including a failed file write before the gallery insert.
			Toast.makeText(this, "保存失败", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * One action per share-sheet item, run when that item is selected.
	 */
	public interface Operator
	{
		public void work();
	}
	
	/**
	 * Set once by getTempFile in onCreate and null until then.
	 */
	String	fileCameraPath;
	private File getTempFile() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date();
		String str = format.format(date);
		// The name is the 14-digit time of creation plus .jpg, appended to UIApplication.mAppPath
		// with no separator added here.
		fileCameraPath = UIApplication.mAppPath + str + ".jpg";
		return new File(fileCameraPath);
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Reports the menu as handled without adding any items.
		return true;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Views removed from the pager are reused rather than inflated again, so the number of views
	 * stays small however many pictures there are.
	 */
	public class MyAdapter extends PagerAdapter {

		Activity activity;
		// Pages removed from the pager, reused by instantiateItem
		ArrayList<View> mViewList = new ArrayList<View>();
		/**
		 * Pages cache their images in memory and on disk, so revisiting a page can be served
		 * without a new download.
		 */
		DisplayImageOptions 	mOptions = new DisplayImageOptions.Builder()
		.cacheInMemory()
		.cacheOnDisc()
		.build();

		public MyAdapter(Activity context) {
			activity = context;
		}

		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		public void destroyItem(View container, int position, Object object) {
			View view = (View) object;
			((ViewPager) container).removeView(view);
			// The detached view is kept for reuse and still holds its last bitmap until
			// instantiateItem clears it.
			mViewList.add(view);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View view;
			if (mViewList.isEmpty()) {
				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.image_item, null);
			} else {
				// Takes the oldest cached page.
				view = mViewList.remove(0);
			}

			ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
			// Clears the recycled page's old picture so it does not show while the new URL loads.
			imageView.setImageBitmap(null);

			String url = images.get(position).origURL;
			ImageLoader.getInstance().displayImage(url, imageView, mOptions);

			((ViewPager) container).addView(view, 0);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved, so restoreState has nothing to read.
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}
	}

}
