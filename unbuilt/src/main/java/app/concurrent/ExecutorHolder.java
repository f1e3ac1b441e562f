package app.concurrent;

import java.util.concurrent.Executors;

public final class ExecutorHolder extends o5.a_2 {
    /**
     * Volatile, so a value written on one thread is seen by other threads.
     */
    public static volatile ExecutorHolder instance;
    public final Object lock;

    public ExecutorHolder(int i) {
        super();
        // Kind 1 owns its own lock and pool; any other kind delegates to a kind-1 instance.
        switch (i) {
            case 1:
                this.lock = new Object();
                Executors.newFixedThreadPool(4, new PoolThreadFactory());
                return;
            default:
                // Any kind other than 1 uses a new kind-1 holder as its lock object.
                this.lock = new ExecutorHolder(1);
                return;
        }
    }
}
