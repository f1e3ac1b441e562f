/*
 * Each read reaches the indicator by casting owner to DefaultComponentState, so an owner of
 * another ComponentState type throws ClassCastException. A null owner or null indicator yields
 * 0.0f for kinds 0 and 1 and false for the rest. Values are recomputed at every call of a() and
 * never stored.
 */
package app.ui.components;

/** Derived values of the owner's indicator; kind selects which one is returned. */
public final class ProgressState implements m5.a_2 {
    public final int kind;

    public final ComponentState owner;

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0: {
                ComponentState owner = this.owner;
                IndicatorState indicator;
                float progress;
                if (owner != null && (indicator = ((DefaultComponentState) owner).indicator) != null) {
                    // Kind 0 reads indicator.progress.g(), while kind 1 and the threshold check
                    // use getProgress().
                    progress = indicator.progress.g();
                } else {
                    progress = 0.0f;
                }
                return progress;
            }
            case 1: {
                ComponentState owner = this.owner;
                IndicatorState indicator;
                float progress;
                if (owner != null && (indicator = ((DefaultComponentState) owner).indicator) != null) {
                    progress = indicator.getProgress();
                } else {
                    progress = 0.0f;
                }
                // The value handed to m6.a_2.k is progress times 3, with bounds 0 and 1, and the
                // result is subtracted from 1; progress 0.1 gives k an input of 0.3.
                return 1.0f - m6.a_2.k(progress * 3.0f, 0.0f, 1.0f);
            }
            default: {
                ComponentState owner = this.owner;
                IndicatorState indicator;
                boolean reached;
                // While dragging holds true, the result depends only on dragAnimation.g() being
                // below 0. Otherwise it is true once progress times 3 reaches 1, that is from
                // progress 1/3 on, the same point at which kind 1's input to k reaches its upper
                // bound.
                if (owner != null && (indicator = ((DefaultComponentState) owner).indicator) != null
                        && (((Boolean) indicator.dragging.getValue()).booleanValue() ? indicator.dragAnimation.g() < 0.0f : indicator.getProgress() * 3.0f >= 1.0f)) {
                    reached = true;
                } else {
                    reached = false;
                }
                return reached;
            }
        }
    }

    /**
     * Parameters come in the order owner, kind; kind 0, kind 1 or any other value for the
     * threshold check.
     */
    public ProgressState(ComponentState owner, int kind) {
        super();
        this.kind = kind;
        this.owner = owner;
    }
}
