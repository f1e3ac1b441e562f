// Plain stand-in for the host program's class (system_server's
// com.android.server.notification.NotificationManagerService), not the real one: the hooked
// enqueueNotificationInternal runs the hooks recorded by the Xposed stand-in and, unless a hook set
// a result, enqueues the notification.
package com.android.server.notification;

import android.app.Notification;
import de.robv.android.xposed.XposedBridge;
import java.util.ArrayList;
import java.util.List;

public class NotificationManagerService {
    public final List<Notification> mNotificationList = new ArrayList<>();

    public void enqueueNotificationInternal(String pkg, int id, Notification notification) throws Exception {
        XposedBridge.run(NotificationManagerService.class, "enqueueNotificationInternal", this,
                new Object[] {pkg, id, notification}, () -> mNotificationList.add(notification));
    }
}
