/*
 * Tests the single-video page. setUp gives a host FlutterActivity the VideoPlugin and sets vid60
 * to 60000 ms. start sends startVideoPage over the video_plugin channel and builds the
 * PolyvPlayerActivity that the host started for a result. deliverResult hands the finished page's
 * result back, which answers the pending Reply. Playback time moves only as the tests idle the
 * main looper, so played seconds, completion and auto finish follow the idle durations.
 */
package com.ralsaren.videoplugin;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.easefun.polyvsdk.video.PolyvVideoView;
import com.ralsaren.testing.Reply;
import com.ralsaren.videoplugin.video.PolyvPlayerActivity;
import com.ralsaren.videoplugin.video.PolyvPlayerFragment;
import com.ralsaren.videoplugin.video.player.PolyvPlayerMediaController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;

import io.flutter.embedding.android.FlutterActivity;

@RunWith(RobolectricTestRunner.class)
public class VideoPageTest {
    private FlutterActivity host;
    private Reply reply;
    /**
     * The request from the last start, or null when the call started nothing; in that case page
     * and videoView keep their earlier values.
     */
    private ShadowActivity.IntentForResult started;
    private PolyvPlayerActivity page;
    private PolyvVideoView videoView;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(FlutterActivity.class).setup().get();
        host.getFlutterEngine().addPlugin(new VideoPlugin());
        PolyvVideoView.setDuration("vid60", 60000);
    }

    /** startVideoPage through the channel, then the page that the host started. */
    private void start(String vid, boolean canDrag, boolean autoFinish) {
        HashMap<String, Object> args = new HashMap<>();
        args.put("vid", vid);
        args.put("canDrag", canDrag);
        args.put("isDaka", false);
        args.put("autoFinish", autoFinish);
        reply = new Reply();
        host.getFlutterEngine().getDartExecutor().invokeMethod("video_plugin", "startVideoPage", args, reply);
        // Taken from the host's shadow right after the call; null means no page was started for a
        // result.
        started = shadowOf(host).getNextStartedActivityForResult();
        if (started != null) {
            page = Robolectric.buildActivity(PolyvPlayerActivity.class, started.intent).setup().get();
            videoView = page.findViewById(R.id.polyv_video_view);
        }
    }

    /** The finished page's result goes back to the host. */
    private void deliverResult() {
        // Only a finished page has a result to hand back. receiveResult pairs it with the request
        // by its intent and runs the host's onActivityResult, which is what answers reply.
        assertTrue(page.isFinishing());
        shadowOf(host).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    private void touch(int action, float x) {
        // Down and event times are both 0 and y stays at 100, so only the action and the
        // horizontal position vary; a drag is a run of MOVE events at growing x.
        videoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 100, 0));
    }

    /**
     * Depth-first search of the view tree that returns the first SeekBar it meets, or null when
     * there is none; for a view that is not a ViewGroup the loop never runs.
     */
    private static SeekBar seekBar(View view) {
        if (view instanceof SeekBar) {
            return (SeekBar) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SeekBar found = seekBar(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void backAnswersPlayedAndTotalSeconds() {
        start("vid60", true, false);
        assertEquals(10001, started.requestCode);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        // After 12400 ms of playback, back answers playTime 12 and totalTime 60, in seconds of the
        // 60000 ms duration; nothing is answered while the page is still open.
        ShadowLooper.idleMainLooper(12400, MILLISECONDS);
        assertTrue(videoView.isPlaying());
        assertEquals(0, reply.count);

        page.onBackPressed();
        deliverResult();
        assertEquals(1, reply.count);
        assertEquals("{\"playTime\":12,\"totalTime\":60}", reply.value);
    }

    @Test
    public void aPageClosedWithoutAResultAnswersNullAndInitClientAnswers() {
        start("vid60", true, false);
        // Finishing without setting a result still answers the call exactly once, with null.
        page.finish();
        deliverResult();
        assertEquals(1, reply.count);
        assertNull(reply.value);

        Reply init = new Reply();
        host.getFlutterEngine().getDartExecutor().invokeMethod("video_plugin", "initClient", null, init);
        assertEquals(1, init.count);
    }

    @Test
    public void thePlayerFragmentsIntentOpensThePlayerPage() {
        // With activity checks on, startActivity throws when no activity resolves the intent, so
        // this start shows that the fragment's intent reaches the player page.
        shadowOf(host.getApplication()).checkActivities(true);
        host.startActivity(PolyvPlayerFragment.newIntent(host, PolyvPlayerFragment.PlayMode.portrait, "vid60"));
        Intent intent = shadowOf(host).getNextStartedActivity();
        page = Robolectric.buildActivity(PolyvPlayerActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        assertEquals(60000, page.<PolyvVideoView>findViewById(R.id.polyv_video_view).getDuration());
    }

    @Test
    public void autoFinishAnswersAtTheEndAndCloses() {
        start("vid60", true, false);
        // 61 s passes the 60 s end, so the video completes, but with autoFinish false the page
        // stays open.
        ShadowLooper.idleMainLooper(61, SECONDS);
        assertTrue(videoView.isCompletedState());
        assertFalse(page.isFinishing());

        // start replaces reply, started, page and videoView, so the rest checks only the second
        // page: open at 59 s, finished by 61 s with the answer "autoFinish".
        start("vid60", true, true);
        ShadowLooper.idleMainLooper(59, SECONDS);
        assertFalse(page.isFinishing());
        ShadowLooper.idleMainLooper(2, SECONDS);
        deliverResult();
        assertEquals("autoFinish", reply.value);
    }

    @Test
    public void emptyVidAnswersErrorAndOpensNothing() {
        start("", true, false);
        assertEquals("-1", reply.errorCode);
        assertNull(started);
    }

    @Test
    public void tapTogglesControllerAndOnlyCanDragSeeks() {
        // Each pass starts a fresh page on vid60 and plays 10 s first, so a 6000 ms forward move
        // stays inside the 60000 ms video.
        for (boolean canDrag : new boolean[]{true, false}) {
            start("vid60", canDrag, false);
            ShadowLooper.idleMainLooper(10, SECONDS);
            PolyvPlayerMediaController controller = page.findViewById(R.id.polyv_player_media_controller);
            // A down and an up at the same x make a tap, which shows the controller; the same pair
            // at the end hides it again.
            touch(MotionEvent.ACTION_DOWN, 100);
            touch(MotionEvent.ACTION_UP, 100);
            assertTrue(controller.isShowing());
            assertEquals(canDrag, seekBar(controller).isEnabled());
            View progressView = page.findViewById(R.id.polyv_player_progress_view);
            int before = videoView.getCurrentPosition();
            touch(MotionEvent.ACTION_DOWN, 100);
            for (int i = 1; i <= 10; i++) {
                touch(MotionEvent.ACTION_MOVE, 100 + 20 * i);
            }
            // each step moves 1% of the duration (600 ms); the seek comes at the gesture's end
            assertEquals(canDrag ? View.VISIBLE : View.GONE, progressView.getVisibility());
            touch(MotionEvent.ACTION_UP, 300);
            assertEquals(View.GONE, progressView.getVisibility());
            // Only with canDrag does the gesture's end seek; without it the drag shows no progress
            // view and the position stays where it was.
            assertEquals(before + (canDrag ? 6000 : 0), videoView.getCurrentPosition());
            touch(MotionEvent.ACTION_DOWN, 100);
            touch(MotionEvent.ACTION_UP, 100);
            assertFalse(controller.isShowing());
        }
    }

    @Test
    public void playErrorShowsPanelAndRetryPlays() {
        start("late", true, false);
        View errorLayout = page.findViewById(R.id.video_error_layout);
        assertEquals(View.VISIBLE, errorLayout.getVisibility());
        // The text ends with reason code 2, the value of PolyvPlayErrorReason.VIDEO_NOT_FOUND, as
        // "late" has no duration set yet.
        assertEquals("视频不存在或已被删除(error code 2)",
                ((TextView) page.findViewById(R.id.video_error_content)).getText().toString());

        // Setting the duration before the retry lets the same vid play, so the panel hides and the
        // view takes the new 30000 ms duration.
        PolyvVideoView.setDuration("late", 30000);
        page.findViewById(R.id.video_error_retry).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, errorLayout.getVisibility());
        assertTrue(videoView.isPlaying());
        assertEquals(30000, videoView.getDuration());
    }
}
