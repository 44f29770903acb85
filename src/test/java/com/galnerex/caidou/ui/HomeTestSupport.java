package com.galnerex.caidou.ui;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnerex.caidou.AppTestSupport;
import com.galnerex.mrouter.core.BuildConfigs;
import com.ixnevel.corelib.core.AppConfigHelper;
import com.ixnevel.corelib.core.network.Api;
import com.ixnevel.corelib.entity.LoginEntity;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.schedulers.Schedulers;

/** What the home and me-tab tests share: a session of a seed account, finding shown views. */
public final class HomeTestSupport {

    private HomeTestSupport() {
    }

    /** Signs in as sign-in does: the token and the user are stored. */
    public static void signIn(String account) {
        AppTestSupport.server();
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("password", "123456");
        LoginEntity login = Api.instance().getUserService().login(params)
                .subscribeOn(Schedulers.io()).blockingFirst().data;
        BuildConfigs.getInstance().setAccessToken(login.token);
        AppConfigHelper.instance().saveUserInfo(login.user);
    }

    /** The shown view whose text is text, or null. */
    public static TextView shownText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = shownText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static boolean shows(Dialog dialog, String text) {
        return dialog != null && dialog.isShowing() && shownText(dialog.getWindow().getDecorView(), text) != null;
    }
}
