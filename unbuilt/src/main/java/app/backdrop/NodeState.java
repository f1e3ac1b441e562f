/*
 * Per-host cache of layers drawn from the host's a1() factory, plus two-entry arrays of slots,
 * texts and ids. getOrCreateNode grows the list on demand. release returns the pending, listed and
 * cached layers to the same factory, passes each array to z4.k_2 with its initial fill value, and
 * resets pendingLayout and lastSize.
 */
package app.backdrop;

import java.util.ArrayList;

import m1.y_2;

import p0.e1_2;

public final class NodeState {
    public final ArrayList nodes = new ArrayList();
    public final a2.k_2[] slots = new a2.k_2[2];
    public final String[] texts = new String[]{"", ""};
    public final int[] primaryIds = new int[]{-1, -1};
    public final int[] secondaryIds = new int[]{-1, -1};
    public float lastSize = Float.NaN;
    public int generation = 1;
    public int revision = 1;
    public final e1_2 animatable = new e1_2(0.0F);
    public p1.b_2 pendingNode;
    public p1.b_2 cachedNode;
    public a2.k_2 pendingLayout;
    public final BackdropLayoutState host;

    public NodeState(BackdropLayoutState host) {
        this.host = host;
    }

    public final p1.b_2 getOrCreateNode(int index) {
        y_2 layerFactory = this.host.a1();
        // Grow the list with fresh layers until the requested index exists.
        while (true) {
            ArrayList nodes = this.nodes;
            // Example: with an empty list and index 2, three layers are added and the third is
            // returned. A negative index ends in ArrayList.get throwing IndexOutOfBoundsException.
            if (nodes.size() > index) {
                return (p1.b_2) nodes.get(index);
            }
            nodes.add(layerFactory.c());
        }
    }

    public final void release() {
        y_2 layerFactory = this.host.a1();
        p1.b_2 pending = this.pendingNode;
        if (pending != null) {
            layerFactory.a(pending);
        }
        this.pendingNode = null;
        int size = this.nodes.size();
        for (int i = 0; i < size; i++) {
            Object obj = this.nodes.get(i);
            layerFactory.a((p1.b_2) obj);
        }
        this.nodes.clear();
        p1.b_2 graphicsLayer = this.cachedNode;
        if (graphicsLayer != null) {
            layerFactory.a(graphicsLayer);
        }
        this.cachedNode = null;
        z4.k_2.c0(this.slots, null);
        z4.k_2.c0(this.texts, "");
        z4.k_2.a0(this.primaryIds, -1);
        z4.k_2.a0(this.secondaryIds, -1);
        this.pendingLayout = null;
        // generation, revision and animatable are left as they are.
        this.lastSize = Float.NaN;
    }
}
