package com.valberio.recordcall.infrastructure;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import com.valberio.recordcall.R;

/**
 * Shows the licence agreement until the user accepts it. Accepting is remembered in the app's
 * SharedPreferences; declining closes the activity and remembers nothing.
 */
public class SimpleEula {
    private static final String EULA_ACCEPTED = "eula_accepted";

    private Activity mActivity;

    public SimpleEula(Activity activity){
        mActivity = activity;
    }

    public void show(){
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // The default of false means a fresh install always shows the dialog.
        if (preferences.getBoolean(EULA_ACCEPTED, false)) {
            return;
        }

        // The dialog is not cancelable, so back or an outside tap cannot dismiss it without a
        // choice.
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.eula_title)
                .setMessage(R.string.eula_text)
                .setCancelable(false)
                .setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // apply() writes in the background, but the in-memory value changes at
                        // once, so a later show() in this process already skips the dialog.
                        preferences.edit().putBoolean(EULA_ACCEPTED, true).apply();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.eula_decline, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing is stored, so the next show() asks again.
                        mActivity.finish();
                    }
                })
                .show();
    }
}
