/*
 * Runnable whose kind picks one of three jobs: attaching Engine at boot, flushing the log, or a
 * pass over every attached popup layout that refreshes the display of layout bounds. The layout
 * pass holds the lock of the shared attached-layouts list for the whole loop, so any other code
 * that synchronizes on that list waits until the loop ends.
 */
package com.zalnevia.module.system;

import android.os.Build;

import ui.ColorScheme;
import ui.PopupLayout;
import ui.ShowBoundsTask;

import collections.OnBackDispatcher;

public final class EngineRefreshTask implements Runnable {
    public final int kind;

    public EngineRefreshTask(int kind) {
        this.kind = kind;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                Engine.attachBoot();
                return;
            case 1:
                ModuleLog.flush();
                return;
            default:
                OnBackDispatcher onBackDispatcher = PopupLayout.ATTACHED_LAYOUTS;
                synchronized (onBackDispatcher) {
                    int i = Build.VERSION.SDK_INT;
                    int index = 0;
                    // On API 30 and above, every layout gets a posted bounds task of mode 3
                    // without its current state being checked.
                    if (i >= 30) {
                        Object[] items = onBackDispatcher.items;
                        int size = onBackDispatcher.size;
                        // Reads items and size directly, so only the first size slots are visited
                        // even if the backing array is longer.
                        while (index < size) {
                            ((PopupLayout) items[index]).post(new ShowBoundsTask((PopupLayout) items[index], 3));
                            index++;
                        }
                    } else {
                        Object[] items = onBackDispatcher.items;
                        int size = onBackDispatcher.size;
                        while (index < size) {
                            PopupLayout popupLayout = (PopupLayout) items[index];
                            boolean showLayoutBounds = popupLayout.getShowLayoutBounds();
                            Class cachedClass = PopupLayout.cachedClass;
                            // Sets the flag from the current debug-layout setting, then posts a
                            // mode 2 bounds task only if that changed the value, for example false
                            // before and true after.
                            popupLayout.setShowLayoutBounds(ColorScheme.isDebugLayoutEnabled());
                            if (showLayoutBounds != popupLayout.getShowLayoutBounds()) {
                                popupLayout.post(new ShowBoundsTask(popupLayout, 2));
                            }
                            index++;
                        }
                    }
                }
                return;
        }
    }
}
