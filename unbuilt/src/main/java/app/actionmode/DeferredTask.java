/*
 * Runnable whose three fields hold different types for each kind. Kind 0 starts an action mode on
 * an ActionModeSession's view, using a TextActionModeCallback over a RefreshScope, and closes a
 * ChannelHolder when no mode comes back. Any other kind looks up a font provider for a context and
 * gives its loader a thread pool and a loader callback. On any failure it reports to that callback
 * and shuts the pool down.
 */
package app.actionmode;

import android.content.Context;

import java.util.concurrent.ThreadPoolExecutor;

import t1.b0_2;

import w3.r_2;
import w3.s_2;

public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object host;
    public final Object callback;
    public final Object executor;

    public DeferredTask(Object host, Object callback, Object executor, int i) {
        this.kind = i;
        this.host = host;
        this.callback = callback;
        this.executor = executor;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ActionModeSession actionModeSession = (ActionModeSession) this.host;
                RefreshScope refreshScope = (RefreshScope) this.callback;
                ChannelHolder channelHolder = (ChannelHolder) this.executor;
                TextActionModeCallback modeCallback = new TextActionModeCallback(refreshScope);
                actionModeSession.actionMode = actionModeSession.view.startActionMode(modeCallback, 1);
                if (actionModeSession.actionMode == null) {
                    channelHolder.close();
                }
                return;
            default:
                b0_2 config = (b0_2) this.host;
                s.b_2 loaderCallback = (s.b_2) this.callback;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) this.executor;
                try {
                    s_2 fontProvider = r6.c_2.t((Context) config.d);
                    if (fontProvider != null) {
                        r_2 loader = (r_2) fontProvider.a;
                        // The executor is set on the loader while holding loader.g, before c() is
                        // called.
                        synchronized (loader.g) {
                            loader.i = threadPoolExecutor;
                        }
                        fontProvider.a.c(new w3.l_2(loaderCallback, threadPoolExecutor));
                        return;
                    }
                    // This throw is caught just below, so a missing provider goes down the same
                    // failure path as any other error.
                    throw new RuntimeException("EmojiCompat font provider not available on this device.");
                } catch (Throwable th) {
                    loaderCallback.I(th);
                    threadPoolExecutor.shutdown();
                }
                return;
        }
    }

}
