package com.galnerex.interactive;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galnerex.caidou.AppTestSupport;
import com.galnerex.interactive.ui.adapter.roleplay.RolePlayItem;
import com.galnerex.interactive.ui.interactive.RolePlayActivity;
import com.galnerex.interactive.ui.interactive.RolePlayPreviewActivity;
import com.galnerex.interactive.ui.interactive.ScoreMenuActivity;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.entity.JobCacheEntity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixnevel.corelib.utils.IntentUtils;
import com.ixnevel.corelib.utils.XSScreenUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J23: the role play of seed homework h1 (part p5: A, B, A), its preview and submit. */
@RunWith(RobolectricTestRunner.class)
public class RolePlayTest {
    private StubServer mServer;

    @Before
    public void signIn() {
        mServer = AppTestSupport.server();
        BuildConfigs.getInstance().setAccessToken(mServer.issueToken(mServer.find("users", "u1")));
        BuildConfigs.getInstance().setIsFront(true);
        ReflectionHelpers.setStaticField(XSScreenUtils.class, "sLastClickTime", 0L);
    }

    @After
    public void clear() {
        ShadowAudioRecord.clearSource();
        JsonArray kept = new JsonArray();
        for (JsonElement answer : mServer.list("answers")) {
            if (!answer.getAsJsonObject().get("category").getAsString().equals("4")) {
                kept.add(answer);
            }
        }
        mServer.state().add("answers", kept);
    }

    /** Reading aloud: a loud tone in place of the microphone. */
    private static void speak() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int mSample;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (short) (8000 * Math.sin(mSample++ * 0.2));
                }
                return size;
            }
        });
    }

    /** A microphone that gives no audio: the engine reports an error. */
    private static void mute() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                return 0;
            }
        });
    }

    private RolePlayActivity open(String cacheJson) {
        return open(mServer.find("homework", "h1").getAsJsonArray("parts").get(4).getAsJsonObject().get("content").toString(), cacheJson);
    }

    /** What the task detail hands over for p5 (its content and the answers so far). */
    private RolePlayActivity open(String content, String cacheJson) {
        JobCacheEntity entity = new JobCacheEntity();
        entity.resultId = "h1";
        entity.category = 4;
        entity.title = "角色扮演";
        entity.dataJson = "{\"category\":\"4\",\"content\":" + content + "}";
        entity.cacheJson = cacheJson;
        IntentUtils.getInstance(BuildConfigs.getInstance().getApplication()).putString(entity);
        return Robolectric.buildActivity(RolePlayActivity.class).setup().get();
    }

    private static View row(RolePlayActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.interactive_role_play_content);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Accepts the role dialog, then the line of the given row is recorded and stopped. */
    private static void startRole() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ssound_dialog_positive).performClick();
        AppTestSupport.idleFor(500);
    }

    private static void recordLine(RolePlayActivity activity, int position) {
        AppTestSupport.idleFor(1500);
        row(activity, position).findViewById(R.id.id_interactive_role_play_record).performClick();
        AppTestSupport.idleFor(1500);
    }

    @Test
    public void chooseRoleRecordLinesPreviewAndSubmit() {
        speak();
        RolePlayActivity activity = open("[]");
        // the other role's lines are skipped (fast read)
        activity.findViewById(R.id.llFastRead).performClick();
        activity.findViewById(R.id.id_interactive_role_play_start_ll).performClick();
        startRole();
        recordLine(activity, 0);
        recordLine(activity, 2);
        // role B: the next role's dialog
        startRole();
        recordLine(activity, 1);

        Intent preview = AppTestSupport.nextStartedActivity();
        assertEquals(RolePlayPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        ArrayList<RolePlayItem> items = preview.getParcelableArrayListExtra("role_play.origin_list");
        assertEquals(3, items.size());
        RolePlayPreviewActivity previewActivity = Robolectric.buildActivity(RolePlayPreviewActivity.class, preview).setup().get();
        AppTestSupport.idleFor(2000);
        assertEquals(3, mServer.list("answers").size() - countOther());
        previewActivity.findViewById(R.id.commitBt).performClick();
        AppTestSupport.idleFor(1500);
        Intent score = AppTestSupport.nextStartedActivity();
        assertEquals(ScoreMenuActivity.class.getName(), score.getComponent().getClassName());
        assertEquals("4", score.getStringExtra("score_menu.category"));
        assertTrue(score.getBooleanExtra("score_menu.complete_all", false));
    }

    private int countOther() {
        int n = 0;
        for (JsonElement answer : mServer.list("answers")) {
            if (!answer.getAsJsonObject().get("category").getAsString().equals("4")) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void anEngineErrorOnALineLetsItBeRecordedAgain() {
        mute();
        RolePlayActivity activity = open("[]");
        activity.findViewById(R.id.id_interactive_role_play_start_ll).performClick();
        startRole();
        recordLine(activity, 0);
        View record = row(activity, 0).findViewById(R.id.id_interactive_role_play_record);
        assertEquals(View.VISIBLE, record.getVisibility());
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.id_interactive_role_play_record_score).getVisibility());

        speak();
        record.performClick();
        AppTestSupport.idleFor(1500);
        record.performClick();
        AppTestSupport.idleFor(1500);
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.id_interactive_role_play_record_score).getVisibility());
    }

    @Test
    public void resumesAtTheFirstSectionWithAnUnansweredLine() {
        JsonObject part = mServer.find("homework", "h1").getAsJsonArray("parts").get(4).getAsJsonObject();
        JsonArray sections = part.getAsJsonArray("content").get(0).getAsJsonObject().getAsJsonArray("section").deepCopy();
        sections.add(com.google.gson.JsonParser.parseString("{\"section_name\":\"在车站\",\"sentence\":["
                + "{\"id\":\"r4\",\"role\":\"A\",\"astring\":\"Where is the bus?\",\"sound_eng_url\":\"files/r4.wav\"},"
                + "{\"id\":\"r5\",\"role\":\"B\",\"astring\":\"It is over there.\",\"sound_eng_url\":\"files/r5.wav\"}]}"));
        StringBuilder cache = new StringBuilder("[");
        for (String id : new String[]{"r1", "r2", "r3"}) {
            cache.append(cache.length() > 1 ? "," : "").append("{\"content_id\":\"").append(id).append("\",\"score\":\"80\",\"quality\":{},\"result\":\"\"}");
        }
        RolePlayActivity activity = open("[{\"section\":" + sections + "}]", cache.append("]").toString());
        assertEquals("已经保存上次答题记录，继续答题吧", ShadowToast.getTextOfLatestToast());
        assertTrue(AppTestSupport.visibleTexts(activity).containsAll(java.util.Arrays.asList("在车站", "Where is the bus?", "It is over there.")));
        assertFalse(AppTestSupport.visibleTexts(activity).contains("Can I help you?"));
    }
}
