/*
 * Shows a countdown one second per step, then closes with RESULT_CODE. Callers open it through
 * start and receive REQUEST_CODE with that result in onActivityResult. onDestroy drops pending
 * ticks, so a screen closed early stops counting and never sets the result.
 */
package com.galnerex.interactive.ui.interactive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.galnerex.interactive.R;

/**
 * Counts 3, 2, 1 before an exercise starts, then returns to the caller (request 100, result 200).
 */
public class CountDownActivity extends Activity {
    public static final int REQUEST_CODE = 100;
    public static final int RESULT_CODE = 200;
    /**
     * Bound to the main looper so tick can update the TextView directly.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TextView mNumberTv;
    private int mCount = 3;

    public static void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, CountDownActivity.class), REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ssound_activity_count_down);
        mNumberTv = findViewById(R.id.ssound_count_down_tv);
        mNumberTv.setText(String.valueOf(mCount));
        mHandler.postDelayed(this::tick, 1000);
    }

    /**
     * Trace: 3 is shown in onCreate, 2 after one second, 1 after two. After three seconds mCount
     * reaches 0 and the screen closes, so 0 is never displayed.
     */
    private void tick() {
        mCount--;
        if (mCount > 0) {
            mNumberTv.setText(String.valueOf(mCount));
            mHandler.postDelayed(this::tick, 1000);
        } else {
            setResult(RESULT_CODE);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Without this, a tick queued before the user left would still run on the destroyed
        // activity.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
