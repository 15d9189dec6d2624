/*
 * Robolectric tests for the landscape player page opened by "startVideoPage": the check-in dialog
 * at 70% of the video and the interactive questions placed on the timeline as dots. Time is driven
 * by idling the main looper, and the page reads the video position once a second. setUp gives vid
 * "v60" a 60 000 ms duration, and every test opens the page with it and answers into the shared
 * reply.
 */
package com.ralsaren.videoplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.easefun.polyvsdk.video.PolyvVideoView;
import com.ralsaren.testing.Reply;
import com.ralsaren.videoplugin.video.PolyvPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import io.flutter.embedding.android.FlutterActivity;

@RunWith(RobolectricTestRunner.class)
public class DakaAndQuestionsTest {
    private FlutterActivity host;
    /**
     * Shared by the single call each test makes, so count shows how many times the page answered
     * it.
     */
    private final Reply reply = new Reply();
    private Intent intent;
    private PolyvPlayerActivity page;
    private PolyvVideoView video;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(FlutterActivity.class).setup().get();
        host.getFlutterEngine().addPlugin(new VideoPlugin());
        PolyvVideoView.setDuration("v60", 60000);
    }

    /** startVideoPage through the channel; the page starts playing at second 0. */
    private void open(boolean isDaka, ArrayList<HashMap> dots) {
        HashMap<String, Object> args = new HashMap<>();
        args.put("vid", "v60");
        args.put("canDrag", true);
        args.put("isDaka", isDaka);
        args.put("autoFinish", false);
        args.put("listDots", dots);
        host.getFlutterEngine().getDartExecutor().invokeMethod("video_plugin", "startVideoPage", args, reply);
        // The page is built from the very intent the plugin started, so it receives whatever the
        // plugin put into it.
        intent = shadowOf(host).getNextStartedActivity();
        page = Robolectric.buildActivity(PolyvPlayerActivity.class, intent).setup().get();
        video = page.findViewById(R.id.polyv_video_view);
    }

    /** Plays on until the video's position; the page checks it once a second. */
    private void playUntil(double seconds) {
        // Idles only the gap between the target and the current position; from 0, playUntil(41.5)
        // idles 41 500 ms, and a following playUntil(43) idles about 1 500 ms more.
        idle((long) (seconds * 1000) - video.getCurrentPosition());
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private Fragment question() {
        return page.getSupportFragmentManager().findFragmentById(R.id.hudong_container);
    }

    /**
     * question_type selects the form; the tests use 18 for single choice, 34 for multiple choice,
     * 36 for true/false, and 1 for a plain tip showing showContent.
     */
    private static HashMap<String, Object> dot(int second, int questionType, String answer) {
        HashMap<String, Object> dot = new HashMap<>();
        dot.put("dot_time", second);
        dot.put("type", 1);
        dot.put("dot_time_length", 10);
        dot.put("type_name", "互动");
        dot.put("choiceCount", 4);
        dot.put("answer", answer);
        dot.put("question_type", questionType);
        dot.put("question_type_name", "");
        dot.put("showContent", "请看黑板");
        return dot;
    }

    /**
     * 70% of 60 s is 42 s, so there is no dialog at 41.5 s and one by 43 s; it pauses the video
     * and leaves the call unanswered until clicked.
     */
    @Test
    public void dakaDialogAt70PercentAnswersIsDakaAndPlaysOn() {
        open(true, null);
        playUntil(41.5);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        playUntil(43);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(video.isPlaying());
        assertEquals(0, reply.count);

        dialog.findViewById(R.id.daka).performClick();
        assertEquals("isDaka", reply.value);
        assertFalse(dialog.isShowing());
        assertTrue(video.isPlaying());

        // A later back finds the call answered: the delegate catches the second reply.
        page.onBackPressed();
        // The page's result is handed back to the host the way the framework would on finish.
        shadowOf(host).receiveResult(intent, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        assertEquals(1, reply.count);
        assertEquals("isDaka", reply.value);
    }

    /**
     * choiceCount 3 hides option D, and a question with a pick but no commit stays on screen while
     * the video is paused.
     */
    @Test
    public void aThreeChoiceQuestionHidesDAndStaysWhileTheVideoIsPaused() {
        ArrayList<HashMap> dots = new ArrayList<>();
        HashMap<String, Object> three = dot(2, 18, "B");
        three.put("choiceCount", 3);
        dots.add(three);
        open(false, dots);
        // The 2 s dot is reached before the pause, and the question appears within the 1.5 s idled
        // after it.
        playUntil(2.5);
        video.pause();
        idle(1500);
        Fragment shown = question();
        View view = shown.getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.option_c).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.option_d).getVisibility());
        view.findViewById(R.id.option_b).performClick();
        idle(3000);
        assertSame(shown, question());
        assertTrue(view.findViewById(R.id.option_b).isSelected());
    }

    /**
     * Seven dots 6 s apart, at 2 s to 38 s: two of each question type, then one plain tip.
     */
    @Test
    public void dotsOpenQuestionsThatJudgeTheAnswerAndCloseThemselves() {
        ArrayList<HashMap> dots = new ArrayList<>();
        dots.add(dot(2, 18, "B"));
        dots.add(dot(8, 18, "B"));
        dots.add(dot(14, 34, "AC"));
        dots.add(dot(20, 34, "AC"));
        dots.add(dot(26, 36, "A"));
        dots.add(dot(32, 36, "A"));
        dots.add(dot(38, 1, null));
        // Order matters only for single choice, where the last pick counts; for multiple choice C
        // then A still matches "AC".
        int[][] picks = {{R.id.option_a, R.id.option_b}, {R.id.option_c}, {R.id.option_c, R.id.option_a},
                {R.id.option_a, R.id.option_d}, {R.id.option_wrong, R.id.option_right}, {R.id.option_wrong}};
        // The right answer that a wrong pick shows; null where the pick is right.
        String[] shown = {null, "B", null, "AC", null, "√"};
        String[] labels = {"单选题", "单选题", "多选题", "多选题", "判断题", "判断题"};
        open(false, dots);

        playUntil(1.95);
        assertNull(question());
        for (int i = 0; i < 6; i++) {
            // Just over a second past the dot at 6i+2 s, so the once-a-second check has seen it;
            // for i = 1 the dot is at 8 s and play runs to 9.05 s.
            playUntil(6 * i + 3.05);
            View view = question().getView();
            assertEquals("互动-" + labels[i], ((TextView) view.findViewById(R.id.answer_type)).getText().toString());
            // Both choice types use the option container, and true/false uses the judge container.
            assertEquals(i < 4 ? View.VISIBLE : View.GONE, view.findViewById(R.id.option_container_choose).getVisibility());
            assertEquals(i < 4 ? View.GONE : View.VISIBLE, view.findViewById(R.id.option_container_judge).getVisibility());
            assertEquals(View.VISIBLE, view.findViewById(R.id.answer_container).getVisibility());
            for (int id : picks[i]) {
                view.findViewById(id).performClick();
            }
            view.findViewById(R.id.commit).performClick();
            assertEquals(shown[i] == null, view.findViewById(R.id.result_right).getVisibility() == View.VISIBLE);
            assertEquals(shown[i] != null, view.findViewById(R.id.result_wrong).getVisibility() == View.VISIBLE);
            if (shown[i] != null) {
                assertEquals(shown[i], ((TextView) view.findViewById(R.id.tv_answer)).getText().toString());
            }
            // Removed 3.5 s after the commit (the result animations move the clock on too).
            idle(3700);
            assertNull(question());
        }

        // Any other type shows showContent as a tip and closes when its 10 s countdown ends.
        playUntil(39.05);
        View tip = question().getView();
        assertEquals(View.VISIBLE, tip.findViewById(R.id.rl_hudong_tip).getVisibility());
        assertEquals("请看黑板", ((TextView) tip.findViewById(R.id.tv_hudong_tip)).getText().toString());
        assertEquals(View.INVISIBLE, tip.findViewById(R.id.answer_container).getVisibility());
        // The tip appeared about 1 s after its 38 s dot, so 8.5 s later it is still shown and 2 s
        // after that it has gone.
        idle(8500);
        assertNotNull(question());
        idle(2000);
        assertNull(question());
    }
}
