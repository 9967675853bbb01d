/*
 * Builds one list of PhoneCall entries, shared across the process, from the audio files in the
 * app's private files directory. The first call to get creates the single instance, and its
 * constructor scans the directory once. For each file whose name contains ".3gp" or ".mp3", it
 * derives a title from the name and takes the date from the file's last-modified time. The list
 * lives in a static field, so getPhoneCalls reads it without an instance, and setmPhoneCalls can
 * replace it outright.
 */
package com.valberio.recordcall;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class CallLog {

    /**
     * Created on the first get call with the context passed then; the context of any later get is
     * never used.
     */
    private static CallLog sCallLog;
    /**
     * Static, so it outlives the instance's creation point; the constructor assigns a fresh list,
     * and setmPhoneCalls may swap in another.
     */
    private static List<PhoneCall> mPhoneCalls;

    private String[] recordedCalls;


    public static CallLog get(Context context){

        if (sCallLog == null) {
            sCallLog = new CallLog(context);
        }
        return sCallLog;
    }

    private CallLog(Context context){
        mPhoneCalls = new ArrayList<>();
        String path = context.getFilesDir().toString();
        File file = new File(path);

        File list[] = file.listFiles();
        for (int i=0; i< list.length; i++)
        {
            // A substring test, so the extension may appear anywhere in the name, not only at its
            // end.
            if(list[i].getName().contains(".3gp") || list[i].getName().contains(".mp3")){
                PhoneCall phoneCall = new PhoneCall();
                // Recordings are named "<number>-<yyyyMMdd_HHmmss>.3gp". The text before the first
                // "-" becomes the title, and "null" there means no number was passed when
                // recording. A name without "-" is titled "not set".
                String title = "not set";
                int d = list[i].getName().indexOf("-");
                if(d != -1) {
                    String modifiedTitle = list[i].getName().substring(0, d);
                    if (modifiedTitle.equals("null")) {
                        title = "Self Record";
                    } else {
                        title = modifiedTitle;
                    }
                }
                phoneCall.setTitle(title);
                phoneCall.setPath(list[i].getPath());
                // lastModified is in milliseconds since the epoch, the unit the Date constructor
                // takes.
                phoneCall.setDate(new Date(list[i].lastModified()));
                mPhoneCalls.add(phoneCall);
            }
        }
    }

    public static List<PhoneCall> getPhoneCalls(){
        return mPhoneCalls;
    }


    /**
     * Linear search using equals on the ids; returns null when nothing matches, including when the
     * list is empty.
     */
    public PhoneCall getPhoneCall(UUID id){
        for (PhoneCall phoneCall: mPhoneCalls){
            if(phoneCall.getId().equals(id))
                return phoneCall;
        }
        return null;
    }

    public static void setmPhoneCalls(List<PhoneCall> mPhoneCalls) {
        CallLog.mPhoneCalls = mPhoneCalls;
    }
}
