/*
 * Records a call from the voice-call audio source into a 3GP file in the app's files directory,
 * driven by a toggle button: checking it starts a new recorder, unchecking stops and releases it.
 * The file name joins the number from the launching intent's "APPTRON_INCOMING_NUMBER" extra with
 * the start time, so CallLog and the list screen can later derive titles from it. The options menu
 * opens PhoneCallListActivity, and SimpleEula is asked to show on every onCreate.
 */
package com.valberio.recordcall;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.valberio.recordcall.infrastructure.PhoneCallListActivity;
import com.valberio.recordcall.infrastructure.SimpleEula;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Replaced by each recordCall and released by recordCallStop, so a stop needs an earlier start
     * in this activity; until then the field is null.
     */
    private MediaRecorder mediaRecorder;
    String phoneNumber;
    String currentDateandTime;

    SimpleDateFormat sdf;
    private String[] myDataset;
    Menu menu_main;


    /**
     * Full path of the latest recording, set in recordCall and logged by recordCallStop when
     * stopping fails.
     */
    private String mFileName;

    private AudioManager audioManager;

    ImageView recButton;
    MenuItem recordButton;




    public String[] getMyDataset() {
        return myDataset;
    }




    public void setMyDataset(String[] myDataset) {
        this.myDataset = myDataset;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fullscreen is set before setContentView, so the layout is laid out without the status
        // bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        new SimpleEula(this).show();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle("Call Recorder");

        toolbar.setTitleTextColor(getResources().getColor(R.color.holo_orange));

        // Final so the anonymous listener below can change the button's own background.
        final ToggleButton toggleButton = (ToggleButton) findViewById(R.id.toggle);
        toggleButton.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Each check starts a brand-new recorder and each uncheck stops the current one,
                // so starts and stops must alternate on this toggle.
                if (isChecked) {
                    toggleButton.setBackgroundDrawable(getDrawable(R.drawable.recbutton_main_on));
                    recordCall();
                } else {
                    toggleButton.setBackgroundDrawable(getDrawable(R.drawable.recbutton_main_off));
                    recordCallStop();
                }
            }
        });

    }

    /**
     * stop() throws if the recorder is not recording. The catch then releases the recorder and
     * logs the file path, and the end toast is not shown.
     */
    private void recordCallStop() {
        try {
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder.release();
            Toast.makeText(this, R.string.record_end, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            mediaRecorder.release();
            Log.i("filepath", mFileName);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menu_main = menu;

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        if(item.getItemId() == R.id.call_log_button){
            // Only the call log item is handled here; every item still reaches the superclass,
            // which returns false for items it does not know.
            startActivity(new Intent(this, PhoneCallListActivity.class));
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Only recButton is handled; it swaps to the recording image and starts a recording, and
        // clicks on any other view do nothing.
        if (v == recButton) {
            recButton.setImageResource(R.drawable.rec_on);
            recordCall();

        }



    }



    /**
     * Sets up the recorder in the order MediaRecorder requires: audio source, then output format,
     * then encoder and output file, and only then prepare and start.
     */
    private void recordCall() {

            audioManager = (AudioManager) this
                    .getSystemService(Context.AUDIO_SERVICE);
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

        // Second resolution: two recordings started within the same second get the same file name.
        sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        currentDateandTime = sdf.format(new Date());
        // Read from the intent that launched this activity. If the extra is missing this is null,
        // and string joining writes it as "null", giving names such as
        // "null-<yyyyMMdd_HHmmss>.3gp".
        phoneNumber = getIntent().getStringExtra("APPTRON_INCOMING_NUMBER");
        String path = getFilesDir().toString();
        // For example, number 5551234 gives "<files dir>/5551234-<yyyyMMdd_HHmmss>.3gp"; the part
        // before the first "-" is what the list screens turn into a title.
        mFileName = path+ "/" + phoneNumber + "-" + currentDateandTime + ".3gp";
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setOutputFile(mFileName);

        // The start toast is shown only once the recorder has started; a failure in prepare or
        // start is reported instead.
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            Toast.makeText(this, R.string.record, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, R.string.record_failed, Toast.LENGTH_SHORT).show();
        }
    }

}
