/*
 * Shows a two-pane nickname browser. The category list comes from the asset names2.json. Choosing
 * category p loads asset p.json: its hot list fills the name list, and its all list is kept for
 * the random button. names_strs is the list behind nameAdapter and is only changed in place with
 * clear and addAll, so the adapter sees each update. category_cur_pos links the category click,
 * the name loader and the highlight in CategoryAdapter. Tapping a name offers to copy it to the
 * clipboard, and a banner ad is added only when RemoteManager's inReview() is false.
 */
package com.welbelix.wangming;

import android.content.Context;
import android.content.DialogInterface;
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

import com.welbelix.lib.FileHelper;
import com.welbelix.lib.JsonHelper;
import com.welbelix.lib.RemoteManager;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SignatureFragment extends Fragment {

    // 右边栏所有可显示分类
    private List<String> category_strs;
    // 左边栏当前显示的昵称
    private List<String> names_strs;
    // 当前分类的全部名字
    private List<String> all_strs;
    // 右边栏类目的listView
    private ListView lv_category;
    // 左边栏昵称的listView
    private ListView lv_names;
    // 保存分类目录选中的位置
    private int category_cur_pos = 0;
    BannerView bv;
    CategoryAdapter categoryAdapter;
    ArrayAdapter<String> nameAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_signature, container, false);
        // 获取分类信息
        category_strs = new ArrayList<String>();
        // getCategory returns category_strs itself when names2.json cannot be read. The list
        // created just above then stays, so the categories are empty rather than null.
        category_strs = getCategory();

        // 获取左右 listView
        lv_category = (ListView) view.findViewById(R.id.lv_category);
        lv_names = (ListView) view.findViewById(R.id.lv_names);

        categoryAdapter = new CategoryAdapter(getActivity());
        lv_category.setAdapter(categoryAdapter);
        lv_category.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Loads category 0, since category_cur_pos starts at 0. This call also fills all_strs for
        // the random button.
        names_strs = getNames();

        // The adapter keeps this list object, which is why every later update changes names_strs
        // in place instead of assigning a new list.
        nameAdapter = new ArrayAdapter<>(view.getContext(), R.layout.listitem2, R.id.listitemtxt, names_strs);

        //添加listView选项监听器，找到数据，并更新左边界面
        lv_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 在右边点击分类后，更新左边List视图
                category_cur_pos = position;
                // Reloading reads position.json, e.g. 3.json for the fourth row. It replaces the
                // shown names with that category's hot list and swaps all_strs too. The category
                // adapter is notified so the highlight moves to the clicked row.
                names_strs.clear();
                names_strs.addAll(getNames());

                nameAdapter.notifyDataSetChanged();
                categoryAdapter.notifyDataSetChanged();
            }
        });

        //添加listView昵称选项监听器
        lv_names.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // position is captured at the tap, and names_strs is read again only when the copy
                // item is chosen, so the entry copied is whatever sits at that index then.
                final AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                builder.setIcon(R.drawable.ic_launcher);
                builder.setTitle("选择一个动作");
                String[] items = { "复制", "取消" };
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is the copy item; the other item only shows a toast.
                        if (which == 0) {
                            // 获取系统剪贴板
                            ClipboardManager clipboardManager = (ClipboardManager) getActivity().
                                    getSystemService(Context.CLIPBOARD_SERVICE);
                            // 设置剪贴板内容
                            clipboardManager.setText(names_strs.get(position));
                            Toast.makeText(getActivity(), "复制成功",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "取消操作",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.show();
            }
        });

        lv_names.setAdapter(nameAdapter);

        RelativeLayout l = (RelativeLayout) view.findViewById(R.id.adcontent);
        bv = new BannerView(getActivity(), ADSize.BANNER,
                "YOUR_GDT_APP_ID", "YOUR_SIGNATURE_BANNER_POS_ID");
        bv.setRefresh(30);
        bv.setADListener(new AbstractBannerADListener() {

            @Override
            public void onNoAD(int errorCode) {
            }

            @Override
            public void onADReceiv() {
            }
        });


        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        bv.setLayoutParams(lp1);

        // When inReview() is true the banner is neither attached nor loaded, and its container is
        // hidden.
        if (!RemoteManager.sharedManager().inReview()) {
            l.addView(bv);
            bv.loadAD();
        }else {
            l.setVisibility(View.GONE);
        }

        Button btn = (Button) view.findViewById(R.id.btn_random);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRandom();
            }
        });

        return view;
    }

    private List<String> getCategory() {
        // names2.json must hold a JSON array of strings. If the asset cannot be read,
        // category_strs is returned unchanged.
        String names_json = FileHelper.getFromAssets("names2.json", getActivity());
        if (names_json != null) {
            category_strs = (List<String>) JsonHelper.toList(names_json);
        }
        return category_strs;
    }

    private List<String> getNames() {
        // The asset name is the category index, e.g. index 2 reads 2.json, so the numbered assets
        // line up with the order of names2.json.
        String names_json = FileHelper.getFromAssets(category_cur_pos + ".json", getActivity());
        List<String> hot_strs = new ArrayList<>();
        // If the asset cannot be read, an empty list is returned and all_strs keeps the previous
        // category's names.
        if (names_json != null) {
            Map<String, ?> dic = JsonHelper.toMap(names_json);
            hot_strs = (List<String>) dic.get("hot");
            // Entries are trimmed in place in the parsed lists, so both the shown names and
            // all_strs lack surrounding whitespace.
            for (int i = 0; i < hot_strs.size(); i++) {
                hot_strs.set(i, hot_strs.get(i).trim());
            }

            all_strs = (List<String>) dic.get("all");
            for (int i = 0; i < all_strs.size(); i++) {
                all_strs.set(i, all_strs.get(i).trim());
            }
        }
        return hot_strs;
    }

    /**
     * Picks a random block of 40 names aligned to a multiple of 40. For example, with 130 names
     * and n = 97, start = 80, and 80 + 40 = 120 <= 130, so the block is 80..119. A block that would
     * run past the end of the list falls back to 0, so the last partial block is never chosen.
     */
    private List<String> getRandomNames() {
        int size = 40;
        List<String> list;
        if (all_strs.size() >= size) {
            int n = (int) (all_strs.size() * Math.random());
            int start = n / size * size;
            if (start + size > all_strs.size()) {
                start = 0;
            }
            // subList is a view of all_strs. showRandom copies its elements into names_strs with
            // addAll.
            list = all_strs.subList(start, start + size);  // toIdx - fromIdx = size
        } else {
            // With fewer than 40 names, the whole list is shown.
            list = all_strs;
        }
        return list;
    }

    public void showRandom() {
        // The random block replaces the shown names, but category_cur_pos and its highlight stay
        // as they were.
        names_strs.clear();
        names_strs.addAll(getRandomNames());
        nameAdapter.notifyDataSetChanged();
    }


    private class CategoryAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public CategoryAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            //利用layoutinflater获得View
            View view = inflater.inflate(R.layout.listitem, null, false);

            //封装view中的控件
            TextView tv = (TextView) view.findViewById(R.id.listitemtxt);
            //封装数据
            tv.setText(category_strs.get(position));
            // The row at category_cur_pos gets its own background and text color, and every other
            // row gets a transparent background. This is why notifyDataSetChanged after a click
            // moves the highlight.
            if (position == category_cur_pos) {
                view.setBackgroundColor(Color.parseColor("#F9F9F9"));
                tv.setTextColor(Color.parseColor("#1565D0"));
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
                tv.setTextColor(Color.parseColor("#6D6D7B"));
            }
            return view;
        }
    }
}
