/*
 * Plays the role play part of homework h1 through RolePlayActivity and RolePlayPreviewActivity
 * with a fake microphone: choosing a role, recording each line, recording again on the preview,
 * and submitting to the score menu. Further tests cover rebinding a preview row, auto play when no
 * audio can play, an engine error on one line, and resuming from a saved cache at the first
 * section with an unanswered line. open() goes through the task detail, so the intent it uses is
 * the one that screen started after the download.
 */
package com.galnerex.interactive;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.example.ui.adapterv1.BaseRecyclerAdapter;

import com.galnerex.caidou.AppTestSupport;
import com.galnerex.interactive.ui.adapter.roleplay.RolePlayItem;
import com.galnerex.interactive.ui.adapter.roleplay.RolePlayPreviewItemDelegate;
import com.galnerex.interactive.ui.interactive.RolePlayActivity;
import com.galnerex.interactive.ui.interactive.RolePlayPreviewActivity;
import com.galnerex.interactive.ui.interactive.ScoreMenuActivity;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.entity.JobCacheEntity;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.ixnevel.corelib.utils.IntentUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The role play of homework h1 (lines A, B, A) from the task detail, its preview and submit. */
@RunWith(RobolectricTestRunner.class)
public class RolePlayTest {
    /**
     * The stub server, used to watch the answers the screens save.
     */
    private StubServer mServer;

    @Before
    public void signIn() {
        mServer = InteractiveTestSupport.signInToOpenParts();
        // Sets the BuildConfigs front flag before any screen opens.
        BuildConfigs.getInstance().setIsFront(true);
    }


    /** The microphone: a tone when reading, else no audio at all (an engine error). */
    private static void microphone(boolean reading) {
        // Replaces the audio source for every recording made after this call.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int mSample;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // When reading, fills a sine wave of amplitude 8000 at 0.2 radians per sample;
                // mSample keeps counting across reads so the wave runs on without a jump.
                for (int i = 0; reading && i < size; i++) {
                    data[offset + i] = (short) (8000 * Math.sin(mSample++ * 0.2));
                }
                // Returning 0 hands the recorder no audio at all.
                return reading ? size : 0;
            }
        });
    }

    private static View row(RolePlayActivity activity, int position) {
        // getChildAt indexes the attached rows, which match line positions only while every row is
        // on screen.
        return ((RecyclerView) activity.findViewById(R.id.interactive_role_play_content)).getChildAt(position);
    }

    private static void startRole() {
        // The positive button of the role dialog starts the chosen role.
        InteractiveTestSupport.latestDialog().findViewById(R.id.ssound_dialog_positive).performClick();
        AppTestSupport.idleFor(500);
    }

    private static void recordLine(RolePlayActivity activity, int position) {
        // Waits before tapping record, then waits until the line's score is shown.
        AppTestSupport.idleFor(1500);
        row(activity, position).findViewById(R.id.id_interactive_role_play_record).performClick();
        AppTestSupport.idleUntil(() -> row(activity, position).findViewById(R.id.id_interactive_role_play_record_score).getVisibility() == View.VISIBLE);
    }

    private RolePlayActivity open() {
        // openPart returns the intent the task detail started, so the screen gets its part as the
        // app hands it over.
        return Robolectric.buildActivity(RolePlayActivity.class, InteractiveTestSupport.openPart("角色扮演")).setup().get();
    }

    @Test
    public void chooseRoleRecordLinesPreviewAndSubmit() {
        microphone(true);
        RolePlayActivity activity = open();
        // the other role's lines are skipped (fast read)
        activity.findViewById(R.id.llFastRead).performClick();
        activity.findViewById(R.id.id_interactive_role_play_start_ll).performClick();
        // dialogTexts joins texts with '|', so "A|" means role A is offered.
        assertTrue(InteractiveTestSupport.dialogTexts().contains("A|"));
        startRole();
        recordLine(activity, 0);
        recordLine(activity, 2);
        startRole();
        recordLine(activity, 1);

        // After the last line the preview opens and the role play screen finishes.
        Intent preview = AppTestSupport.nextStartedActivity();
        assertEquals(RolePlayPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // All three lines are passed to the preview.
        assertEquals(3, preview.<RolePlayItem>getParcelableArrayListExtra("role_play.origin_list").size());
        RolePlayPreviewActivity previewActivity = Robolectric.buildActivity(RolePlayPreviewActivity.class, preview).setup().get();
        // The preview saves all three lines as answers.
        AppTestSupport.idleUntil(() -> mServer.list("answers").size() == 3);
        // a line recorded again on the preview is saved again
        String saved = mServer.list("answers").toString();
        View line = ((RecyclerView) previewActivity.findViewById(R.id.recyclerView)).getChildAt(0);
        line.findViewById(R.id.id_role_play_title).performClick();
        // One tap starts recording and the second, 1500 ms later, stops it.
        line.findViewById(R.id.recordRp).performClick();
        AppTestSupport.idleFor(1500);
        line.findViewById(R.id.recordRp).performClick();
        AppTestSupport.idleUntil(() -> !saved.equals(mServer.list("answers").toString()));
        AppTestSupport.idleFor(1000);
        // a recording with no audio leaves the line's two playback buttons usable
        microphone(false);
        line.findViewById(R.id.recordRp).performClick();
        AppTestSupport.idleFor(1500);
        line.findViewById(R.id.recordRp).performClick();
        AppTestSupport.idleFor(1000);
        // After the failed recording both playback buttons must still take taps.
        assertTrue(line.findViewById(R.id.playRp).isClickable() && line.findViewById(R.id.myRp).isClickable());
        previewActivity.findViewById(R.id.commitBt).performClick();
        AppTestSupport.idleUntil(previewActivity::isFinishing);
        ScoreMenuActivity score = AppTestSupport.next(ScoreMenuActivity.class);
        // Category "4" is the role play part, as in the cache entity below.
        assertEquals("4", score.getIntent().getStringExtra("score_menu.category"));
        // h1's other parts are still to do: the menu offers the next part, not a next section
        assertTrue(AppTestSupport.visibleTexts(score).containsAll(Arrays.asList("继续完成下一个题型吧", "下一题型")));
    }

    @Test
    public void previewRowBoundAgainForALineNotRecordedShowsThatLine() {
        // One holder is bound twice, first for a recorded line and then for one that is not.
        BaseRecyclerAdapter.BaseViewHolder holder = new BaseRecyclerAdapter.BaseViewHolder(LayoutInflater.from(
                RuntimeEnvironment.getApplication()).inflate(R.layout.ssound_item_layout_role_play_preview, null));
        RolePlayPreviewItemDelegate delegate = new RolePlayPreviewItemDelegate();
        RolePlayItem recorded = new RolePlayItem();
        recorded.msg = "I like apples.";
        recorded.evalJsonStr = "{\"result\":{\"overall\":80,\"details\":[{\"text\":\"I like apples.\","
                + "\"snt_details\":[{\"char\":\"I\",\"score\":80}]}]}}";
        delegate.handlerWayForItem(recorded, holder, 0);
        RolePlayItem notRecorded = new RolePlayItem();
        notRecorded.msg = "Me too.";
        delegate.handlerWayForItem(notRecorded, holder, 1);
        // The second bind must show "未录音" (not recorded) and the new line's text, not what the
        // first bind left.
        assertEquals("未录音", ((TextView) holder.getView(R.id.scoreTv)).getText().toString());
        assertEquals("Me too.", ((TextView) holder.getView(R.id.wordTv)).getText().toString());
    }

    @Test
    public void autoPlayGoesOnPastLinesItCannotPlay() {
        // no line's audio can be played here
        RolePlayActivity activity = open();
        // After 2 seconds the label reads "自动播放" (auto play) again, so playback got past every
        // line.
        activity.findViewById(R.id.id_interactive_role_play_auto_ll).performClick();
        AppTestSupport.idleFor(2000);
        assertEquals("自动播放", ((TextView) activity.findViewById(R.id.id_interactive_role_play_auto)).getText().toString());
    }

    @Test
    public void anEngineErrorOnALineLetsItBeRecordedAgain() {
        // The microphone gives no audio, so the first recording hits an engine error.
        microphone(false);
        RolePlayActivity activity = open();
        activity.findViewById(R.id.id_interactive_role_play_start_ll).performClick();
        startRole();
        AppTestSupport.idleFor(1500);
        View record = row(activity, 0).findViewById(R.id.id_interactive_role_play_record);
        record.performClick();
        AppTestSupport.idleFor(1500);
        // After the error the record button stays and no score is shown.
        assertEquals(View.VISIBLE, record.getVisibility());
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.id_interactive_role_play_record_score).getVisibility());

        microphone(true);
        // With audio again, the same line records and gets a score.
        record.performClick();
        recordLine(activity, 0);
    }

    @Test
    public void resumesAtTheFirstSectionWithAnUnansweredLine() {
        // parts[4] is the role play part; the copy keeps the server's homework unchanged.
        JsonArray content = mServer.find("homework", "h1").getAsJsonArray("parts").get(4).getAsJsonObject()
                .getAsJsonArray("content").deepCopy();
        // Adds a second section, "在车站", whose only line r4 is unanswered.
        content.get(0).getAsJsonObject().getAsJsonArray("section").add(JsonParser.parseString("{\"section_name\":\"在车站\","
                + "\"sentence\":[{\"id\":\"r4\",\"role\":\"A\",\"astring\":\"Bye.\",\"sound_eng_url\":\"files/r4.wav\"}]}"));
        JobCacheEntity entity = new JobCacheEntity();
        entity.resultId = "h1";
        entity.category = 4;
        entity.dataJson = "{\"category\":\"4\",\"content\":" + content + "}";
        // Saved answers cover r1 to r3, the lines of the first section, leaving only r4.
        entity.cacheJson = "[{\"content_id\":\"r1\"},{\"content_id\":\"r2\"},{\"content_id\":\"r3\"}]";
        IntentUtils.getInstance(BuildConfigs.getInstance().getApplication()).putString(entity);
        // Built with no intent, the activity takes its part from the entity stored above.
        RolePlayActivity activity = Robolectric.buildActivity(RolePlayActivity.class).setup().get();
        // The toast says the last answers were kept and answering continues.
        assertEquals("已经保存上次答题记录，继续答题吧", ShadowToast.getTextOfLatestToast());
        assertTrue(AppTestSupport.visibleTexts(activity).containsAll(Arrays.asList("在车站", "Bye.")));
        // The first section's line is not shown, so the screen opened on the second section.
        assertFalse(AppTestSupport.visibleTexts(activity).contains("Can I help you?"));
    }
}
