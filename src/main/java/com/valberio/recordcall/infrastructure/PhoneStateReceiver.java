/*
 * Watches the phone's call state and opens MainActivity when a call goes off-hook, passing the
 * last known number so the recording can be named after it. Each onReceive builds a new
 * PhoneReceiver. Only the first in the process registers it with TelephonyManager, guarded by a
 * static flag, so later broadcasts build a listener that is not registered.
 */
package com.valberio.recordcall.infrastructure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.valberio.recordcall.MainActivity;

public class PhoneStateReceiver extends BroadcastReceiver {
    TelephonyManager manager;
    PhoneReceiver myPhoneStateListener;
    /**
     * Static, so it holds across every receiver object for the life of the process.
     */
    static  boolean alreadyListening=false;

    @Override
    public void onReceive(Context context, Intent intent) {
        myPhoneStateListener = new PhoneReceiver(context);
        manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(!alreadyListening) {
            manager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            alreadyListening = true;
        }
    }// end of onReceive

    public class  PhoneReceiver  extends PhoneStateListener{
        /**
         * Context from the broadcast that built this listener; used later to start MainActivity.
         */
        Context context;
        public PhoneReceiver( Context context){
            this.context = context;
        }
        /**
         * Keeps the number between callbacks, because ringing and off-hook arrive as separate
         * state changes.
         */
        String phoneNumber;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state,incomingNumber);
            // Off-hook may come without a number; the one that ringing gave is kept then, so the
            // recording is named after the caller.
            if (state != TelephonyManager.CALL_STATE_OFFHOOK || !TextUtils.isEmpty(incomingNumber)) {
                phoneNumber=incomingNumber;
            }
            switch(state){

                // Ringing and idle do nothing beyond the number stored above.
                case TelephonyManager.CALL_STATE_RINGING:

                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Handler handler=new Handler();
                    // A delay of 0 still defers the start to a later pass of this thread's looper,
                    // after this callback returns.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent(context, MainActivity.class);
                            i.putExtra("APPTRON_INCOMING_NUMBER", phoneNumber);
                            // Required when starting an activity from a context that is not an
                            // activity.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                        }
                    }, 0);
                    break;
                case TelephonyManager.CALL_STATE_IDLE:


                    break;
            }

        }

    }// end of inner class .
}
