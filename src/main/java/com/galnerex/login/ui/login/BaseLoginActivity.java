/*
 * Reads account and password from the layout and sends them to the user service's login call on an
 * IO thread. The answer is handled on the main thread. The button is the only trigger, and it
 * stays disabled while a request is in flight.
 */
package com.galnerex.login.ui.login;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galnerex.login.R;
import com.galnerex.mrouter.CoreRouter;
import com.galnerex.mrouter.core.BuildConfigs;
import com.ixnevel.corelib.core.AppConfigHelper;
import com.ixnevel.corelib.core.network.Api;
import com.ixnevel.corelib.core.network.error.XSServerException;
import com.ixnevel.corelib.core.network.observer.XSObserver;
import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.corelib.entity.LoginEntity;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Sign-in: account and password. On success the access token goes to BuildConfigs and the user's
 * fields to UserInfoConfigs, then home opens.
 */
public class BaseLoginActivity extends AppCompatActivity {

    private EditText mAccountEt;
    private EditText mPasswordEt;
    private Button mLoginBt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ssound_activity_login);
        mAccountEt = findViewById(R.id.net_login_account);
        mPasswordEt = findViewById(R.id.net_login_password);
        mLoginBt = findViewById(R.id.net_login_button);
        mLoginBt.setOnClickListener(v -> login());
    }

    private void login() {
        // Only the account is trimmed. The password is sent exactly as typed, so spaces in it
        // count.
        String account = mAccountEt.getText().toString().trim();
        String password = mPasswordEt.getText().toString();
        // Anything empty after trimming stops here with a toast and sends no request, for example
        // an account made only of spaces.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.net_login_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Off until the server answers, so one tap signs in once.
        mLoginBt.setEnabled(false);
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        // subscribeOn runs the request off the main thread, and observeOn brings the callbacks
        // back to it, which the toasts, view changes and finish() need.
        Api.instance().getUserService().login(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new XSObserver<BaseEntity<LoginEntity>>() {
                    @Override
                    public void onNext(BaseEntity<LoginEntity> entity) {
                        // Token and user are saved before routing home. finish() then closes this
                        // screen, so going back from home does not return to sign-in.
                        BuildConfigs.getInstance().setAccessToken(entity.data.token);
                        AppConfigHelper.instance().saveUserInfo(entity.data.user);
                        CoreRouter.getInstance().mainActivityHome();
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Re-enabled on every error, so the user can try again.
                        mLoginBt.setEnabled(true);
                        // A server-side refusal shows its own message; any other error goes to
                        // XSObserver's default handling.
                        if (e instanceof XSServerException) {
                            Toast.makeText(BaseLoginActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            super.onError(e);
                        }
                    }
                });
    }
}
