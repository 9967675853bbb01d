package com.valberio.recordcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.valberio.recordcall.infrastructure.PhoneCallListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts MainActivity as Android does and accepts the licence agreement if it is shown. */
    static MainActivity start(Intent intent) {
        // setup() runs create, start and resume. Each test gets fresh preferences, so the first
        // launch in a test always shows the licence dialog.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Dialog eula = ShadowDialog.getLatestDialog();
        // On a later launch in the same test the agreement is already accepted, so no dialog may
        // be showing.
        if (eula != null && eula.isShowing()) {
            ((AlertDialog) eula).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling lets the click's dismissal and preference write run before the test goes on.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void startShowsFullScreenToolbarMenuAndToggle() {
        MainActivity activity = start(null);

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertTrue(shadowOf(activity.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN));
        assertNotNull(activity.getSupportActionBar());
        assertEquals("Call Recorder", toolbar.getTitle().toString());
        assertNotNull(toolbar.getMenu().findItem(R.id.call_log_button));
        assertTrue(activity.findViewById(R.id.toggle) instanceof ToggleButton);
    }

    @Test
    public void acceptedEulaIsNotShownAgain() {
        // No start() here: the licence dialog is clicked by hand to check what each button does.
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog eula = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(eula.isShowing());

        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(eula.isShowing());
        // The second launch must add no dialog, so exactly one has ever been shown.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void declinedEulaClosesTheAppAndIsShownAgain() {
        // Declining must finish the activity and store nothing, so the next launch shows a second
        // dialog.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void toggleRecordsToAFileNamedAfterTheNumber() {
        // With no number extra the file prefix is the literal text "null-", from concatenating a
        // null number.
        assertToggleRecords(start(new Intent().putExtra("APPTRON_INCOMING_NUMBER", "5551234")), "5551234-");
        assertToggleRecords(start(null), "null-");
    }

    private static void assertToggleRecords(MainActivity activity, String prefix) {
        ToggleButton toggle = (ToggleButton) activity.findViewById(R.id.toggle);
        toggle.performClick();
        // The recorder is read by field name, so renaming the field in MainActivity breaks this
        // test.
        MediaRecorder recorder = ReflectionHelpers.getField(activity, "mediaRecorder");
        ShadowMediaRecorder shadowRecorder = shadowOf(recorder);
        assertEquals(MediaRecorder.AudioSource.VOICE_CALL, shadowRecorder.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.THREE_GPP, shadowRecorder.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AMR_NB, shadowRecorder.getAudioEncoder());
        // The expected path is filesDir, then the prefix, then 8 digits, '_', 6 digits and ".3gp",
        // e.g. "5551234-20260101_100000.3gp".
        assertTrue(shadowRecorder.getOutputPath(), shadowRecorder.getOutputPath()
                .matches(activity.getFilesDir() + "/" + prefix + "\\d{8}_\\d{6}\\.3gp"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowRecorder.getState());
        assertEquals(R.drawable.recbutton_main_on, shadowOf(toggle.getBackground()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.record), ShadowToast.getTextOfLatestToast());

        // The second click must stop and release the recorder and swap the button back to its off
        // image.
        toggle.performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowRecorder.getState());
        assertEquals(R.drawable.recbutton_main_off, shadowOf(toggle.getBackground()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.record_end), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callLogMenuItemOpensTheList() {
        MainActivity activity = start(null);

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // This runs the menu item's handler as a tap on it would.
        toolbar.getMenu().performIdentifierAction(R.id.call_log_button, 0);
        assertEquals(PhoneCallListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
