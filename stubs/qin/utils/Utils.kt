// Stands in for qin.utils.Utils, the system-properties helper: reads the platform's properties, keeps written values in memory.
package qin.utils

import android.util.Log
import java.util.concurrent.ConcurrentHashMap

object Utils {
    /** Values written here; a write needs the system uid on a device, so they are kept in memory and win over the platform. */
    @JvmField val props = ConcurrentHashMap<String, String>()

    @JvmStatic fun getProp(key: String, def: String): String = props[key] ?: runCatching {
        Class.forName("android.os.SystemProperties").getMethod("get", String::class.java, String::class.java)
            .invoke(null, key, def) as String
    }.getOrNull()?.takeIf { it.isNotEmpty() } ?: def

    @JvmStatic fun getPropForInt(key: String, def: Int): Int = getProp(key, "").toIntOrNull() ?: def

    @JvmStatic fun writeSystemProperties(key: String, value: String) {
        Log.i("Utils", "writeSystemProperties $key=$value")
        props[key] = value
    }
}
