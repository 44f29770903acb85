package com.galnerex.interactive;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnerex.caidou.AppTestSupport;
import com.example.ui.widget.dialog.XSDialog;
import com.galnerex.interactive.ui.XSDictationActivity;
import com.galnerex.interactive.ui.XSDictationPreviewActivity;
import com.galnerex.interactive.ui.interactive.CountDownActivity;
import com.galnerex.interactive.ui.interactive.ScoreMenuActivity;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.entity.JobCacheEntity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixnevel.corelib.utils.FileUtil;
import com.ixnevel.corelib.utils.IntentUtils;
import com.ixnevel.corelib.utils.XSScreenUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J22: the dictation of seed homework h1 (part p4: desk, chair), its preview and submit. */
@RunWith(RobolectricTestRunner.class)
public class DictationTest {
    private StubServer mServer;
    private JsonObject mUser;

    @Before
    public void signIn() {
        mServer = AppTestSupport.server();
        mUser = mServer.find("users", "u1");
        BuildConfigs.getInstance().setAccessToken(mServer.issueToken(mUser));
        // the fast-click guard keeps its last click across tests, whose clocks start again
        ReflectionHelpers.setStaticField(XSScreenUtils.class, "sLastClickTime", 0L);
    }

    @After
    public void clearAnswers() {
        JsonArray kept = new JsonArray();
        for (JsonElement answer : mServer.list("answers")) {
            if (!answer.getAsJsonObject().get("category").getAsString().equals("20")) {
                kept.add(answer);
            }
        }
        mServer.state().add("answers", kept);
        mServer.find("homework", "h1").remove("deleted");
    }

    /** What the task detail hands over for p4, with the answers saved so far, and its audio. */
    private XSDictationActivity open(String cacheJson) throws IOException {
        JobCacheEntity entity = new JobCacheEntity();
        entity.resultId = "h1";
        entity.category = 20;
        entity.title = "单词听写";
        JsonObject part = mServer.find("homework", "h1").getAsJsonArray("parts").get(3).getAsJsonObject();
        entity.dataJson = "{\"category\":20,\"content\":" + part.get("content") + "}";
        entity.cacheJson = cacheJson;
        IntentUtils.getInstance(BuildConfigs.getInstance().getApplication()).putString(entity);
        for (String word : new String[]{"desk", "chair"}) {
            try (FileOutputStream out = new FileOutputStream(FileUtil.getAudioPath("files/" + word + ".wav"))) {
                out.write(new byte[44]);
            }
        }
        return Robolectric.buildActivity(XSDictationActivity.class).setup().get();
    }

    private static void type(XSDictationActivity activity, String keys) {
        LinearLayout keyboard = activity.findViewById(R.id.llKeyPlace);
        for (char c : keys.toCharArray()) {
            keyboard.findViewWithTag(String.valueOf(c)).performClick();
        }
    }

    /** Runs the main looper until the condition holds (the server answers on its own threads). */
    static void until(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            AppTestSupport.idleFor(50);
        }
        AppTestSupport.idleFor(100);
    }

    private static String counter(XSDictationActivity activity) {
        return ((TextView) activity.findViewById(R.id.numIndexTv)).getText().toString();
    }

    private JsonObject saved(String contentId) {
        for (JsonElement answer : mServer.list("answers")) {
            JsonObject object = answer.getAsJsonObject();
            if (object.get("content_id").getAsString().equals(contentId)) {
                return object;
            }
        }
        return null;
    }

    @Test
    public void typedWithKeyboardSavedPreviewedCorrectedAndSubmitted() throws IOException {
        XSDictationActivity activity = open("[]");
        assertEquals(CountDownActivity.class.getName(), AppTestSupport.nextStartedActivity().getComponent().getClassName());
        assertEquals("1/2", counter(activity));
        // the tip shows the word's meaning
        activity.findViewById(R.id.tipTv).performClick();
        assertEquals("n. 书桌", ((TextView) activity.findViewById(R.id.tipTv)).getText().toString());

        type(activity, "desk");
        assertEquals("desk", ((EditText) activity.findViewById(R.id.answerEd)).getText().toString());
        activity.findViewById(R.id.nextBt).performClick();
        until(() -> "2/2".equals(counter(activity)));
        assertEquals("desk", saved("d1").get("result").getAsString());
        assertEquals("2/2", counter(activity));
        assertEquals("提交", ((TextView) activity.findViewById(R.id.nextBt)).getText().toString());
        assertTrue(new File(activity.getFilesDir(), "dictation/h1_d1.png").isFile());

        // a wrong answer, handed in with the keyboard's submit key
        type(activity, "chiar");
        activity.findViewById(R.id.llKeyPlace).findViewWithTag("submit").performClick();
        until(activity::isFinishing);
        Intent preview = AppTestSupport.nextStartedActivity();
        assertEquals(XSDictationPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        ActivityController<XSDictationPreviewActivity> controller = Robolectric.buildActivity(XSDictationPreviewActivity.class, preview).setup();
        XSDictationPreviewActivity previewActivity = controller.get();
        AppTestSupport.idleFor(500);
        assertTrue(AppTestSupport.visibleTexts(previewActivity).contains("chiar"));
        android.support.v7.widget.RecyclerView list = previewActivity.findViewById(R.id.recyclerView);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        row.findViewById(R.id.editIv).performClick();
        AppTestSupport.idleFor(300);
        row = list.findViewHolderForAdapterPosition(1).itemView;
        EditText input = row.findViewById(R.id.inputEt);
        assertEquals(View.VISIBLE, input.getVisibility());
        input.requestFocus();
        input.setSelection(input.length());
        LinearLayout keyboard = previewActivity.findViewById(R.id.llKeyPlace);
        for (int i = 0; i < 3; i++) {
            keyboard.findViewWithTag("delete").performClick();
        }
        for (char c : "air".toCharArray()) {
            keyboard.findViewWithTag(String.valueOf(c)).performClick();
        }
        row.findViewById(R.id.okTv).performClick();
        until(() -> "chair".equals(saved("d2").get("result").getAsString()));
        assertEquals("chair", saved("d2").get("result").getAsString());

        previewActivity.findViewById(R.id.commitBt).performClick();
        until(previewActivity::isFinishing);
        assertTrue(saved("d1").get("right").getAsBoolean());
        assertTrue(saved("d2").get("right").getAsBoolean());
        Intent score = AppTestSupport.nextStartedActivity();
        assertEquals(ScoreMenuActivity.class.getName(), score.getComponent().getClassName());
        assertEquals(100, score.getIntExtra("score_menu.score", -1));
    }

    @Test
    public void emptyAnswerCannotGoOnAndWrongAnswerIsMarkedWrong() throws IOException {
        XSDictationActivity activity = open("[]");
        activity.findViewById(R.id.llKeyPlace).findViewWithTag("submit").performClick();
        AppTestSupport.idleFor(1000);
        assertEquals("请先输入答案", ShadowToast.getTextOfLatestToast());
        assertEquals("1/2", counter(activity));
        assertEquals(null, saved("d1"));

        type(activity, "desk ");
        activity.findViewById(R.id.nextBt).performClick();
        until(() -> "2/2".equals(counter(activity)));
        type(activity, "chiar");
        activity.findViewById(R.id.nextBt).performClick();
        until(activity::isFinishing);
        XSDictationPreviewActivity preview = Robolectric.buildActivity(XSDictationPreviewActivity.class,
                AppTestSupport.nextStartedActivity()).setup().get();
        preview.findViewById(R.id.commitBt).performClick();
        until(preview::isFinishing);
        assertTrue(saved("d1").get("right").getAsBoolean());
        assertFalse(saved("d2").get("right").getAsBoolean());
        assertEquals(50, AppTestSupport.nextStartedActivity().getIntExtra("score_menu.score", -1));
    }

    @Test
    public void resumesAtFirstUnansweredWord() throws IOException {
        XSDictationActivity activity = open("[{\"content_id\":\"d1\",\"score\":\"0\",\"quality\":\"\",\"result\":\"desk\"}]");
        assertEquals(activity.getString(R.string.ssound_txt_start_before), ShadowToast.getTextOfLatestToast());
        assertEquals("2/2", counter(activity));
    }

    @Test
    public void deletedWorkShowsTheDeletedDialog() throws IOException {
        XSDictationActivity activity = open("[]");
        mServer.find("homework", "h1").addProperty("deleted", true);
        type(activity, "desk");
        activity.findViewById(R.id.nextBt).performClick();
        until(() -> ShadowDialog.getLatestDialog() instanceof XSDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1/2", counter(activity));
    }
}
