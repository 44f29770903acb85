package com.galnerex.interactive;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnerex.caidou.AppTestSupport;
import com.galnerex.mrouter.core.BuildConfigs;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * What the interactive tests share: a signed-in seed student (u1, class of homework h1) and
 * tapping a text on screen or in the latest dialog.
 */
final class InteractiveTestSupport {

    private InteractiveTestSupport() {
    }

    static StubServer signIn() {
        StubServer server = AppTestSupport.server();
        // Each test starts from no answers and no redos used.
        server.state().add("answers", new com.google.gson.JsonArray());
        server.state().add("results", new com.google.gson.JsonArray());
        // The fast-tap guard remembers the last tap of an earlier test (the clock starts again).
        try {
            java.lang.reflect.Field last = com.ixnevel.corelib.utils.XSScreenUtils.class.getDeclaredField("sLastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        BuildConfigs.getInstance().setAccessToken(server.issueToken(server.find("users", "u1")));
        return server;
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
