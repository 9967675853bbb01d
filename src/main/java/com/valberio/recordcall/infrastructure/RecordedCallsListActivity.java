package com.valberio.recordcall.infrastructure;

import android.support.v7.app.AppCompatActivity;

/**
 * An activity with no layout and no behavior.
 */
public class RecordedCallsListActivity extends AppCompatActivity {
}
