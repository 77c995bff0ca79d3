/*
 * Shows a two-pane picker: on the left, categories from DataManager; on the right, names drawn at
 * random from the selected category. Tapping a category or the random button refills the same
 * names_strs list in place and notifies nameAdapter, because the adapter holds that exact list
 * object. Tapping a name opens a dialog that adds it to the favorites file or copies it. A
 * favorites button opens FavorActivity. A banner ad sits at the bottom unless
 * RemoteManager.inReview() returns true, in which case its container is hidden.
 */
package com.welbelix.wangming;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbelix.lib.RemoteManager;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends Fragment {
    private ListView lv_category;
    private ListView lv_names;
    
    private List<String> category_strs;
    private List<String> names_strs;
    
    BannerView bv;
    private List<String> favorList;
    CategoryAdapter categoryAdapter;
    ArrayAdapter<String> nameAdapter;


    /**
     * Index into category_strs of the selected category; getNames and the adapter's highlight both
     * read it, so it must stay within that list's bounds.
     */
    private int category_cur_pos = 0;

    @Override  
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle saveInstanceState) {
		 View view = inflater.inflate(R.layout.category, container, false);
		 // getCategory replaces this list with DataManager's shared list right away; that list
		 // must already be filled, or getNames fails on get(0).
		 category_strs = new ArrayList<String>();
		 getCategory();
	     lv_category = (ListView)view.findViewById(R.id.lv_category);
	     lv_names = (ListView)view.findViewById(R.id.lv_names);
	     categoryAdapter = new CategoryAdapter(getActivity());
	     lv_category.setAdapter(categoryAdapter);
	     // The highlight itself comes from getView comparing against category_cur_pos, which is
	     // why the click handler also notifies categoryAdapter.
	     lv_category.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	     names_strs = getNames();
	     // The adapter keeps this names_strs object, so later updates clear and refill it instead
	     // of assigning a new list.
	     nameAdapter = new ArrayAdapter<String>(view.getContext(),R.layout.listitem2,R.id.listitemtxt, names_strs);

	     
	     lv_category.setOnItemClickListener(new AdapterView.OnItemClickListener(){

	    	@Override
	 		public void onItemClick(AdapterView<?> parent, View view,
	 				int position, long id) {
	    		// Every click draws a fresh random batch, even when the tapped category is already
	    		// selected.
	    		category_cur_pos = position;
	    		names_strs.clear();
	    		names_strs.addAll(getNames());
	    		nameAdapter.notifyDataSetChanged();
	    		categoryAdapter.notifyDataSetChanged();
			}
      });
	     
	     lv_names.setOnItemClickListener(new AdapterView.OnItemClickListener(){

		    	@Override
		 		public void onItemClick(AdapterView<?> parent, View view,
		 		final int position, long id) {
		    		
		    		// position is captured for the dialog callback and looked up again in
		    		// names_strs only when an action is chosen.
		    		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		    		builder.setIcon(R.drawable.ic_launcher);
		    		builder.setTitle("选择一个动作");
		    		//    指定下拉列表的显示数据
		    		final String[] actions = {"添加收藏", "复制", "取消"};
		    		//    设置一个下拉的列表选择项
		    		builder.setItems(actions, new DialogInterface.OnClickListener() 
		    		{
		    		    public void onClick(DialogInterface dialog, int which) 
		    		    {
		    		    	 // which indexes actions: 0 adds the name to favorites, 1 copies it,
		    		    	 // and 2 only shows a toast.
		    		    	 if(which == 0)
		    		    	 {
		    		    		 addToFavor( position);
		    		    		 // This toast shows even when addToFavor skipped a duplicate or
		    		    		 // swallowed an exception.
		    		    		 Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_SHORT).show();
		    		    	 }
		    		    	 else if(which == 1)
		    		    	 {
		    		    		// The android.text.ClipboardManager setText call puts the name on
		    		    		// the clipboard as plain text.
		    		    		ClipboardManager clipboardManager = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);  
		    		    		clipboardManager.setText(names_strs.get(position));
		    		    		 Toast.makeText(getActivity(), "复制成功", Toast.LENGTH_SHORT).show();
		    		    	 }
		    		    	 else
		    		    	 {
		    		    		 Toast.makeText(getActivity(), "取消操作", Toast.LENGTH_SHORT).show();
		    		    	 }
		    		     }
		    		  });
		    		builder.show();
				}
	      });
	
	     lv_names.setAdapter(nameAdapter);
	     
	     Button btn = (Button)view.findViewById(R.id.btn_random);
	     btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showRandom();
			}
	    	 
	     });
	    
	     
	     Button btn1 = (Button)view.findViewById(R.id.btn_favor);
	     btn1.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent =new Intent(getActivity(),FavorActivity.class);
				getActivity().startActivity(intent);
				
			}
	    	 
	     });
	     
		 RelativeLayout l = (RelativeLayout)view.findViewById(R.id.adcontent);
	     
		 // The banner is built and configured every time, but it is attached and loaded only when
		 // inReview() is false below.
		 this.bv = new BannerView(this.getActivity(),  ADSize.BANNER, "1104785033", "9020600559431083");
		 
		 bv.setRefresh(30);
		 bv.setADListener(new AbstractBannerADListener() {

				@Override
				public void onNoAD(int arg0) {

				}

				@Override
				public void onADReceiv() {

				}
			});
		 RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Pins the banner to the bottom center of the adcontent layout.
			lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			bv.setLayoutParams(lp1);

		// When inReview() is true, the whole ad container is set to GONE so it takes no space.
		if(!RemoteManager.sharedManager().inReview())
		{
			l.addView(bv);
			bv.loadAD();
		}
		else
		{
			l.setVisibility(View.GONE);
		}
		
		return view;
   }

    
    

	/**
	 * Returns DataManager's own static list, not a copy, so any change made to category_strs
	 * changes the shared category list too.
	 */
	private List<String> getCategory() {
		category_strs = UIApplication.dataManager.getNameCategoryList();
        return category_strs;
    }

    /**
     * Reads the selected category's title and asks DataManager for a random batch of
     * randomNameCount names from it.
     */
    private List<String> getNames() {
    	String title = category_strs.get(category_cur_pos);
        return UIApplication.dataManager.getRandomNamesByTitle(title);
    }

    
    /**
     * Reads the favorites file, appends the tapped name only if no equal entry exists, and writes
     * the whole list back; favoring "A" twice leaves one "A". Any exception is swallowed, leaving
     * the file as it was.
     */
    private void addToFavor(int position)
    {
    	try{
    		boolean isadd = true;
	    	favorList = UIApplication.dataManager.getFavor();    	
	    	for(int i = 0;i < favorList.size() ;i ++)
	    	{
	    		if(favorList.get(i).equals(names_strs.get(position)))
	    		{
	    			isadd = false;
	    			break;
	    		}
	    	}
	    	if(isadd)
	    		favorList.add(names_strs.get(position));
	    	UIApplication.dataManager.setFavor(favorList);  	
    	}catch(Exception e){}
    }
    
    /**
     * Draws category rows: the row at category_cur_pos gets a light background and blue text, and
     * every other row gets a transparent background and grey text.
     */
    private class CategoryAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public CategoryAdapter(Context context) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return category_strs.size();
        }

        @Override
        public Object getItem(int position) {
            return category_strs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	// A new row is inflated on every call, ignoring convertView, so both color branches
        	// must set their values in full.
        	View view = inflater.inflate(R.layout.listitem, null, false);
            TextView tv = (TextView) view.findViewById(R.id.listitemtxt);
            tv.setText(category_strs.get(position));
            if (position == category_cur_pos)
            {
            	view.setBackgroundColor(Color.parseColor("#F9F9F9"));
            	tv.setTextColor(Color.parseColor("#1565D0"));
            }
            else
            {
            	// 0 is a fully transparent color, which clears any earlier highlight.
            	view.setBackgroundColor(0);
            	tv.setTextColor(Color.parseColor("#6D6D7B"));
            }
            return view;
        }
      

    }
  
    
    /**
     * Redraws names from the current category in place, like tapping the selected category again,
     * but without refreshing the category list.
     */
    public void showRandom() {
    	names_strs.clear();
        names_strs.addAll(getNames());
        nameAdapter.notifyDataSetChanged();
    }
}
