// Plain stand-in for the host program's class (system_server's
// com.android.server.am.ActivityManagerService), not the real one: the hooked appDiedLocked runs the
// hooks recorded by the Xposed stand-in; nothing more.
package com.android.server.am;

import de.robv.android.xposed.XposedBridge;

public class ActivityManagerService {
    public void appDiedLocked(ProcessRecord app, int pid) throws Exception {
        XposedBridge.run(ActivityManagerService.class, "appDiedLocked", this, new Object[] {app, pid}, () -> null);
    }
}
