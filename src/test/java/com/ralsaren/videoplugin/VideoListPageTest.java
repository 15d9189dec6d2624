/*
 * Drives the video plugin's list page under Robolectric: a host FlutterActivity gets the plugin, a
 * startVideoListPage call goes over the video_plugin channel, and the activity that the host
 * started is then built from its intent. Each test sets a vid's duration on PolyvVideoView before
 * that vid plays, since a vid with no duration set fails and shows the error panel. After each
 * start or tap the main looper is idled, so posted playback work runs before the asserts.
 */
package com.ralsaren.videoplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.easefun.polyvsdk.video.PolyvVideoView;
import com.ralsaren.testing.Reply;
import com.ralsaren.videoplugin.video.PolyvPlayerListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;

import io.flutter.embedding.android.FlutterActivity;

@RunWith(RobolectricTestRunner.class)
public class VideoListPageTest {
    private FlutterActivity host;

    @Before
    public void setUp() {
        // Each test gets a fresh host with a running engine, so channel calls and started
        // activities never carry over between tests.
        host = Robolectric.buildActivity(FlutterActivity.class).setup().get();
        host.getFlutterEngine().addPlugin(new VideoPlugin());
    }

    /**
     * The answer comes back in the Reply, whose value or errorCode the tests read; the started
     * page is seen only through the host's shadow.
     */
    private Reply startVideoListPage(Object list) {
        HashMap<String, Object> args = new HashMap<>();
        args.put("list", list);
        Reply reply = new Reply();
        host.getFlutterEngine().getDartExecutor().invokeMethod("video_plugin", "startVideoListPage", args, reply);
        return reply;
    }

    /**
     * Builds one list entry as the page reads it. duration is the text shown in the row, apart
     * from the playing length set with setDuration, and image is always null here.
     */
    private static HashMap<String, Object> video(String vid, String name, String duration) {
        HashMap<String, Object> video = new HashMap<>();
        video.put("vid", vid);
        video.put("name", name);
        video.put("duration", duration);
        video.put("image", null);
        return video;
    }

    @Test
    public void listPageOpensOnTheFirstVideoAndATapPlaysAnother() {
        PolyvVideoView.setDuration("v1", 60000);
        PolyvVideoView.setDuration("v2", 30000);
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        list.add(video("v1", "第一课", "01:00"));
        list.add(video("v2", "第二课", "00:30"));
        assertEquals("start video page success", startVideoListPage(list).value);
        // getNextStartedActivity also takes the intent off the shadow's queue, so each started
        // page is read once.
        Intent intent = shadowOf(host).getNextStartedActivity();
        PolyvPlayerListActivity page = Robolectric.buildActivity(PolyvPlayerListActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        TextView title = page.findViewById(R.id.toolbar_title);
        PolyvVideoView video = page.findViewById(R.id.polyv_video_view);
        assertEquals("第一课", title.getText().toString());
        assertTrue(video.isPlaying());
        assertEquals(60000, video.getDuration());

        RecyclerView items = page.findViewById(R.id.lv_list);
        // Adapter position 1 is the second map added, v2, so its row shows "00:30" and a tap
        // switches the title and the duration to it.
        RecyclerView.ViewHolder second = items.findViewHolderForAdapterPosition(1);
        assertEquals("00:30", ((TextView) second.itemView.findViewById(R.id.tv_time)).getText().toString());
        second.itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("第二课", title.getText().toString());
        assertTrue(video.isPlaying());
        assertEquals(30000, video.getDuration());
    }

    @Test
    public void retryReplaysTheVideoThatWasTapped() {
        PolyvVideoView.setDuration("v1", 60000);
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        list.add(video("v1", "第一课", "01:00"));
        // The second vid has no duration yet, so tapping it shows the error panel; setting 45000
        // before the retry shows that retry plays the tapped vid and not v1, which would give
        // 60000.
        list.add(video("unready", "第二课", "00:45"));
        startVideoListPage(list);
        PolyvPlayerListActivity page = Robolectric.buildActivity(PolyvPlayerListActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView items = page.findViewById(R.id.lv_list);
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, page.findViewById(R.id.video_error_layout).getVisibility());

        PolyvVideoView.setDuration("unready", 45000);
        page.findViewById(R.id.video_error_retry).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(45000, page.<PolyvVideoView>findViewById(R.id.polyv_video_view).getDuration());
    }

    @Test
    public void emptyOrMissingListAnswersTheError() {
        // An empty list and a null list both answer error code "-1", and the final check shows
        // that neither call queued an activity start.
        assertEquals("-1", startVideoListPage(new ArrayList<>()).errorCode);
        assertEquals("-1", startVideoListPage(null).errorCode);
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
