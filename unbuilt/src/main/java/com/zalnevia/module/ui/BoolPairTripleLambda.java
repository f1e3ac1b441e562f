/*
 * Forwards a three-argument b() call to appRowSwitch for kind 0 or to settingsGroup for any other
 * kind, with the two captured flags placed in front.
 */
package com.zalnevia.module.ui;

import m5.f_2;
import p0.k_2;
import v.k1_2;

public final class BoolPairTripleLambda implements f_2 {
    public final int kind;
    public final boolean firstFlag;
    public final boolean secondFlag;

    public BoolPairTripleLambda(int i, boolean z, boolean z2) {
        this.kind = i;
        this.firstFlag = z;
        this.secondFlag = z2;
    }

    @Override
    public final Object b(Object obj, Object obj2, Object obj3) {
        switch (this.kind) {
            case 0:
                // The arguments are cast to k1_2, k_2 and Integer in that order. The flags keep
                // the order they were given to the constructor.
                return AppPickerScreenKt.appRowSwitch(this.firstFlag, this.secondFlag, (k1_2) obj, (k_2) obj2, ((Integer) obj3).intValue());
            default:
                return MainScreenKt.settingsGroup(this.firstFlag, this.secondFlag, (k1_2) obj, (k_2) obj2, ((Integer) obj3).intValue());
        }
    }
}
