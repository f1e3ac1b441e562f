package app.resume;

public final class ResumeContinuation extends e5.c_2 {
    public a2.b_2 scope;
    public Object result;
    public int label;

    public ResumeContinuation(c5.c_2 completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Stores the resumed value, then marks the frame reused before calling back in.
        this.result = result;
        // Flag the frame as resumed so the suspend function reuses it.
        this.label |= 0x80000000;
        // Re-enters the suspend function with this frame so it continues from the saved label.
        return a.a_2.h(null, this);
    }
}
