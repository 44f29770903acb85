package com.galnerex.caidou;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnerex.mrouter.core.BuildConfigs;
import com.google.gson.JsonObject;
import com.ixnevel.corelib.utils.XSScreenUtils;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the backend replacement started once on the port of the app's own host
 * setting and a seed user signed in to it, the host's gaps (FileDownloader's service, which
 * Robolectric only records), waiting on the main looper, the screens the app opens, and reading
 * a screen as a person sees it.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * Starts the backend replacement once for the JVM, with its seed state (per sandbox), on the
     * port of the app's host (base_url of its server.properties, read once by the app).
     */
    public static synchronized StubServer server() {
        return StubServer.start(URI.create(BuildConfigs.getInstance().getDataHost()).getPort());
    }

    /** Signs the seed user in: a new token of the server's, stored as the app's. */
    public static JsonObject signIn(String userId) {
        StubServer server = server();
        JsonObject user = server.find("users", userId);
        BuildConfigs.getInstance().setAccessToken(server.issueToken(user));
        return user;
    }

    /** The fast-tap guard remembers the last tap of an earlier test (the clock starts again): forgets it. */
    public static void resetFastTapGuard() {
        try {
            Field last = XSScreenUtils.class.getDeclaredField("sLastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Robolectric records startService only; the downloads run once the service is created. */
    public static void startDownloadService() {
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class).create().startCommand(0, 1);
    }

    /** Runs the main looper in small steps, so delayed posts and network answers arrive. */
    public static void idleFor(long millis) {
        for (long t = 0; t < millis; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Runs the main looper until the condition holds (the server and the speech engine answer on
     * their threads, in real time), for 20 s at most, then a little more for what it posted.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            idleFor(50);
        }
        idleFor(100);
    }

    /** What the address serves (a page a web view would show, a recording a player would play). */
    public static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The next activity the app started, or null. */
    public static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The screen the app opened last, started; waits for it when a reply opens it. */
    public static <T extends Activity> T next(Class<T> type) {
        if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null) {
            idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        }
        Intent intent = nextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Shows the fragment in an activity, as the home screen does with its tabs. */
    public static ActivityController<FragmentActivity> show(Fragment fragment) {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        return controller;
    }

    /** The texts of the shown TextViews (buttons and fields included), in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into target/screens/NAME.png (native graphics mode). */
    public static File screenshot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
