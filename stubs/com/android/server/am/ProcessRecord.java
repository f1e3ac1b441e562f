// Plain stand-in for the host program's class (system_server's com.android.server.am.ProcessRecord),
// not the real one: the fields the module reads by reflection.
package com.android.server.am;

import android.content.pm.ApplicationInfo;

public final class ProcessRecord {
    final ApplicationInfo info;
    final String processName;
    final int pid;

    public ProcessRecord(ApplicationInfo info, String processName, int pid) {
        this.info = info;
        this.processName = processName;
        this.pid = pid;
    }
}
