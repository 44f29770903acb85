/*
 * A screen for entering a true name. save trims the input and refuses an empty one with a toast,
 * then disables the save button and sends the name with the access token to the user service. On
 * success the returned profile is saved through AppConfigHelper and the screen finishes; on error
 * the button is enabled again so the user can retry.
 */
package com.galnerex.my.ui.setting;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.my.R;
import com.ixnevel.corelib.core.AppConfigHelper;
import com.ixnevel.corelib.core.network.Api;
import com.ixnevel.corelib.core.network.observer.XSObserver;
import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.corelib.entity.UserInfoSettingEntity;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Sets the user's true name, which home asks for when UserInfoConfigs holds none (bundle
 * "FromActivity" names the opener). The name is saved on the server and in UserInfoConfigs, then
 * the screen closes, back to the opener.
 */
public class SettingNameActivity extends AppCompatActivity {

    private EditText mNameEt;
    private Button mSaveBt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ssound_activity_setting_name);
        mNameEt = findViewById(R.id.net_setting_name_input);
        mSaveBt = findViewById(R.id.net_setting_name_save);
        mSaveBt.setOnClickListener(v -> save());
    }

    private void save() {
        String name = mNameEt.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.net_setting_name_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The button is disabled before the request so repeated taps cannot send the name twice
        // while it is in flight.
        mSaveBt.setEnabled(false);
        Map<String, String> params = new HashMap<>();
        params.put("access-token", BuildConfigs.getInstance().getAccessToken());
        params.put("truename", name);
        Api.instance().getUserService().setTrueName(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new XSObserver<BaseEntity<UserInfoSettingEntity>>() {
                    @Override
                    public void onNext(BaseEntity<UserInfoSettingEntity> entity) {
                        // The server's returned profile is stored, not the typed text, so the
                        // local copy reflects what the server sent back.
                        AppConfigHelper.instance().saveUserInfo(entity.data);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The button is enabled again before the base handler runs, so a retry is
                        // possible whatever that handler shows.
                        mSaveBt.setEnabled(true);
                        // super.onError keeps the shared XSObserver error handling.
                        super.onError(e);
                    }
                });
    }
}
