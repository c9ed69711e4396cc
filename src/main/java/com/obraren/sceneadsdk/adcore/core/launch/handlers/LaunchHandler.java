package com.obraren.sceneadsdk.adcore.core.launch.handlers;

import android.content.Context;

/**
 * Handles a launch JSON of its own type; answers whether it did.
 */
public abstract class LaunchHandler {

    public abstract boolean handle(Context context, String jsonStr);
}
