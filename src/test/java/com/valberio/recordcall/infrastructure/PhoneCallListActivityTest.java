package com.valberio.recordcall.infrastructure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valberio.recordcall.PhoneCall;
import com.valberio.recordcall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PhoneCallListActivityTest {

    /** Makes a file in filesDir, last modified at the given second. */
    public static File recording(String name, long second) throws IOException {
        // createNewFile leaves an existing file alone, but the timestamp below is set either way.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        file.createNewFile();
        // setLastModified takes milliseconds, so second 1000 becomes 1,000,000 ms.
        file.setLastModified(second * 1000);
        return file;
    }

    /** The list's row at the given position, once the list is laid out. */
    static View row(PhoneCallListActivity activity, int position) {
        // Idling lets the RecyclerView lay out. The child index equals the list position only
        // while every row fits on screen.
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) activity.findViewById(R.id.phone_call_recycler_view)).getChildAt(position);
    }

    static String title(PhoneCallListActivity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.list_item_phone_call_title)).getText().toString();
    }

    static int rows(PhoneCallListActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) activity.findViewById(R.id.phone_call_recycler_view)).getChildCount();
    }

    @Test
    public void listShowsRecordingsNewestFirstAndRescansOnResume() throws IOException {
        // The list is sorted by modification time, newest first. Here that is the "null-" file at
        // 2000 s, while notes.txt is skipped even though it is newer.
        recording("5551234-20260101_100000.3gp", 1000);
        recording("null-20260102_100000.3gp", 2000);
        recording("notes.txt", 3000);
        ActivityController<PhoneCallListActivity> controller =
                Robolectric.buildActivity(PhoneCallListActivity.class).setup();
        PhoneCallListActivity activity = controller.get();

        assertEquals(2, rows(activity));
        assertEquals("Voice Recorded", title(activity, 0));
        // The date shown is Date.toString() of the file's modification time.
        assertEquals(new Date(2000 * 1000).toString(),
                ((TextView) row(activity, 0).findViewById(R.id.list_item_phone_call_date)).getText());
        assertEquals("Call Recorded: 5551234", title(activity, 1));

        // A file added while paused must show up after resume, at the top because 4000 s is the
        // newest.
        controller.pause();
        recording("5559999-20260103_100000.mp3", 4000);
        controller.resume();
        assertEquals(3, rows(activity));
        assertEquals("Call Recorded: 5559999", title(activity, 0));
    }

    @Test
    public void longPressShowsDeleteButtonThatDeletesTheRecording() throws IOException {
        File file = recording("5551234-20260101_100000.3gp", 1000);
        PhoneCallListActivity activity = Robolectric.buildActivity(PhoneCallListActivity.class).setup().get();
        View row = row(activity, 0);
        View delete = row.findViewById(R.id.delete_button);

        // Each long press toggles the delete button. The third press shows it again so the click
        // below can reach it.
        row.findViewById(R.id.list_item_phone_call_title).performLongClick();
        assertEquals(View.VISIBLE, delete.getVisibility());
        row.findViewById(R.id.list_item_phone_call_title).performLongClick();
        assertEquals(View.GONE, delete.getVisibility());
        row.findViewById(R.id.list_item_phone_call_title).performLongClick();

        delete.performClick();
        assertFalse(file.exists());
        assertEquals("Deleted Call Recorded: 5551234", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(activity));
    }

    @Test
    public void playRecordedCallStartsAndASecondCallStops() throws IOException {
        File file = recording("5551234-20260101_100000.3gp", 1000);
        PhoneCallListActivity activity = Robolectric.buildActivity(PhoneCallListActivity.class).setup().get();
        // The shadow player needs media info for the exact data source it is given. Here that is
        // the file's Uri, with a duration of 5000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.fromFile(file)),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        PhoneCall call = new PhoneCall();
        call.setTitle("5551234");

        activity.playRecordedCall(file, call);
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer player = ReflectionHelpers.getField(activity, "mMediaPlayer");
        assertTrue(player.isPlaying());
        assertEquals("Playing: 5551234", ShadowToast.getTextOfLatestToast());

        // A second call must release the first player, which the shadow reports as END.
        activity.playRecordedCall(file, call);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void playAudioPlaysUnderTheMediaControllerAndToastsWhenFinished() throws IOException {
        File file = recording("5551234-20260101_100000.3gp", 1000);
        PhoneCallListActivity activity = Robolectric.buildActivity(PhoneCallListActivity.class).setup().get();
        // Here the media info is keyed by the plain path, because playAudio is given a path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));

        activity.playAudio(file.getPath(), row(activity, 0));
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer player = ReflectionHelpers.getField(activity, "mMediaPlayer");
        assertTrue(activity.isPlaying());
        assertTrue(((MediaController) ReflectionHelpers.getField(activity, "mMediaController")).isShowing());

        // Idling 6 s passes the 5000 ms duration, so the completion listener runs.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        assertEquals("Finished", ShadowToast.getTextOfLatestToast());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
        // Touching after the player has ended must not throw.
        activity.onTouchEvent(touch);

        // A touch after playRecordedCall stopped this player must not reach the controller.
        activity.playAudio(file.getPath(), row(activity, 0));
        shadowOf(Looper.getMainLooper()).idle();
        activity.playRecordedCall(file, new PhoneCall());
        activity.onTouchEvent(touch);
    }
}
