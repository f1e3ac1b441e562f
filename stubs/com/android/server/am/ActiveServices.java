// Plain stand-in for the host program's class (system_server's com.android.server.am.ActiveServices),
// not the real one: each hooked method runs the hooks recorded by the Xposed stand-in and honours a
// result a hook sets; otherwise it answers as a started or bound service.
package com.android.server.am;

import android.content.ComponentName;
import android.content.Intent;
import de.robv.android.xposed.XposedBridge;

public class ActiveServices {
    public ComponentName startServiceLocked(Intent service, int callingUid) throws Exception {
        return (ComponentName) XposedBridge.run(ActiveServices.class, "startServiceLocked", this,
                new Object[] {service, callingUid}, service::getComponent);
    }

    public ComponentName startServiceInPackage(int uid, Intent service) throws Exception {
        return (ComponentName) XposedBridge.run(ActiveServices.class, "startServiceInPackage", this,
                new Object[] {uid, service}, service::getComponent);
    }

    public int bindServiceLocked(Intent service, int flags) throws Exception {
        return (Integer) XposedBridge.run(ActiveServices.class, "bindServiceLocked", this,
                new Object[] {service, flags}, () -> 1);
    }
}
