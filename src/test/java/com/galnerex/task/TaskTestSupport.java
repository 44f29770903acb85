package com.galnerex.task;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;

import com.galnerex.caidou.AppTestSupport;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.core.UserInfoConfigs;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

/** The homework and mock exam tests' steps: sign a seed user in, show a tab, wait, pull. */
final class TaskTestSupport {

    private TaskTestSupport() {
    }

    /** Signs the seed user in on the server and in the app's settings. */
    static JsonObject signIn(String userId) {
        StubServer server = AppTestSupport.server();
        JsonObject user = server.find("users", userId);
        BuildConfigs.getInstance().setAccessToken(server.issueToken(user));
        UserInfoConfigs.getInstance().setClassId(user.get("classId").getAsString());
        UserInfoConfigs.getInstance().setIsVip(user.get("isVip").getAsInt());
        return user;
    }

    /** Shows the tab's fragment in an activity, as the home screen does. */
    static ActivityController<FragmentActivity> show(Fragment fragment) {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        return controller;
    }

    /** The screen the app opened last, started. */
    static <T extends Activity> T next(Class<T> type) {
        Intent intent = AppTestSupport.nextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits (idling the main looper) until a server answer has shown, at most 10 s. */
    static void waitFor(BooleanSupplier shown) {
        for (int i = 0; i < 100 && !shown.getAsBoolean(); i++) {
            AppTestSupport.idleFor(100);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        AppTestSupport.idleFor(100);
    }

    /** A pull on the list: the swipe layout's listener runs, as after the gesture. */
    static void pull(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
