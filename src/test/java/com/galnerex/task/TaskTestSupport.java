package com.galnerex.task;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;

import com.galnerex.caidou.AppTestSupport;
import com.galnerex.mrouter.core.UserInfoConfigs;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.List;

/** The homework and mock exam tests' steps: sign a seed user in, wait for a text, pull. */
final class TaskTestSupport {

    private TaskTestSupport() {
    }

    /** Signs the seed user in on the server and in the app's settings. */
    static JsonObject signIn(String userId) {
        JsonObject user = AppTestSupport.signIn(userId);
        UserInfoConfigs.getInstance().setClassId(user.get("classId").getAsString());
        UserInfoConfigs.getInstance().setIsVip(user.get("isVip").getAsInt());
        return user;
    }

    /** The shown texts once the text is among them (a server answer has shown). */
    static List<String> shownAfter(Activity activity, String text) {
        AppTestSupport.idleUntil(() -> AppTestSupport.visibleTexts(activity).contains(text));
        return AppTestSupport.visibleTexts(activity);
    }

    /** A pull on the list: the swipe layout's listener runs, as after the gesture. */
    static void pull(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
