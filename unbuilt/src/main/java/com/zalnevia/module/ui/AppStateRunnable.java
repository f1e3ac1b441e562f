/*
 * Runs one of six AppState static tasks on run(), chosen by kind. Kind 0 refreshes diagnostics, 1
 * checks missing packages, 2 reloads config, 3 forgets the client mode task and 4 runs the
 * requested refresh.
 */
package com.zalnevia.module.ui;

public final class AppStateRunnable implements Runnable {
    public final int kind;
    public final AppState state;

    public AppStateRunnable(AppState appState, int i) {
        this.kind = i;
        this.state = appState;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                AppState.refreshDiagnosticsAsync(this.state);
                return;
            case 1:
                AppState.checkMissingPackages(this.state);
                return;
            case 2:
                AppState.reloadConfig(this.state);
                return;
            case 3:
                AppState.forgetClientModeTask(this.state);
                return;
            case 4:
                AppState.runRequestedRefresh(this.state);
                return;
            // Any kind outside 0 to 4, negatives included, falls through to loadAppsInBackground.
            default:
                AppState.loadAppsInBackground(this.state);
                return;
        }
    }
}
