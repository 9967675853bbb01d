package com.valberio.recordcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.valberio.recordcall.infrastructure.PhoneCallListActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class CallLogTest {

    @Test
    public void listsRecordingsAndFindsThemById() throws IOException {
        // The log scans once per process; this test starts as the first access of a new process does.
        ReflectionHelpers.setStaticField(CallLog.class, "sCallLog", null);
        Context context = RuntimeEnvironment.getApplication();
        // The files are named as MainActivity names recordings. The "null-" prefix must come back
        // as "Self Record", and notes.txt must be left out even though its timestamp is the
        // newest.
        PhoneCallListActivityTest.recording("5551234-20260101_100000.3gp", 1000);
        PhoneCallListActivityTest.recording("null-20260102_100000.mp3", 2000);
        PhoneCallListActivityTest.recording("notes.txt", 3000);

        CallLog callLog = CallLog.get(context);
        List<String> titles = new ArrayList<>();
        for (PhoneCall call : CallLog.getPhoneCalls()) {
            titles.add(call.getTitle());
        }
        // The order is sorted away here; only which recordings are listed is checked.
        titles.sort(null);
        assertEquals(List.of("5551234", "Self Record"), titles);

        PhoneCall first = CallLog.getPhoneCalls().get(0);
        // Lookup returns the same instance the list holds, and an unknown id gives null.
        assertSame(first, callLog.getPhoneCall(first.getId()));
        assertNull(callLog.getPhoneCall(UUID.randomUUID()));
    }
}
