package com.valberio.recordcall.infrastructure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.valberio.recordcall.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class PhoneStateReceiverTest {

    @Test
    public void offHookOpensMainActivityWithTheCallersNumber() {
        // The flag is per process; this test starts as the first broadcast of a new process does.
        PhoneStateReceiver.alreadyListening = false;
        Application app = RuntimeEnvironment.getApplication();
        // The first broadcast of a process starts listening for call states.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));

        // Ringing alone must start nothing; recording starts only once the call is answered.
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Off-hook must open MainActivity with the caller's number.
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5551234");
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("5551234", started.getStringExtra("APPTRON_INCOMING_NUMBER"));
        // NEW_TASK is needed to start an activity from a non-activity context. Only that bit is
        // checked, so other flags may be set too.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
