// Stands in for qin.x_core.client.java.XCoreRemote of the vehicle-history app's data bus: its listener interface.
package qin.x_core.client.java;

public class XCoreRemote {
    public interface OnInitListener {
        void onConnected(String service, boolean isConnected);

        void onLicensed(String service, boolean license);
    }
}
