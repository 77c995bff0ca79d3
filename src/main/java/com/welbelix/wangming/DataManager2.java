/*
 * Keeps the user's favorite pictures and a list of hot words in memory, and persists them as JSON
 * files under UIApplication.mAppPath: favorites go to favor2.json and words to words.json. The
 * constructor reads both files, so the shared instance from sharedManager is filled on first
 * access. addFavor, removeFavor and clear each rewrite the whole favorites file through saveData.
 * updateHotWords fetches words asynchronously, caches the raw reply, replaces the list and posts
 * "words_updated" on the main thread. Favorites are matched by origURL, ignoring case.
 */
package com.welbelix.wangming;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.welbelix.lib.FileHelper;
import com.welbelix.lib.JsonHelper;
import com.welbelix.lib.NotificationCenter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class DataManager2 {
	/**
	 * Created on the first sharedManager call and reused after that.
	 */
	private static DataManager2 _instance = null;
	/**
	 * Newest first, because addFavor inserts at index 0; saveData writes the list in this order.
	 */
	public ArrayList<PicInfo> pics = new ArrayList<>();
	/**
	 * Replaced as a whole, and only when the parsed JSON has a "words" key; otherwise the old list
	 * is kept.
	 */
	public ArrayList<String> words = new ArrayList<>();
	public DataManager2() {
		loadData();
	}
	
	public static DataManager2 sharedManager() {
		if ( _instance == null ) {
			_instance = new DataManager2();
		}
		return _instance;
	}

	public void updateHotWords() {
		String url = "http://hotwords.example/soso/content/get_words.php?count=15";
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					String strResponse = new String(responseBody, "utf-8");
					// The raw reply is cached before parsing, so the next loadData restores the
					// same words.
					FileHelper.writeFileAsString(UIApplication.mAppPath + "words.json", strResponse);
					Map<String,?> map = JsonHelper.toMap(strResponse);
					if ( map.containsKey("words")) {
						words.clear();
						words.addAll((List<String>)map.get("words"));
					}
					// Posted whether or not the reply contained a "words" key.
					UIApplication.getApp().postInMainThread(new Runnable()
					{
						@Override
						public void run() {
							NotificationCenter.defaultCenter().postNotification("words_updated", new HashMap<String,Object>());
						}
					});

				} catch (Throwable e) {
					
				}

				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

			}
		});
	}
	
	/**
	 * pics is cleared first because loadData only appends to it; without that, every reload would
	 * duplicate all favorites.
	 */
	public void reloadData() {
		File dir = new File(UIApplication.mAppPath);
		if ( !dir.exists()) {
			dir.mkdirs();
		}
		pics.clear();
		loadData();
	}
	
	private void loadData() {
		try {
			String content = FileHelper.readFileAsString(UIApplication.mAppPath + "favor2.json");
			if ( content!=null ) {
				// Each array element is an object with "orig" and "thumb"; a missing key leaves
				// that URL null.
				List<Object> list = (List<Object>)JsonHelper.toList(content);
				for ( int i=0; i<list.size(); i++) {
					Map<String,String> map = (Map<String,String>)list.get(i);
					PicInfo pic =new PicInfo();
					pic.origURL = map.get("orig");
					pic.thumbURL = map.get("thumb");
					pics.add(pic);
				}
			}
			// Shares one try block with the favorites parse, so a failure there also skips loading
			// the words.
			content = FileHelper.readFileAsString(UIApplication.mAppPath + "words.json");
			if ( content!=null ) {
				Map<String,?> map = JsonHelper.toMap(content);
				if ( map.containsKey("words")) {
					words.clear();
					words.addAll((List<String>)map.get("words"));
				}
			}

		} catch ( Throwable e ) {
			
		}
	}
	
	/**
	 * Writes only the non-null URLs of each favorite, so a pic with just origURL becomes {"orig":
	 * ...}; write errors are swallowed.
	 */
	public void saveData() {
		ArrayList<Object> arr = new ArrayList<>();
		for ( int i=0; i<pics.size(); i++ ) {
			PicInfo pic = pics.get(i);
			HashMap<String,String> map = new HashMap<>();
			if ( pic.origURL!=null ) {
				map.put("orig", pic.origURL);
			}
			if ( pic.thumbURL!=null ) {
				map.put("thumb", pic.thumbURL);
			}
			arr.add(map);
		}
		try {
			String json = JsonHelper.toJSON(arr).toString();
			FileHelper.writeFileAsString(UIApplication.mAppPath + "favor2.json", json);
		} catch ( Throwable e) {
			
		}
	}
	
	/**
	 * No duplicate check is made here; isFavored is the way to test first.
	 */
	public void addFavor(PicInfo pic) {
		pics.add(0, pic);
		saveData();
	}
	
	/**
	 * Removes only the first entry whose origURL matches ignoring case; a null origURL matches
	 * nothing, yet the file is still rewritten.
	 */
	public void removeFavor(PicInfo pic) {
		for ( int i=0; i<pics.size(); i++ ) {
			if ( pics.get(i).origURL!=null && pic.origURL!=null && 
					pics.get(i).origURL.equalsIgnoreCase(pic.origURL)) {
				pics.remove(i);
				break;
			}
		}
		saveData();
	}
	
	/**
	 * Uses the same case-insensitive origURL match as removeFavor and returns false whenever
	 * either URL is null.
	 */
	public boolean isFavored(PicInfo pic) {
		for ( int i=0; i<pics.size(); i++ ) {
			if ( pics.get(i).origURL!=null && pic.origURL!=null && 
					pics.get(i).origURL.equalsIgnoreCase(pic.origURL)) {
				return true;
			}
		}
		return false;
	}
	
	public void clear() {
		pics.clear();
		saveData();
	}
}
