// Stands in for qin.x_core.client.java.XCore, the client of the vehicle-history app's data bus: data given to send() reaches the observers.
package qin.x_core.client.java;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class XCore {
    private static final String KEY_PKG = "pkg", KEY_MODULE = "module", KEY_CMD = "cmd", KEY_PARAMS = "params";
    private static final Set<XCore> CORES = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    private final Set<Long> observed = new CopyOnWriteArraySet<>();
    private final List<DataObserver> observers = new CopyOnWriteArrayList<>();

    public XCore(Context context, String pkg, String serviceClass, String appId, XCoreRemote.OnInitListener listener) {
        Log.i("XCore", "bind " + pkg + "/" + serviceClass + " appId=" + appId);
        CORES.add(this);
    }

    public void observeModule(int module, int cmd) {
        observed.add(((long) module << 32) | (cmd & 0xffffffffL));
    }

    public void addObserver(DataObserver o) {
        observers.add(o);
    }

    /** The bus side: a message of (module, cmd) from pkg reaches the observers of that module whose XCore observes that cmd. */
    public static void send(String pkg, int module, int cmd, float... params) {
        Bundle data = new Bundle();
        data.putString(KEY_PKG, pkg);
        data.putInt(KEY_MODULE, module);
        data.putInt(KEY_CMD, cmd);
        data.putFloatArray(KEY_PARAMS, params);
        XCore[] cores;
        synchronized (CORES) { cores = CORES.toArray(new XCore[0]); }
        for (XCore core : cores) {
            if (!core.observed.contains(((long) module << 32) | (cmd & 0xffffffffL))) continue;
            for (DataObserver o : core.observers) {
                for (int m : o.modules) if (m == module) { o.onReceiver(data); break; }
            }
        }
    }

    public static int cmdIdOf(Bundle data) {
        return data.getInt(KEY_CMD);
    }

    public static String packageOf(Bundle data) {
        return data.getString(KEY_PKG);
    }

    public static float[] floatParamsOf(Bundle data) {
        float[] p = data.getFloatArray(KEY_PARAMS);
        return p != null ? p : new float[0];
    }
}
