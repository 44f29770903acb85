package com.example.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.example.ui.R;

/**
 * Explains the scoring of a reading: what the colours of the score and of the sounds mean.
 */
public class TipsEvalDialog extends Dialog {

    public TipsEvalDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ssound_dialog_tips_eval);
        findViewById(R.id.ssound_tips_eval_ok).setOnClickListener(v -> dismiss());
    }
}
