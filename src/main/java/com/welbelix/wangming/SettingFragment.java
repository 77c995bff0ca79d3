/*
 * Builds the settings tab view. The version label reads UIApplication.getApp().getVersion() once,
 * when the view is created, and the rate button passes the hosting activity to RateManager's
 * shared manager.
 */
package com.welbelix.wangming;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welbelix.lib.RateManager;

/**
 * Tab 4: the app's version and an entry that opens the rate dialog.
 */
public class SettingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        TextView tv_version = (TextView) view.findViewById(R.id.tv_version);
        tv_version.setText("版本 " + UIApplication.getApp().getVersion());
        view.findViewById(R.id.btn_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity is called when the button is clicked, not captured when the view is
                // created.
                RateManager.sharedManager().rateMe(getActivity());
            }
        });
        return view;
    }
}
