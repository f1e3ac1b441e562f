package app.graphics;

/**
 * Holds state for DrawLoop.run between suspensions, including the source in use when it paused.
 */
public final class DrawContinuation extends e5.c_2 {
    public y5.b_2 source;
    public Object result;
    public int label;
    public final DrawLoop loop;

    public DrawContinuation(DrawLoop loop, e5.c_2 completion) {
        super(completion);
        this.loop = loop;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Flag the frame as resumed so the suspend function reuses it.
        this.label |= 0x80000000;
        return this.loop.run(this);
    }
}
