/*
 * Wraps one Boolean state holder that starts false; getFlag unboxes its value and setFlag stores a
 * new one.
 */
package app.motion;

import p0.i1_2;

public final class ToggleState {
    public final i1_2 flag = p0.q_2.s(Boolean.FALSE);

    public final boolean getFlag() {
        return (Boolean) this.flag.getValue();
    }

    public final void setFlag(boolean value) {
        (this.flag).setValue(value);
    }
}
