/*
 * Callback that reads a value from a Holder in one of two ways chosen by kind and returns it
 * without conversion.
 */
package app.ui.components;

import animation.Holder;
import functions.Callback;

public final class StateValueSupplier implements Callback {

    // Even kinds read the state directly; odd kinds ask the holder for its current value.
    public final int kind;

    public final Holder holder;

    public StateValueSupplier(Holder holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final Object call() {
        // Kinds 0 to 10 are listed one by one. Every value outside that range, including negative
        // even numbers such as -2 and even ones such as 12, takes the default and calls
        // currentValue. For example, kind 4 reads valueState, while kind 11 or 12 calls
        // currentValue.
        switch (this.kind) {
            case 0:
                return this.holder.valueState.getValue();
            case 1:
                return this.holder.currentValue();
            case 2:
                return this.holder.valueState.getValue();
            case 3:
                return this.holder.currentValue();
            case 4:
                return this.holder.valueState.getValue();
            case 5:
                return this.holder.currentValue();
            case 6:
                return this.holder.valueState.getValue();
            case 7:
                return this.holder.currentValue();
            case 8:
                return this.holder.valueState.getValue();
            case 9:
                return this.holder.currentValue();
            case 10:
                return this.holder.valueState.getValue();
            default:
                return this.holder.currentValue();
        }
    }
}
