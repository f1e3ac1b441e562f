/*
 * Maps a Long frame time through one of two BgEffectNode$startAnimation$1 functions and boxes the
 * long result back into a Long.
 */
package com.zalnevia.module.ui.effect;

public final class AnimationTimeMapper implements m5.c_2 {
    public final int mode;

    public AnimationTimeMapper(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object arg) {
        // Mode 0 gives startFrameTime; any other mode gives nextFrameTime.
        switch (this.mode) {
            case 0:
                return Long.valueOf(BgEffectNode$startAnimation$1.startFrameTime((Long) arg));
            default:
                return Long.valueOf(BgEffectNode$startAnimation$1.nextFrameTime((Long) arg));
        }
    }
}
