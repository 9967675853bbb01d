package com.valberio.recordcall.infrastructure;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valberio.recordcall.R;

import java.io.File;
import java.io.IOException;

/**
 * Plays the recording whose path PhoneCallListActivity passes under APPTRON_AUDIO_FILE_PATH.
 */
public class PlayerActivity extends AppCompatActivity {
    private MediaPlayer mMediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        // The extra is required: a missing path makes new File(null) throw a NullPointerException.
        String path = getIntent().getStringExtra("APPTRON_AUDIO_FILE_PATH");
        TextView fileName = (TextView) findViewById(R.id.player_file_name);
        fileName.setText(new File(path).getName());

        mMediaPlayer = new MediaPlayer();
        // Releasing on completion means the later release in onPause finds null and does nothing.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                releaseMediaPlayer();
            }
        });
        // prepare() is synchronous, so start() only runs once the file is ready. If opening fails,
        // the error is only logged and the player is still released on pause.
        try {
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IOException e) {
            Log.e("PLAY_AUDIO", "Could not open file " + path + " for playback.", e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is released when leaving, as in PhoneCallListActivity.
        releaseMediaPlayer();
    }

    /**
     * The null check lets both completion and onPause call this, in either order, with only one
     * release.
     */
    private void releaseMediaPlayer(){
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
