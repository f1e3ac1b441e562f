// Plain stand-in for the host program's class (system_server's com.android.server.am.ProcessList),
// not the real one: the hooked handleAppDiedLocked runs the hooks recorded by the Xposed stand-in;
// nothing more.
package com.android.server.am;

import de.robv.android.xposed.XposedBridge;

public class ProcessList {
    public void handleAppDiedLocked(ProcessRecord app, int pid) throws Exception {
        XposedBridge.run(ProcessList.class, "handleAppDiedLocked", this, new Object[] {app, pid}, () -> null);
    }
}
