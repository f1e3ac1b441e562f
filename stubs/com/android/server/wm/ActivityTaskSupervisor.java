// Plain stand-in for the host program's class (system_server's
// com.android.server.wm.ActivityTaskSupervisor), not the real one: the hooked removeTask runs the
// hooks recorded by the Xposed stand-in; nothing more.
package com.android.server.wm;

import de.robv.android.xposed.XposedBridge;

public class ActivityTaskSupervisor {
    public void removeTask(Task task, boolean killProcess, boolean removeFromRecents, String reason) throws Exception {
        XposedBridge.run(ActivityTaskSupervisor.class, "removeTask", this,
                new Object[] {task, killProcess, removeFromRecents, reason}, () -> null);
    }
}
