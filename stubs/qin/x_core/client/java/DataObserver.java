// Stands in for qin.x_core.client.java.DataObserver of the vehicle-history app's data bus: receives the data of its modules.
package qin.x_core.client.java;

import android.os.Bundle;

public abstract class DataObserver {
    final int[] modules;

    public DataObserver(int[] modules) {
        this.modules = modules;
    }

    public abstract void onReceiver(Bundle data);
}
