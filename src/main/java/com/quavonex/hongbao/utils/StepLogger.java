package com.quavonex.hongbao.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Logs the app's steps and keeps them, in order, for the report record screen.
 */
public class StepLogger {

    private static final String TAG = "StepLogger";
    private static final List<String> lines = new ArrayList<>();

    public static synchronized void log(String line) {
        Log.d(TAG, line);
        lines.add(line);
    }

    public static synchronized List<String> getLines() {
        return new ArrayList<>(lines);
    }
}
