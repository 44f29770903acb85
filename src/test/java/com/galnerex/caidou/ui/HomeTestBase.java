/*
 * Each test gets the stub server's live record for u1 in mUser; a deep copy taken before the test
 * is written back into that same object afterwards, so edits made by one test do not reach the
 * next. Screens opened through open are kept in mOpened and torn down in order after the test.
 * openHome signs in through the app's own API client and stores the token and user before opening
 * home, then drains the intents home started into mStarted. The view helpers search the tree for
 * shown TextViews with exactly the given text.
 */
package com.galnerex.caidou.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnerex.caidou.AppTestSupport;
import com.galnerex.caidou.R;
import com.galnerex.mrouter.core.BuildConfigs;
import com.google.gson.JsonObject;
import com.ixnevel.corelib.core.AppConfigHelper;
import com.ixnevel.corelib.core.network.Api;
import com.ixnevel.corelib.entity.LoginEntity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.schedulers.Schedulers;

/** What the home and me-tab tests share: seed user u1 (put back after each test), home, shown views. */
public abstract class HomeTestBase {

    /**
     * Controllers of every screen opened through open, in order; tests index into this list and
     * may remove a controller they tear down themselves.
     */
    protected final List<ActivityController<?>> mOpened = new ArrayList<>();
    protected JsonObject mUser;
    protected final List<String> mStarted = new ArrayList<>();
    /**
     * Deep copy of u1 as it was before the test.
     */
    private JsonObject mSaved;

    @Before
    public void keepUser() {
        mUser = AppTestSupport.server().find("users", "u1");
        mSaved = mUser.deepCopy();
    }

    @After
    public void closeAndPutUserBack() {
        for (ActivityController<?> controller : mOpened) {
            controller.pause().stop().destroy();
        }
        // The record is emptied in place, not replaced, because the server holds this same object;
        // a copy of the key set is iterated so removing keys does not disturb the iteration.
        new ArrayList<>(mUser.keySet()).forEach(mUser::remove);
        mSaved.entrySet().forEach(e -> mUser.add(e.getKey(), e.getValue()));
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        mOpened.add(controller);
        // A second of looper time lets the screen's first posts and replies settle before it is
        // returned.
        AppTestSupport.idleFor(1000);
        return controller.get();
    }

    /** Signs in as sign-in does (token and user stored), then opens home. */
    protected StudentHomeActivity openHome(String account) {
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("password", "123456");
        // blockingFirst waits for the login reply made on the io scheduler, so sign-in is complete
        // before home opens; every account uses the same password here.
        LoginEntity login = Api.instance().getUserService().login(params)
                .subscribeOn(Schedulers.io()).blockingFirst().data;
        BuildConfigs.getInstance().setAccessToken(login.token);
        AppConfigHelper.instance().saveUserInfo(login.user);
        StudentHomeActivity home = open(StudentHomeActivity.class, null);
        // what home started as it opened (its permission request...) is kept apart
        mStarted.clear();
        // Each started intent is consumed; an intent without a component is recorded by its
        // action.
        for (Intent next; (next = AppTestSupport.nextStartedActivity()) != null; ) {
            mStarted.add(next.getComponent() == null ? next.getAction() : next.getComponent().getClassName());
        }
        return home;
    }

    /** The next screen the app opened; ARouter hands it to the main thread from its own. */
    protected static Intent nextScreen() {
        Intent next = null;
        // Polls up to 100 rounds of 100 ms, about 10 s of looper time, and returns null if nothing
        // was started.
        for (int i = 0; i < 100 && next == null; i++) {
            AppTestSupport.idleFor(100);
            next = AppTestSupport.nextStartedActivity();
        }
        return next;
    }

    /**
     * Clicks the grandparent of the tab's title TextView, then gives the page switch half a
     * second; a title with no shown match ends in a NullPointerException.
     */
    protected static void tapTab(StudentHomeActivity home, String title) {
        // the bar below the pages
        View bar = ((ViewGroup) home.findViewById(R.id.tabView)).getChildAt(1);
        ((View) shownText(bar, title).getParent().getParent()).performClick();
        AppTestSupport.idleFor(500);
    }

    protected static Fragment shownPage(StudentHomeActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            // Returns the first page fragment that is not hidden, or null when every fragment is
            // hidden.
            if (!fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    /** The shown TextView whose text is text, or null. */
    protected static TextView shownText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // A matching view that is not shown gives null here, and the caller goes on to the
            // next sibling.
            return view.isShown() ? (TextView) view : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = shownText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static boolean shows(Dialog dialog, String text) {
        // A dialog counts only while it is showing and its window holds a shown view with exactly
        // this text.
        return dialog.isShowing() && shownText(dialog.getWindow().getDecorView(), text) != null;
    }
}
