/*
 * The feedback screen reads the text field on submit, trims it and refuses an empty result with a
 * toast. Otherwise it posts the text with the access token through the user service on an io
 * thread, and back on the main thread it thanks the user and closes once the server replies.
 */
package com.galnerex.my.ui.feedback;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.EditText;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galnerex.mrouter.CoreRouter;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.my.R;
import com.ixnevel.corelib.core.base.BaseActivity;
import com.ixnevel.corelib.core.network.Api;
import com.ixnevel.corelib.core.network.observer.XSObserver;
import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.corelib.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 意见反馈: sends the written text to the server; an empty text is refused.
 */
@Route(path = CoreRouter.PATH_FEEDBACK)
public class FeedBackActivity extends BaseActivity {

    private EditText mContentView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ssound_activity_feedback);
        mContentView = findViewById(R.id.feedback_content);
        // Each tap runs submit, which reads the field again.
        findViewById(R.id.feedback_submit).setOnClickListener(v -> submit());
    }

    private void submit() {
        // Because the text is trimmed first, text made only of spaces also counts as empty.
        String content = mContentView.getText().toString().trim();
        if (content.isEmpty()) {
            ToastUtils.showCenterToast("请输入反馈内容");
            return;
        }
        Map<String, String> params = new HashMap<>();
        // The token is read at submit time, so it belongs to whoever is signed in at that moment.
        params.put("access-token", BuildConfigs.getInstance().getAccessToken());
        params.put("content", content);
        Api.instance().getUserService().feedback(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new XSObserver<BaseEntity<Boolean>>() {
                    // onError is not overridden here, so on failure finish is never called and the
                    // typed text stays in the field.
                    @Override
                    public void onNext(BaseEntity<Boolean> entity) {
                        ToastUtils.showCenterToast("感谢您的反馈");
                        finish();
                    }
                });
    }
}
