/*
 * Searches an online image service and shows the thumbnails in a grid, loading further pages as
 * the user scrolls. startSearch resets the shared images list and the received counter, then sends
 * the first request. fetchMore sends follow-up requests with start=received. Both install their
 * response handler as currentHandler. A reply only updates images, received and fetching if it
 * comes from that handler, so a new search overrides any pending one. ItemAdapter draws images,
 * and a tap hands the whole list and the tapped position to ImageActivity. Banner and interstitial
 * ads load only when RemoteManager's inReview() is false.
 */
package com.welbelix.wangming;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.welbelix.lib.DisplayUtil;
import com.welbelix.lib.JsonHelper;
import com.welbelix.lib.RemoteManager;
import com.welbelix.lib.WeixinManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Image search screen: each query fetches one page of results into images, and scrolling to the
 * bottom fetches the next page from offset received.
 */
public class SearchActivity extends Activity {

    ItemAdapter adapter;
    Button cancelBtn;
    EditText searchEdit;
    /**
     * Shared by the adapter, both response handlers and ImageActivity. It is only cleared and
     * refilled in place, never reassigned, so the adapter always reads the same list object.
     */
    ArrayList<PicInfo> images = new ArrayList<>();
    ProgressBar progressBar;
    BannerView bv;
    GridView gridView = null;
    public String mSearchKey = null;
    /**
     * True from the moment a request is sent until the current handler gets a reply, success or
     * failure. fetchMore does nothing while it is set, but startSearch ignores it and sends a new
     * request anyway.
     */
    public boolean fetching = false;
    /** The request whose reply is awaited; a reply to any other is dropped. */
    AsyncHttpResponseHandler currentHandler;
    /** Results the server has returned for mSearchKey, kept or not. */
    int received = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtil.setStatusBarTransparent(this);
        DisplayUtil.setStatusBarDark(this, true);
        setContentView(R.layout.activity_search);

        adapter = new ItemAdapter(this);
        cancelBtn = (Button)findViewById(R.id.btn_search);
        searchEdit = (EditText)findViewById(R.id.edit_search);
        progressBar = (ProgressBar)findViewById(R.id.progressbar_loading);
        gridView = (GridView) findViewById(R.id.gridview1);
        gridView.setAdapter(adapter);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWindow().peekDecorView();
                InputMethodManager inputManger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManger != null) {
                    // hideSoftInputFromWindow returns false when no keyboard was shown. So a tap
                    // with the keyboard open only hides it, and a tap with it already hidden
                    // closes the screen.
                    boolean ret = inputManger.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    if (!ret) {
                        finish();
                    }
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search. Returning true below consumes
                // every editor action, including ones that start nothing.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String text = v.getText().toString();
                    startSearch(text);
                }
                return true;
            }
        });


        RelativeLayout l = (RelativeLayout) findViewById(R.id.adcontent);
        bv = new BannerView(this, ADSize.BANNER, "YOUR_GDT_SEARCH_APP_ID", "YOUR_SEARCH_BANNER_POS_ID");
        bv.setRefresh(30);
        bv.setADListener(new AbstractBannerADListener() {

            @Override
            public void onNoAD(int errorCode) {
            }

            @Override
            public void onADReceiv() {
            }
        });

        // Pins the banner to the bottom of the adcontent container, centered horizontally.
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        bv.setLayoutParams(lp1);

        // When inReview() is true the banner is never attached or loaded, and the whole container
        // is hidden so it takes no space.
        if (!RemoteManager.sharedManager().inReview()) {
            l.addView(bv);
            bv.loadAD();
        }else {
            l.setVisibility(View.GONE);
        }

        // A key passed in the launching Intent under "key" is searched at once. The box is filled
        // afterwards so it shows what was searched.
        if (getIntent().hasExtra("key")) {
            String text = getIntent().getExtras().getString("key");
            startSearch(text);
            searchEdit.setText(text);
        }
        DisplayUtil.setStatusBarTransparent(this);
        DisplayUtil.setStatusBarDark(this, true);

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 判断滚动到底部
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                            // Only a stop with the last grid item on screen asks for a page.
                            // fetchMore rejects the call while a request is pending, so repeated
                            // stops at the bottom send at most one request at a time.
                            fetchMore();
                        }

                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything leaves the options menu empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the MobclickAgent.onPause call in onPause. The remote config is refreshed on
        // every resume, and startSearch reads inReview() again at each search.
        MobclickAgent.onResume(this);
        WeixinManager.sharedManager().regWeixin(this);
        RemoteManager.sharedManager().updateConfig();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void onClickListItem(int pos) {
        // ImageActivity receives the whole result list and the tapped index, not just the tapped
        // picture.
        ImageActivity.startPlay(this, images, pos);
    }

    public void startSearch(String strKey) {
        // A null key does nothing. While inReview() is true, a key exactly equal to one of the
        // masked words only shows a toast: state is untouched and the previous results stay on
        // screen.
        if (strKey != null) {
            ArrayList<String> masks = new ArrayList<>();
            Collections.addAll(masks, "做爱", "苍井空", "冲田杏梨");
            if (RemoteManager.sharedManager().inReview() && masks.contains(strKey)) {
                Toast.makeText(this, "您搜索的关键字尺度太大，请换其他关键字", Toast.LENGTH_LONG).show();
            } else {
                mSearchKey = strKey;
                if (!(RemoteManager.sharedManager().inReview())) {
                    // Math.random() is uniform in [0, 1), so roughly one search in five also loads
                    // an interstitial ad.
                    if (Math.random() > 0.8) {
                        this.showAD();
                    }
                }
                // Set before the lists are reset so that a scroll stop in the meantime cannot
                // start fetchMore until this first page has replied.
                fetching = true;
                searchEdit.clearFocus();
                // The progress bar is shown only here. Either handler of this request hides it;
                // fetchMore neither shows nor hides it.
                progressBar.setVisibility(View.VISIBLE);
                InputMethodManager inputManger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManger != null) {
                    inputManger.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }

                // Old results are cleared and the grid is notified before the request, and a reply
                // to an earlier request is dropped, so the new page never mixes with the old one.
                images.clear();
                received = 0;
                adapter.notifyDataSetChanged();

                // start=0 asks for the first page. fetchMore builds the same URL with start set to
                // the number of results already returned.
                String strURL = "http://pic.sogou.com/pics?query=" + toURLEncoded(strKey) + "&mood=0&picformat=0&mode=1&di=0&p=40030500&dp=1&w=05009900&dr=1&_asf=pic.sogou.com&start=0&reqType=ajax&tn=0&reqFrom=result";

                AsyncHttpClient client = new AsyncHttpClient();
                // Assigning currentHandler in the same expression makes this the only request
                // whose reply is accepted, until a later startSearch or fetchMore replaces it.
                client.get(strURL, currentHandler = new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        // A reply to a request that was overridden returns here without touching
                        // fetching, because the newer request owns that flag.
                        if (this != currentHandler) return;
                        try {
                            String resp = new String(bytes, "gb2312");
                            resp = resp.replace("\r", "");
                            resp = resp.replace("\n", "");
                            Map<String, ?> map = JsonHelper.toMap(resp);
                            // A reply without an items key adds nothing and leaves received
                            // unchanged.
                            if (map.containsKey("items")) {
                                List<Object> arr = (List<Object>) map.get("items");
                                // Items lacking thumbUrl or pic_url are skipped but still counted.
                                // For example, 48 items with 3 incomplete add 45 images and raise
                                // received by 48.
                                received += arr.size();
                                for (int n = 0; n < arr.size(); n++) {
                                    Map<String, ?> dic = (Map<String, ?>) arr.get(n);
                                    if (dic.containsKey("thumbUrl") && dic.containsKey("pic_url")) {
                                        PicInfo pic = new PicInfo();
                                        pic.origURL = (String) dic.get("pic_url");
                                        pic.thumbURL = (String) dic.get("thumbUrl");
                                        images.add(pic);
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } catch (Throwable e) {
                        }
                        // Any exception while decoding, parsing or casting is swallowed. Items
                        // added before it stay in images, and this line still clears fetching and
                        // hides the progress bar.
                        fetching = false;
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        // A failed first page shows a toast and clears fetching. images stays
                        // empty and received stays 0 from the reset above.
                        if (this != currentHandler) return;
                        progressBar.setVisibility(View.INVISIBLE);
                        Toast.makeText(SearchActivity.this, "网络不给力哦~", Toast.LENGTH_SHORT).show();
                        fetching = false;
                    }
                });
            }
        }
    }

    /**
     * Does nothing while a request is pending. The offset is received; for example, after 48
     * results are returned, the next request asks for start=48, however many of them were kept.
     */
    public void fetchMore() {
        if (!fetching) {
            fetching = true;
            // If no search has run yet, mSearchKey is null and toURLEncoded returns an empty
            // string, so the query parameter is sent empty.
            String strURL = "http://pic.sogou.com/pics?query=" + toURLEncoded(mSearchKey) + "&mood=0&picformat=0&mode=1&di=0&p=40030500&dp=1&w=05009900&dr=1&_asf=pic.sogou.com&start=" + received + "&reqType=ajax&tn=0&reqFrom=result";

            AsyncHttpClient client = new AsyncHttpClient();
            // Same parsing as the first page, but new items are appended after the ones already in
            // images, so earlier pages stay in the grid.
            client.get(strURL, currentHandler = new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    if (this != currentHandler) return;
                    try {
                        String resp = new String(bytes, "gb2312");
                        resp = resp.replace("\r", "");
                        resp = resp.replace("\n", "");
                        Map<String, ?> map = JsonHelper.toMap(resp);
                        if (map.containsKey("items")) {
                            List<Object> arr = (List<Object>) map.get("items");
                            received += arr.size();
                            for (int n = 0; n < arr.size(); n++) {
                                Map<String, ?> dic = (Map<String, ?>) arr.get(n);
                                if (dic.containsKey("thumbUrl") && dic.containsKey("pic_url")) {
                                    PicInfo pic = new PicInfo();
                                    pic.origURL = (String) dic.get("pic_url");
                                    pic.thumbURL = (String) dic.get("thumbUrl");
                                    images.add(pic);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } catch (Throwable e) {
                    }
                    fetching = false;
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    // A failed page load is silent: only fetching is cleared, so the next stop at
                    // the bottom retries the same offset.
                    if (this != currentHandler) return;
                    fetching = false;
                }
            });
        }
    }

    /**
     * Returns the key percent-encoded as UTF-8 in form-encoding style, e.g. "a b" becomes "a+b". A
     * null or empty key gives "", and so does an encoding failure, because str is still empty when
     * the catch returns it.
     */
    public static String toURLEncoded(String key) {
        if (key == null || key.equals("")) {
            return "";
        }
        String str = "";
        try {
            // key.getBytes() uses the platform default charset, which is UTF-8 on Android, so
            // decoding those bytes as UTF-8 gives back the same text before encoding.
            str = URLEncoder.encode(new String(key.getBytes(), "UTF-8"), "UTF-8");
            return str;
        } catch (Exception ex) {
            return str;
        }
    }

    /**
     * Created lazily by getIAD and reused for every later interstitial load.
     */
    InterstitialAD iad;

    private InterstitialAD getIAD() {
        if (iad == null) {
            iad = new InterstitialAD(this, "YOUR_GDT_APP_ID",
                "YOUR_INTERSTITIAL_POS_ID");
        }
        return iad;
    }

    private void showAD() {
        // Each call replaces the listener and loads again. The ad is shown full screen only once
        // it has arrived, and a missing ad is ignored.
        getIAD().setADListener(new AbstractInterstitialADListener() {
            @Override
            public void onNoAD(int arg0) {

            }

            @Override
            public void onADReceive() {
                iad.show();
            }
        });
        // iad is non-null here because getIAD has just created it if needed.
        iad.loadAD();
    }

    private void showAsPopup() {
        // Works like showAD, but a received ad is shown as a popup window instead.
        getIAD().setADListener(new AbstractInterstitialADListener() {
            @Override
            public void onNoAD(int arg0) {

            }

            @Override
            public void onADReceive() {
                iad.showAsPopupWindow();
            }
        });
        iad.loadAD();
    }

    /**
     * Reads the outer images list directly, so calling notifyDataSetChanged after changing images
     * is all the grid needs.
     */
    public class ItemAdapter extends BaseAdapter {

        Activity activity;
        DisplayImageOptions mOptions;

        public ItemAdapter(Activity activity) {
            this.activity = activity;
            // Thumbnails are cached both in memory and on disk, so a cell scrolled back into view
            // can be filled from the cache.
            mOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
        }

        @Override
        public int getCount() {
            return images != null ? images.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the PicInfo; the code here reads images
            // directly instead of calling getItem.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder {
            public ImageView image;
        }

        private View getView(View view, ViewGroup viewGroup, PicInfo pic) {
            ViewHolder viewHolder;

            // A view is reused only if its tag is a ViewHolder. Any other view is replaced by a
            // fresh inflation, which is then tagged, so findViewById runs once per cell view.
            if (view == null || (!(view.getTag() instanceof ViewHolder))) {
                view = activity.getLayoutInflater().inflate(R.layout.list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.image = (ImageView) view.findViewById(R.id.imageview);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            if (pic == null) {
                return null;
            }

            // Clearing the bitmap first stops a recycled cell from showing its previous picture
            // until the new thumbnail is loaded.
            viewHolder.image.setImageBitmap(null);

            ImageLoader.getInstance().displayImage(pic.thumbURL, viewHolder.image, mOptions);

            return view;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            PicInfo pic = images.get(position);

            View v = getView(view, viewGroup, pic);
            // The listener is set on every bind so that a recycled view always opens the position
            // it now shows.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListItem(position);
                }
            });
            return v;
        }
    }
}
