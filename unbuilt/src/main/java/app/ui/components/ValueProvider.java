/*
 * Produces a value from state each time a() is called, shaped by kind. Kinds 0 and 1 return the
 * state's value cast to d3.f_2. Every other kind reads field a of the l1.b_2 in state and returns
 * it in a new l1.b_2.
 */
package app.ui.components;

public final class ValueProvider implements m5.a_2 {
    public final int kind;
    public final p0.m2_2 state;

    public ValueProvider(p0.m2_2 state, int kind) {
        this.kind = kind;
        this.state = state;
    }


    @Override
    public final Object a() {
        Object value;
        switch (this.kind) {
            case 0, 1 -> value = ((d3.f_2) this.state.getValue());
            case 2 -> value = new l1.b_2(((l1.b_2) this.state.getValue()).a);
            default -> {
                n.m_2 defaultSpec = o0.i0_2.a;
                value = new l1.b_2(((l1.b_2) this.state.getValue()).a);
            }
        }
        return (value);
    }
}
