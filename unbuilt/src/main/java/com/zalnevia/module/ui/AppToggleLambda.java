/*
 * Sends a single Boolean argument, together with the captured AppState, to one of twenty-two
 * MainScreenKt handlers chosen by kind. This lets one class serve many different toggle callbacks.
 * Kind is fixed in the constructor, so each instance always calls the same handler.
 */
package com.zalnevia.module.ui;

import m5.c_2;

public final class AppToggleLambda implements c_2 {
    public final int kind;
    public final AppState state;

    /**
     * For example, new AppToggleLambda(s, 9) always calls setAutoSwitchEnabled(s, value), whatever
     * value it is later given.
     */
    public AppToggleLambda(AppState appState, int i) {
        this.kind = i;
        this.state = appState;
    }

    /**
     * Returns whatever the chosen handler returns, unchanged.
     */
    @Override
    public final Object invoke(Object obj) {
        // Unboxing runs before the switch, so whatever the kind, a null argument throws
        // NullPointerException and a non-Boolean argument throws ClassCastException.
        boolean booleanValue = ((Boolean) obj).booleanValue();
        switch (this.kind) {
            case 0:
                return MainScreenKt.overviewItem(this.state, booleanValue);
            case 1:
                return MainScreenKt.setBootStartEnabled(this.state, booleanValue);
            case 2:
                return MainScreenKt.overviewToggle(this.state, booleanValue);
            case 3:
                return MainScreenKt.overviewOption(this.state, booleanValue);
            case 4:
                return MainScreenKt.settingsEnable(this.state, booleanValue);
            case 5:
                return MainScreenKt.onServiceToggle(this.state, booleanValue);
            case 6:
                return MainScreenKt.settingsToggle(this.state, booleanValue);
            case 7:
                return MainScreenKt.settingsSubToggle(this.state, booleanValue);
            case 8:
                return MainScreenKt.settingsToggleOne(this.state, booleanValue);
            case 9:
                return MainScreenKt.setAutoSwitchEnabled(this.state, booleanValue);
            case 10:
                return MainScreenKt.settingsToggleAction(this.state, booleanValue);
            case 11:
                return MainScreenKt.setSettingEnabled(this.state, booleanValue);
            case 12:
                return MainScreenKt.applySettingToggle(this.state, booleanValue);
            case 13:
                return MainScreenKt.settingsToggleItem(this.state, booleanValue);
            case 14:
                return MainScreenKt.settingsToggle2(this.state, booleanValue);
            case 15:
                return MainScreenKt.settingsBackupToggle(this.state, booleanValue);
            case 16:
                return MainScreenKt.settingToggled(this.state, booleanValue);
            case 17:
                return MainScreenKt.settingsExtraToggle(this.state, booleanValue);
            case 18:
                return MainScreenKt.settingsSwitchItem(this.state, booleanValue);
            case 19:
                return MainScreenKt.settingsToggleItem2(this.state, booleanValue);
            case 20:
                return MainScreenKt.settingsOption(this.state, booleanValue);
            // Kind 21 and any value outside 0 to 20 end up here. For example, kind 99 calls
            // settingsOptionToggle.
            default:
                return MainScreenKt.settingsOptionToggle(this.state, booleanValue);
        }
    }
}
