/*
 * Fills the hot word list and keeps it current. onCreateView registers for "words_updated" and
 * asks DataManager2 to update its hot words, and each notification copies DataManager2's words
 * into the list the adapter shows. The observer is removed in onDestroyView to match the add in
 * onCreateView. Tapping a word, or submitting text from the search box, starts SearchActivity with
 * that text under "key".
 */
package com.welbelix.wangming;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welbelix.lib.NotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Tab 3: the hot words and a search box; both open SearchActivity with the chosen text.
 */
public class SearchFragment extends Fragment {
    // The adapter's list, refreshed in place from DataManager2.words.
    private ArrayList<String> words = new ArrayList<String>();
    /**
     * This is set in onCreateView before the observer is added, because showWords dereferences it.
     */
    private ArrayAdapter<String> wordAdapter;

    /**
     * It is kept in a field so that the same instance can later be passed to removeObserver.
     */
    private NotificationCenter.Observer wordsObserver = new NotificationCenter.Observer() {
        @Override
        public void onNotification(String name, HashMap<String, Object> info) {
            showWords();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        ListView lv_words = (ListView) view.findViewById(R.id.lv_words);
        wordAdapter = new ArrayAdapter<String>(view.getContext(), R.layout.listitem2, R.id.listitemtxt, words);
        lv_words.setAdapter(wordAdapter);
        // This shows whatever words DataManager2 already holds, without waiting for the update
        // request.
        showWords();

        lv_words.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes words directly, because this ListView has no header rows.
                search(words.get(position));
            }
        });

        EditText edit_search = (EditText) view.findViewById(R.id.edit_search);
        edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String text = v.getText().toString();
                // Only the IME search action with non-empty text starts a search; anything else
                // returns false so the default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && text.length() > 0) {
                    search(text);
                    return true;
                }
                return false;
            }
        });

        // The observer is registered before updateHotWords, so a notification posted during that
        // call is not missed.
        NotificationCenter.defaultCenter().addObserver("words_updated", wordsObserver);
        DataManager2.sharedManager().updateHotWords();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Without this removal, the center would keep the observer, and through it this fragment,
        // after its view is gone.
        NotificationCenter.defaultCenter().removeObserver("words_updated", wordsObserver);
        super.onDestroyView();
    }

    private void showWords() {
        // The same list object the adapter was built with is cleared and refilled, so
        // notifyDataSetChanged shows the new words without replacing the list.
        words.clear();
        words.addAll(DataManager2.sharedManager().words);
        wordAdapter.notifyDataSetChanged();
    }

    private void search(String text) {
        startActivity(new Intent(getActivity(), SearchActivity.class).putExtra("key", text));
    }
}
