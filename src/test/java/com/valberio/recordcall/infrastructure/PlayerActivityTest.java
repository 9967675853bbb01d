package com.valberio.recordcall.infrastructure;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.TextView;

import com.valberio.recordcall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    @Test
    public void tappedRowIsPlayedAndReleasedWhenLeft() throws IOException {
        File file = PhoneCallListActivityTest.recording("5551234-20260101_100000.3gp", 1000);
        // The media info is keyed by the plain path, the form PlayerActivity passes to
        // setDataSource.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        PhoneCallListActivity list = Robolectric.buildActivity(PhoneCallListActivity.class).setup().get();
        // Tapping a row must hand the path to PlayerActivity, not play it in the list.
        PhoneCallListActivityTest.row(list, 0).performClick();

        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(file.getPath(), intent.getStringExtra("APPTRON_AUDIO_FILE_PATH"));

        // setup() runs onCreate, which starts playback straight away.
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        MediaPlayer player = ReflectionHelpers.getField(controller.get(), "mMediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(player).getDataSource());
        assertEquals(file.getName(), ((TextView) controller.get().findViewById(R.id.player_file_name)).getText().toString());

        // Leaving the screen must release the player, which the shadow reports as END.
        controller.pause();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
