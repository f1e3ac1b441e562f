/*
 * Binds an AppState to one of seventeen no-argument actions: the selector fixed at construction
 * decides which picker, adapter-dialog or main-screen function a() calls, and a() returns that
 * function's result as is. Each call to a() repeats the dispatch, so the chosen function runs
 * again every time.
 */
package com.zalnevia.module.ui;

public final class AppStateSupplier implements m5.a_2 {
    /**
     * Values 0 to 15 match their own cases; any other value, negatives included, runs
     * recheckDiagnostics.
     */
    public final int selector;
    public final AppState state;

    public AppStateSupplier(AppState state, int selector) {
        this.selector = selector;
        this.state = state;
    }

    @Override
    public final Object a() {
        // The selector is final, so one instance always routes to the same target.
        switch (this.selector) {
            case 0:
                return AppPickerScreenKt.pickerPrimaryAction(this.state);
            case 1:
                return AppPickerScreenKt.pickerSecondaryAction(this.state);
            case 2:
                return AppPickerScreenKt.pickerToggleAction(this.state);
            case 3:
                return ClientAdapterDialogKt.selectedPackages(this.state);
            case 4:
                return ClientAdapterDialogKt.selectedPackageList(this.state);
            case 5:
                return ClientAdapterDialogKt.adapterPayloadState(this.state);
            case 6:
                return MainScreenKt.housekeepingRunning(this.state);
            case 7:
                return MainScreenKt.closePickerAction(this.state);
            case 8:
                return MainScreenKt.selectedAppPackages(this.state);
            case 9:
                return MainScreenKt.confirmPickerAction(this.state);
            case 10:
                return MainScreenKt.logClear(this.state);
            case 11:
                return MainScreenKt.recheckAction(this.state);
            case 12:
                return MainScreenKt.heroStatusSecondaryAction(this.state);
            case 13:
                return MainScreenKt.mainScreenRefreshAction(this.state);
            case 14:
                return MainScreenKt.heroStatusCardAction(this.state);
            case 15:
                return MainScreenKt.heroStatusAction(this.state);
            default:
                return MainScreenKt.recheckDiagnostics(this.state);
        }
    }
}
