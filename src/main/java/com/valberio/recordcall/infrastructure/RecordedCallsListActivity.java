/*
 * An activity with no behaviour beyond what AppCompatActivity provides.
 */
package com.valberio.recordcall.infrastructure;

import androidx.appcompat.app.AppCompatActivity;

public class RecordedCallsListActivity extends AppCompatActivity {
}
