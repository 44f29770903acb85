/*
 * The join-class screen. The join button sends the trimmed class code with the access token
 * through RetrofitRequestManager. On success the returned profile is stored through
 * AppConfigHelper, a toast names the class and the screen closes. On failure the server's message
 * is shown under the field and the screen stays open.
 */
package com.galnerex.task.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galnerex.mrouter.CoreRouter;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.task.R;
import com.ixnevel.corelib.core.AppConfigHelper;
import com.ixnevel.corelib.core.base.BaseActivity;
import com.ixnevel.corelib.core.network.Api;
import com.ixnevel.corelib.core.network.RetrofitRequestManager;
import com.ixnevel.corelib.core.network.observer.ObserverCallback;
import com.ixnevel.corelib.entity.UserInfoSettingEntity;
import com.ixnevel.corelib.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 加入班级: joins the class of the code the teacher gave; the homework tab then lists its works.
 */
@Route(path = CoreRouter.PATH_ADD_CLASS)
public class XSAddClassActivity extends BaseActivity {

    private EditText mCodeView;
    private TextView mMessageView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tasks_activity_add_class);
        ((TextView) findViewById(R.id.title_name)).setText(R.string.tasks_add_class);
        // The settings entry in the shared title bar is hidden on this screen.
        findViewById(R.id.student_setting).setVisibility(View.GONE);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        mCodeView = findViewById(R.id.tasks_class_code);
        mMessageView = findViewById(R.id.tasks_join_message);
        findViewById(R.id.tasks_join_class).setOnClickListener(v -> joinClass());
    }

    private void joinClass() {
        // The previous failure message is cleared before each attempt so an old error does not
        // linger beside a new request.
        mMessageView.setText("");
        Map<String, String> params = new HashMap<>();
        params.put("access-token", BuildConfigs.getInstance().getAccessToken());
        // Only trimming is applied, so empty input is still sent and the server's reply decides.
        params.put("code", mCodeView.getText().toString().trim());
        RetrofitRequestManager<UserInfoSettingEntity> request = new RetrofitRequestManager<>(this);
        request.setSourceObservable(Api.instance().getTaskService().joinClass(params));
        request.setObserverCallback(new ObserverCallback<UserInfoSettingEntity>() {
            @Override
            public void onSuccess(UserInfoSettingEntity user) {
                // The profile is saved before finish, so it is stored by the time the previous
                // screen resumes.
                AppConfigHelper.instance().saveUserInfo(user);
                // The success text is formatted with the class name from the returned profile.
                ToastUtils.showShort(getString(R.string.tasks_add_class_success, user.className));
                finish();
            }

            @Override
            public void onFailure(String code, String message, boolean isHttpError) {
                // code and isHttpError are not used, and whatever message arrives is shown as it
                // is.
                mMessageView.setText(message);
            }
        });
        // Nothing is sent until subscribe is called, which happens after the source and the
        // callback are set.
        request.subscribe();
    }
}
