// Plain stand-in for the host program's class (system_server's com.android.server.wm.Task), not the
// real one: a task knows the intent that started it.
package com.android.server.wm;

import android.content.Intent;

public final class Task {
    private final Intent baseIntent;

    public Task(Intent baseIntent) {
        this.baseIntent = baseIntent;
    }

    Intent getBaseIntent() {
        return baseIntent;
    }
}
