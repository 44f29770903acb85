/*
 * start follows at most six screens, building each one through Robolectric's full lifecycle and
 * giving it main-looper time before it takes the next started intent. Implicit intents are
 * resolved to a component, and one that no activity handles ends the walk. The input values are
 * used once, on the first screen with shown EditText fields, and the click is tried only in that
 * same pass. find walks the view tree depth first and skips every subtree that is not shown, so
 * fill and tap only reach what is on screen.
 */
package com.galnerex.caidou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a person would, under Robolectric (the host): the application boots, its
 * launcher opens, and each screen the app opens next is followed. For each screen it prints the
 * visible texts and writes target/screens/N-Name.png. With -Dinput=a,b the shown fields of the
 * first screen that has fields are typed in, and -Dclick=TEXT then taps the view showing TEXT.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The stub backend must be running before any screen makes network calls; the launcher
        // intent comes from the package manager, filled from the app's manifest.
        AppTestSupport.server();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String input = System.getProperty("input", "");
        String click = System.getProperty("click", "");
        // The cap of six ends a chain of screens that keep opening one another; a null intent
        // means the last screen opened nothing.
        for (int screen = 1; intent != null && screen <= 6; screen++) {
            // An implicit intent (an action, no class) is resolved to the activity that handles
            // it, because buildActivity needs a class.
            if (intent.getComponent() == null) {
                ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
                if (info == null) {
                    System.out.println("== leaves the app: " + intent);
                    break;
                }
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }
            // asSubclass throws ClassCastException if the component is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Lets delayed posts and the first network replies land before the screen is read.
            AppTestSupport.idleFor(1000);
            show(screen, activity);
            // fill returns true only for a screen with shown fields, and input is then cleared so
            // later screens are left alone; for example, -Dinput=a,b on a screen with three fields
            // types a and b into the first two and leaves the third empty.
            if (!input.isEmpty() && fill(activity.getWindow().getDecorView(), input.split(","))) {
                input = "";
                if (!click.isEmpty()) {
                    tap(activity.getWindow().getDecorView(), click);
                }
                AppTestSupport.idleFor(3000);
                // Shown again under the same name, so the screenshot file is overwritten with the
                // filled or tapped state.
                show(screen, activity);
            }
            AppTestSupport.idleFor(2000);
            // Reading the next started activity also consumes it, so each intent is followed once.
            intent = AppTestSupport.nextStartedActivity();
        }
    }

    private static void show(int screen, Activity activity) throws Exception {
        String name = screen + "-" + activity.getClass().getSimpleName();
        System.out.println("== " + name + " " + AppTestSupport.visibleTexts(activity));
        System.out.println("   " + AppTestSupport.screenshot(activity, name));
    }

    /**
     * Values go to the fields in layout order; extra values or extra fields are ignored.
     */
    private static boolean fill(View root, String[] values) {
        List<EditText> fields = new ArrayList<>();
        find(root, EditText.class, fields);
        for (int i = 0; i < fields.size() && i < values.length; i++) {
            fields.get(i).setText(values[i]);
        }
        return !fields.isEmpty();
    }

    private static void tap(View root, String text) {
        List<TextView> views = new ArrayList<>();
        find(root, TextView.class, views);
        for (TextView view : views) {
            // The first shown TextView, buttons included, whose text equals the string is clicked;
            // if none matches, nothing happens.
            if (text.contentEquals(view.getText())) {
                view.performClick();
                return;
            }
        }
    }

    private static <T extends View> void find(View view, Class<T> type, List<T> found) {
        // isShown is also false when an ancestor is hidden, so the whole subtree is skipped at
        // once.
        if (!view.isShown()) {
            return;
        }
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
