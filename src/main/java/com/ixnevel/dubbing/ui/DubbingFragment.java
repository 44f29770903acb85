/*
 * Shows a centred text view built in code instead of from a layout. It sets the static start flag
 * every time a view is created, and nothing here sets the flag back to false.
 */
package com.ixnevel.dubbing.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The 配音 tab's page.
 */
public class DubbingFragment extends Fragment {

    /**
     * True once the page has been shown.
     */
    public static boolean start;

    public static DubbingFragment newInstance() {
        return new DubbingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        start = true;
        TextView view = new TextView(inflater.getContext());
        view.setGravity(Gravity.CENTER);
        view.setText("配音\n暂无配音内容");
        return view;
    }
}
