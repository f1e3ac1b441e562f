/*
 * Runnable that delivers a package name to one posted Engine handler chosen by kind: 0 for an app
 * that is launching, 1 for a removed task, and any other kind for a package coming to the
 * foreground.
 */
package com.zalnevia.module.system;

public final class EngineStopTask implements Runnable {
    public final int kind;
    public final String packageName;

    public EngineStopTask(String packageName, int kind) {
        this.kind = kind;
        this.packageName = packageName;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String packageName = this.packageName;
        switch (this.kind) {
            case 0:
                Engine.onAppLaunchingPosted(packageName);
                return;
            case 1:
                Engine.onTaskRemovedPosted(packageName);
                return;
            default:
                Engine.onForegroundPosted(packageName);
                return;
        }
    }
}
