// Stand-in for the Xposed framework API (not served by any registry): a callback run around a hooked method.
package de.robv.android.xposed;

import java.lang.reflect.Member;

public abstract class XC_MethodHook {
    public XC_MethodHook() {
    }

    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
    }

    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
    }

    public static final class MethodHookParam {
        public Member method;
        public Object thisObject;
        public Object[] args;
        private Object result;
        boolean returnEarly;

        public Object getResult() {
            return result;
        }

        /** Setting a result in beforeHookedMethod skips the original method. */
        public void setResult(Object result) {
            this.result = result;
            this.returnEarly = true;
        }
    }

    /** What hookAllMethods hands back for each hooked method. */
    public final class Unhook {
        Unhook() {
        }
    }
}
