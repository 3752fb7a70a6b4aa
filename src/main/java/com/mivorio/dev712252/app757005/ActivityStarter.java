/*
 * Wraps a context and an intent in a Runnable, so starting the activity can be deferred until run
 * is called.
 */
package com.mivorio.dev712252.app757005;

import android.content.Context;
import android.content.Intent;

public final class ActivityStarter implements Runnable {
    private final Context context;
    private final Intent intent;

    public ActivityStarter(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public final void run() {
        this.context.startActivity(this.intent);
    }
}
