/*
 * Shows the recordings in the app's files directory, newest first, in a RecyclerView. onCreate
 * fills the list once from CallLog, and each onResume rescans the directory and installs a new
 * adapter with its own titles. Tapping a row opens PlayerActivity with the file's path. A long
 * press on the title reveals a delete button that removes the file and rebuilds the list. The
 * activity also implements MediaController.MediaPlayerControl over mMediaPlayer, so the controller
 * made by playAudio drives that player, while playRecordedCall toggles a player without a
 * controller. releaseMediaPlayer nulls both fields on pause and on completion, so the next play
 * starts fresh.
 */
package com.valberio.recordcall.infrastructure;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

import com.valberio.recordcall.CallLog;
import com.valberio.recordcall.PhoneCall;
import com.valberio.recordcall.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class PhoneCallListActivity extends AppCompatActivity implements MediaController.MediaPlayerControl {
    private RecyclerView mPhoneCallRecyclerView;
    /**
     * Replaced with a new instance on every updateRecyclerView; updateUI builds one only while
     * this is null.
     */
    private PhoneCallAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Shared by both play methods and every MediaPlayerControl method; null whenever nothing is
     * loaded. The control methods use it without a null check, so they depend on a controller
     * existing only while a player does.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Exists only between playAudio and the next releaseMediaPlayer; onTouchEvent checks it for
     * null before showing it.
     */
    private MediaController mMediaController;

    /**
     * Log tag used when playAudio cannot open a file.
     */
    private String PLAY_AUDIO = "PLAY_AUDIO";

    // posts media player callbacks to the main thread
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_phonecall_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle("Calls Recorded");
        toolbar.setTitleTextColor(getResources().getColor(R.color.holo_orange));



        mPhoneCallRecyclerView = (RecyclerView) findViewById(R.id.phone_call_recycler_view);
        mPhoneCallRecyclerView.setLayoutManager(new LinearLayoutManager(this));




        // onResume always follows onCreate, so the CallLog-based adapter set here is soon replaced
        // by one built from a fresh directory scan.
        updateUI();


    }

    @Override
    public void onResume() {
        super.onResume();
        // Rescans on every return to the screen, so files recorded or deleted while it was hidden
        // show up.
        updateRecyclerView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback and the controller are freed as soon as the screen leaves the foreground, so
        // nothing keeps playing behind another activity.
        releaseMediaPlayer();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The controller shows a pause button because this returns true.
     */
    @Override
    public boolean canPause() {
        return true;
    }

    /**
     * With seeking back and forward both reported as unsupported, the controller disables its
     * rewind and fast-forward buttons, though the seek bar still calls seekTo.
     */
    @Override
    public boolean canSeekBackward() {
        return false;
    }

    @Override
    public boolean canSeekForward() {

        return false;
    }

    @Override
    public int getAudioSessionId() {
        // A fixed constant is returned here; the player is not asked for its session id.
        return AUDIO_SESSION_ID;
    }

    @Override
    public int getBufferPercentage() {
        // This reports the played fraction as the buffer percentage. For example, 30000 ms of
        // 120000 gives 25. A duration of 0 or less, as in an empty recording, gives 0.
        int duration = mMediaPlayer.getDuration();
        return duration <= 0 ? 0 : (mMediaPlayer.getCurrentPosition() * 100) / duration;
    }

    @Override
    public int getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mMediaPlayer.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    /**
     * The isPlaying check makes pausing an idle or finished player a no-op.
     */
    @Override
    public void pause() {
        if(mMediaPlayer.isPlaying()){
            mMediaPlayer.pause();
        }
    }

    @Override
    public void seekTo(int pos) {
        mMediaPlayer.seekTo(pos);
    }

    @Override
    public void start() {
        mMediaPlayer.start();
    }

    private static final int AUDIO_SESSION_ID = 123;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that no child view consumes brings back the controller, but only while
        // playAudio's player is active.
        if (mMediaController != null) {
            mMediaController.show();
        }
        // Returning false leaves the event unconsumed.
        return false;
    }

    /**
     * Setting the field to null after release lets playRecordedCall tell that no player exists and
     * create a new one. The controller reads the player, so it is hidden and dropped with it.
     */
    private void releaseMediaPlayer(){
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mMediaController != null) {
            mMediaController.hide();
            mMediaController = null;
        }
    }

    private void updateUI(){
        // The application context is used so the shared CallLog does not hold on to this activity.
        CallLog callLog = CallLog.get(getApplicationContext());
        // getPhoneCalls is static, so this returns the shared list no matter which instance it is
        // called through.
        List<PhoneCall> phoneCalls = callLog.getPhoneCalls();
        if(mAdapter == null){
            mAdapter = new PhoneCallAdapter(phoneCalls);
            mPhoneCallRecyclerView.setAdapter(mAdapter);
        } else {
            // Notifying only redraws the list the adapter already holds, which after
            // updateRecyclerView is that scan's list, not CallLog's.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds its list from disk on each call instead of reading CallLog, and leaves CallLog's list
     * as it was. The title rules match CallLog's, but the labels differ.
     */
    private void updateRecyclerView(){
        String path = getFilesDir().toString();
        File file = new File(path);

        File list[] = file.listFiles();
        List<PhoneCall> phoneCalls = new ArrayList<>();
        List<PhoneCall> pendingPhoneCalls = new ArrayList<>();

        for (int i=0; i< list.length; i++)
        {
            if(list[i].getName().contains(".3gp") || list[i].getName().contains(".mp3")) {
                PhoneCall phoneCall = new PhoneCall();
                // As in CallLog, but the labels here are "Voice Recorded" and
                // "Call Recorded: <number>"; a name without "-" is titled "not set".
                String title = "not set";
                int d = list[i].getName().indexOf("-");
                if (d != -1) {
                    String modifiedTitle = list[i].getName().substring(0, d);
                    if (modifiedTitle.equals("null")) {
                        title = "Voice Recorded";
                    } else { title = "Call Recorded: " + modifiedTitle;
                    }
                }
                phoneCall.setTitle(title);
                phoneCall.setPath(list[i].getPath());
                phoneCall.setDate(new Date(list[i].lastModified()));
                phoneCalls.add(phoneCall);
            }
        }

            // Comparing the second date to the first sorts newest first; for example, files
            // modified at 10:00 and 09:00 come out as 10:00, then 09:00. Collections.sort is
            // stable, so equal dates keep their directory order.
            Collections.sort(phoneCalls, new Comparator<PhoneCall>() {
                @Override
                public int compare(PhoneCall firstElement, PhoneCall secondElement) {
                    return secondElement.getDate().compareTo(firstElement.getDate());
                }
            });

            // A new adapter every time, instead of a notify, because this scan produced a new list
            // object.
            mAdapter = new PhoneCallAdapter(phoneCalls);
            mPhoneCallRecyclerView.setAdapter(mAdapter);

    }

    /**
     * Works as a toggle. With no player, it creates one for the given file and shows a toast. With
     * a player present, it stops and releases it, so a second call stops playback whatever file it
     * names.
     */
    public void playRecordedCall(final File file, final PhoneCall call){

        if(mMediaPlayer == null){
            try {
                // create returns an already prepared player, or null if the file cannot be opened.
                // Any exception that follows is caught, printed and reported below.
                mMediaPlayer = MediaPlayer.create(this, Uri.fromFile(file));
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mMediaPlayer.start();
                }
            });
                // Completion releases and nulls the player, so the next call takes the create
                // branch again.
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

                @Override
                public void onCompletion(MediaPlayer mp) {
                    releaseMediaPlayer();

                }
            });
                // Shown after the listeners are set, so it appears only when creation did not
                // throw.
                Toast.makeText(getApplicationContext(), "Playing: " + call.getTitle(), Toast.LENGTH_SHORT).show();
            } catch (Exception e){
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Could not play: " + call.getTitle(), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Stopping halts the sound before releaseMediaPlayer frees the player and clears the
            // field for the next call.
            mMediaPlayer.stop();
            releaseMediaPlayer();
        }
    }

    /**
     * Releases any player still active, prepares synchronously and then installs the listeners.
     * The controller is anchored to the tapped row's view.
     */
    public void playAudio(String path, View playerContainer){
        // Anything left from an earlier play is freed before both fields are overwritten.
        releaseMediaPlayer();
        mMediaPlayer = new MediaPlayer();
        mMediaController = new MediaController(this);
        // The controller calls back into this activity's MediaPlayerControl methods, which all act
        // on mMediaPlayer.
        mMediaController.setMediaPlayer(this);
        mMediaController.setAnchorView(playerContainer);


        try {
            mMediaPlayer.setDataSource(path);
            // prepare blocks until the file is ready. On an IOException the new player and
            // controller are released again and nothing plays.
            mMediaPlayer.prepare();

        } catch (IOException e) {
            Log.e(PLAY_AUDIO, "Could not open file " + path + " for playback.", e);
            releaseMediaPlayer();
            return;
        }

        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mMediaPlayer.start();
                        // Keeps the controller on screen one second past the file's length; for
                        // example, a 60000 ms recording shows it for 61000 ms.
                        mMediaController.show(mMediaPlayer.getDuration() + 1000);
                    }
                });
            }
        });

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            final ImageButton deleteButton = (ImageButton) findViewById(R.id.delete_button);
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The toast and the release run from mHandler's queue after onCompletion returns.
                mHandler.post(new Runnable(){

                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Finished", Toast.LENGTH_SHORT).show();

                        releaseMediaPlayer();
                        mMediaPlayer = null;
                    }
                });

            }
        });

    }

    /**
     * One row of the list: it binds a PhoneCall to its title and date views and handles taps, long
     * presses and deletion for that row.
     */
    private class PhoneCallHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        private TextView mTitleTextView;
        private ImageButton mDeleteButton;
        private View rowContainer;
        private TextView mDateTextView;

        /**
         * Set by bindPhoneCall. The click handlers read it, so they act on the entry the holder
         * was last bound to.
         */
        private PhoneCall mPhoneCall;


        private String date;

        public void bindPhoneCall(PhoneCall phoneCall){
            mPhoneCall = phoneCall;
            mTitleTextView.setText(mPhoneCall.getTitle());
            // Date.toString gives the long default format in the device's time zone.
            mDateTextView.setText(mPhoneCall.getDate().toString());
        }

        public PhoneCallHolder(View itemView) {
            super(itemView);
            mTitleTextView = (TextView) itemView.findViewById(R.id.list_item_phone_call_title);
            mTitleTextView.setOnClickListener(this);
            mDateTextView = (TextView) itemView.findViewById(R.id.list_item_phone_call_date);

            mDeleteButton = (ImageButton) itemView.findViewById(R.id.delete_button);
            // Hidden on every new holder; only a long press on the title shows it.
            mDeleteButton.setVisibility(View.GONE);
            mDeleteButton.setOnClickListener(this);

            rowContainer =  itemView;
            // The whole row takes taps as well, so a tap outside the title also opens the player.
            rowContainer.setOnClickListener(this);
            mTitleTextView.setOnLongClickListener(this);
        }




        @Override
         public void onClick(View v) {
            // The title has its own listener, so a tap on it arrives as mTitleTextView instead of
            // the row; both open the same player screen.
            if(v == rowContainer || v == mTitleTextView){
                Intent audioPlayIntent = new Intent(getApplicationContext(), PlayerActivity.class);
                // PlayerActivity gets only the file path, under this key.
                audioPlayIntent.putExtra("APPTRON_AUDIO_FILE_PATH", mPhoneCall.getPath());
                startActivity(audioPlayIntent);

            }

            if(v == mDeleteButton){
                // The toast is shown before deleting, whatever the result; the list is rebuilt
                // only when delete returns true.
                Toast.makeText(getApplicationContext(), "Deleted " + mPhoneCall.getTitle(), Toast.LENGTH_SHORT).show();
                File file = new File(mPhoneCall.getPath());
                boolean deleted = file.delete();
                if(deleted){
                    updateRecyclerView();
                }

            }
        }

        @Override
        public boolean onLongClick(View v) {


            if(v == mTitleTextView){
                // isShown also needs every parent to be visible; on a row that is on screen, it
                // matches the button's own visibility.
                if(mDeleteButton.isShown() == false){
                    mDeleteButton.setVisibility(View.VISIBLE);
                }
                else {

                    mDeleteButton.setVisibility(View.GONE);
                }
            }

            // Returning true consumes the long press, so no click is delivered after it.
            return true;
        }
    }

    private class PhoneCallAdapter extends RecyclerView.Adapter<PhoneCallHolder> {

        /**
         * The list passed in, held without copying, so it must not change without a notify.
         */
        private List<PhoneCall> mPhoneCalls;


        public PhoneCallAdapter(List<PhoneCall> phoneCalls){
            mPhoneCalls = phoneCalls;
        }


        @Override
        public PhoneCallHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row itself, while the parent
            // still supplies the layout parameters.
            View view = getLayoutInflater().inflate(R.layout.row_layout, parent, false);
            return new PhoneCallHolder(view);
        }

        @Override
        public void onBindViewHolder(PhoneCallHolder holder, int position) {
            PhoneCall phoneCall = mPhoneCalls.get(position);
            holder.bindPhoneCall(phoneCall);

        }

        @Override
        public int getItemCount() {
            return mPhoneCalls.size();
        }
    }
}
