/*
 * Translucent screen routed at "/main/activity_operation" that offers a close button and a detail
 * button. The close button only finishes the screen, while the detail button first posts event
 * 50110. On destroy it sets the "red_dot" preference, which AppHomeActivity reads to show the tab
 * red dot when it builds its tabs.
 */
package com.galnerex.caidou.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.example.ui.utils.statusbar.StatusBarCompat;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.utils.XSSpUtil;
import com.galnerex.caidou.R;

@Route(path = "/main/activity_operation")
public class OperationTransActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ssound_activity_layout_operation);
        StatusBarCompat.setTranslucent(getWindow(), true);
        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        findViewById(R.id.id_operation_close).setOnClickListener(closeListener);
        // The event is posted before finish so subscribers receive it while this screen is still
        // closing.
        findViewById(R.id.id_operation_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBusManager.getInstance()
                        .post(new EventBusManager.MessageEvent(50110));
                finish();
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This runs whichever button closed the screen, so the red dot flag is set after every
        // visit.
        XSSpUtil.getSingleInstance().putBoolean("red_dot", true);
    }

    /**
     * Back presses are ignored, so only the close or detail button can dismiss this screen.
     */
    @Override
    public void onBackPressed() {
    }
}
