// Plain stand-in for the host program's class (system_server's com.android.server.wm.ActivityRecord),
// not the real one: only the members the module looks up or hooks. A record registers its token so
// forTokenLocked finds it; the hooked setState runs the hooks recorded by the Xposed stand-in.
package com.android.server.wm;

import android.os.Binder;
import android.os.IBinder;
import de.robv.android.xposed.XposedBridge;
import java.util.HashMap;
import java.util.Map;

public final class ActivityRecord {
    public enum State { RESUMED }

    private static final Map<IBinder, ActivityRecord> TOKENS = new HashMap<>();

    final String packageName;
    public final IBinder token = new Binder();

    public ActivityRecord(String packageName) {
        this.packageName = packageName;
        synchronized (TOKENS) {
            TOKENS.put(token, this);
        }
    }

    static ActivityRecord forTokenLocked(IBinder token) {
        synchronized (TOKENS) {
            return TOKENS.get(token);
        }
    }

    public void setState(State state, String reason) throws Exception {
        XposedBridge.run(ActivityRecord.class, "setState", this, new Object[] {state, reason}, () -> null);
    }
}
