/*
 * Lists the step lines StepLogger has kept, one simple text row each.
 */
package com.quavonex.hongbao.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quavonex.hongbao.utils.StepLogger;

/**
 * Lists the steps that StepLogger kept.
 */
public class ReportRecordActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        // The adapter gets a copy taken at creation, so steps logged later show only when the
        // screen is made again.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, StepLogger.getLines()));
        setContentView(list);
    }
}
