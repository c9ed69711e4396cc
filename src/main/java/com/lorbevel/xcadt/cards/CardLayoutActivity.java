/*
 * Displays a single fixed layout when created; holds no state.
 */
package com.lorbevel.xcadt.cards;

import android.app.Activity;
import android.os.Bundle;

import com.lorbevel.xcadt.R;

public class CardLayoutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android throws SuperNotCalledException if this superclass call is skipped.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zdx_com_lorbevel_xcadt_zbkpnb1_activity_cfujyb1);
    }
}
