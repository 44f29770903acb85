package com.galnerex.interactive;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnerex.caidou.AppTestSupport;
import com.galnerex.interactive.ui.InteractiveActivity;
import com.galnerex.mrouter.core.NativeConfigs;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the interactive tests share: a signed-in seed student (u1, class of homework h1), opening
 * a part of h1 from its task detail, and tapping a text on screen or in the latest dialog.
 */
final class InteractiveTestSupport {

    private InteractiveTestSupport() {
    }

    static StubServer signIn() {
        StubServer server = AppTestSupport.server();
        // Each test starts from no answers and no redos used.
        server.state().add("answers", new com.google.gson.JsonArray());
        server.state().add("results", new com.google.gson.JsonArray());
        AppTestSupport.resetFastTapGuard();
        AppTestSupport.signIn("u1");
        return server;
    }

    /** Signs in (see signIn) with what opening a part needs: the microphone, room for its audio, the downloads. */
    static StubServer signInToOpenParts() {
        StubServer server = signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowStatFs.registerStats(new File(NativeConfigs.getTaskDownloadPath()), 1_000_000, 1_000_000, 1_000_000);
        AppTestSupport.startDownloadService();
        return server;
    }

    /** Opens a part of h1 from the task detail (audio downloaded): the intent of its screen. */
    static Intent openPart(String name) {
        return openPart("h1", name);
    }

    /** Opens a part of the work from its task detail (audio downloaded): the intent of its screen. */
    static Intent openPart(String resultId, String name) {
        // screens an earlier open started are not this one's
        while (AppTestSupport.nextStartedActivity() != null) {
        }
        InteractiveActivity detail = Robolectric.buildActivity(InteractiveActivity.class, new Intent()
                .putExtra("task_detail.result_id", resultId)).setup().get();
        AppTestSupport.idleUntil(() -> click(detail.getWindow().getDecorView(), name));
        // The download is asked for unless the part's audio is already here and its screen opens.
        AppTestSupport.idleUntil(() -> dialogTexts().contains("继续下载")
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        if (dialogTexts().contains("继续下载")) {
            click(latestDialog().getWindow().getDecorView(), "继续下载");
        }
        Intent[] next = new Intent[1];
        AppTestSupport.idleUntil(() -> (next[0] = AppTestSupport.nextStartedActivity()) != null);
        return next[0];
    }

    static JsonObject homework(StubServer server) {
        return server.find("homework", "h1");
    }

    /** Taps the view that shows text (or the row that holds it). */
    static boolean click(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            View target = root;
            while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            return target.performClick();
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (click(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
