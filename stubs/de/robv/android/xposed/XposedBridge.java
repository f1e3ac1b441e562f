// Stand-in for the Xposed framework API (not served by any registry). hookAllMethods records a callback
// for every method of that name; the stand-in system_server classes in stubs/com/android/server run
// the recorded callbacks through run(), honouring a result set before the call. log() collects lines.
package de.robv.android.xposed;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public final class XposedBridge {
    private static final Map<Method, List<XC_MethodHook>> HOOKS = new LinkedHashMap<>();
    public static final List<String> LOG = new ArrayList<>();

    private XposedBridge() {
    }

    public static synchronized Set<XC_MethodHook.Unhook> hookAllMethods(
            Class<?> hookClass, String methodName, XC_MethodHook callback) {
        Set<XC_MethodHook.Unhook> unhooks = new HashSet<>();
        for (Method m : hookClass.getDeclaredMethods()) {
            if (!m.getName().equals(methodName)) continue;
            HOOKS.computeIfAbsent(m, k -> new ArrayList<>()).add(callback);
            unhooks.add(callback.new Unhook());
        }
        return unhooks;
    }

    /** Forgets every hook (the framework's state lives as long as the process). */
    public static synchronized void unhookAll() {
        HOOKS.clear();
    }

    /**
     * Calls a hooked method: the recorded callbacks' beforeHookedMethod, then the original unless a
     * callback set a result, then afterHookedMethod.
     */
    public static Object run(Class<?> owner, String methodName, Object thisObject, Object[] args,
            Callable<Object> original) throws Exception {
        Method method = null;
        for (Method m : owner.getDeclaredMethods()) {
            if (m.getName().equals(methodName) && m.getParameterCount() == args.length) method = m;
        }
        List<XC_MethodHook> callbacks;
        synchronized (XposedBridge.class) {
            callbacks = new ArrayList<>(HOOKS.getOrDefault(method, new ArrayList<>()));
        }
        XC_MethodHook.MethodHookParam param = new XC_MethodHook.MethodHookParam();
        param.method = method;
        param.thisObject = thisObject;
        param.args = args;
        for (XC_MethodHook callback : callbacks) {
            try {
                callback.beforeHookedMethod(param);
            } catch (Throwable t) {
                log(t);
            }
            if (param.returnEarly) return param.getResult();
        }
        Object result = original.call();
        param.setResult(result);
        for (XC_MethodHook callback : callbacks) {
            try {
                callback.afterHookedMethod(param);
            } catch (Throwable t) {
                log(t);
            }
        }
        return param.getResult();
    }

    public static synchronized void log(String text) {
        LOG.add(text);
        System.out.println(text);
    }

    public static synchronized void log(Throwable t) {
        log(android.util.Log.getStackTraceString(t));
    }
}
