// Plain stand-in for the host program's class (system_server's com.android.server.wm.RootWindowContainer),
// not the real one: it holds the tasks by id.
package com.android.server.wm;

import java.util.HashMap;
import java.util.Map;

public final class RootWindowContainer {
    public final Map<Integer, Task> tasks = new HashMap<>();

    Task anyTaskForId(int id, int matchMode) {
        return tasks.get(id);
    }
}
