// Plain stand-in for the host program's class (system_server's
// com.android.server.wm.ActivityTaskManagerService), not the real one: each hooked method runs the
// hooks recorded by the Xposed stand-in and honours a result a hook sets; nothing more.
package com.android.server.wm;

import android.content.Intent;
import android.os.IBinder;
import de.robv.android.xposed.XposedBridge;

public class ActivityTaskManagerService {
    public final RootWindowContainer mRootWindowContainer = new RootWindowContainer();

    public int startActivity(Intent intent) throws Exception {
        return (Integer) XposedBridge.run(ActivityTaskManagerService.class, "startActivity", this, new Object[] {intent}, () -> 0);
    }

    public int startActivityAsUser(Intent intent, int userId) throws Exception {
        return (Integer) XposedBridge.run(ActivityTaskManagerService.class, "startActivityAsUser", this,
                new Object[] {intent, userId}, () -> 0);
    }

    public int startActivityAsUserEvenIfSleeping(Intent intent, int userId) throws Exception {
        return (Integer) XposedBridge.run(ActivityTaskManagerService.class, "startActivityAsUserEvenIfSleeping", this,
                new Object[] {intent, userId}, () -> 0);
    }

    public void activityResumed(IBinder token) throws Exception {
        XposedBridge.run(ActivityTaskManagerService.class, "activityResumed", this, new Object[] {token}, () -> null);
    }

    public boolean removeTask(int taskId) throws Exception {
        return (Boolean) XposedBridge.run(ActivityTaskManagerService.class, "removeTask", this, new Object[] {taskId}, () -> true);
    }
}
