/*
 * Persists launcher options in one private SharedPreferences file: four boolean flags, plus app
 * lists stored as JSON arrays of objects with pkg and, for components, clazz. Parse errors are
 * caught, so a missing or malformed list reads as empty or partial. The flag setters and
 * commonApps write with commit, which blocks until saved, while setComponentNames and embeddedApps
 * use apply, which returns at once and writes later.
 */
package com.valdetra.launcher2

import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class Settings(val context: Context) {

    /**
     * Opened on first use, so constructing Settings does not touch the preferences file.
     */
    val mSp: SharedPreferences by lazy {
        context.getSharedPreferences(LauncherConstant.SHARED_FILE_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Each flag reads false when its key has never been written.
     */
    var isEmbeddedEnable: Boolean
        get() = mSp.getBoolean(KEY_EMBEDDED_NAME, false)
        set(enable) {
            val editor = mSp.edit()
            editor.putBoolean(KEY_EMBEDDED_NAME, enable)
            editor.commit()
        }

    var isCommonAppEnable: Boolean
        get() = mSp.getBoolean(KEY_COMMON_ENABLE_NAME, false)
        set(enable) {
            mSp.edit().putBoolean(KEY_COMMON_ENABLE_NAME, enable).commit()
        }

    var isMediaExpand: Boolean
        get() = mSp.getBoolean(KEY_MEDIA_EXPAND, false)
        set(expand) {
            val editor = mSp.edit()
            editor.putBoolean(KEY_MEDIA_EXPAND, expand)
            editor.commit()
        }

    var isSpeedUnit: Boolean
        get() = mSp.getBoolean(KEY_SPEED_UNIT, false)
        set(mph) {
            val editor = mSp.edit()
            editor.putBoolean(KEY_SPEED_UNIT, mph)
            editor.commit()
        }

    /**
     * A missing key gives "", which JSONArray rejects, so the result is empty. Objects lacking pkg
     * or clazz are skipped, and an element that is not an object ends the loop with earlier
     * entries kept, e.g. [{pkg:a,clazz:A}, 5] yields one component.
     */
    fun getComponentNames(key: String): List<ComponentName> {
        val jsonArrayStr = mSp.getString(key, "")
        val componentNames = mutableListOf<ComponentName>()
        try {
            val array = JSONArray(jsonArrayStr)
            for (i in 0 until array.length()) {
                val obj = array.getJSONObject(i)
                if (obj.has("pkg") && obj.has("clazz")) {
                    componentNames.add(
                        ComponentName(
                            obj.getString("pkg"),
                            obj.getString("clazz")
                        )
                    )
                }
            }
        } catch (e: Exception) {

        }
        return componentNames
    }

    /**
     * Writes [{"pkg":...,"clazz":...}, ...] in list order, replacing whatever the key held; an
     * empty list stores [].
     */
    fun setComponentNames(key: String, componentNames: List<ComponentName>) {
        val array = JSONArray()
        for (appName in componentNames) {
            val obj = JSONObject()
            obj.put("pkg", appName.packageName)
            obj.put("clazz", appName.className)
            array.put(obj)
        }
        val editor = mSp.edit()
        editor.putString(key, array.toString())
        editor.apply()
    }

    /**
     * Same parsing as getComponentNames fixed to KEY_COMMON_APPS_NAME, but the setter commits
     * synchronously.
     */
    var commonApps: List<ComponentName>
        get() {
            val jsonArrayStr = mSp.getString(KEY_COMMON_APPS_NAME, "")
            val componentNames = mutableListOf<ComponentName>()
            try {
                val array = JSONArray(jsonArrayStr)
                for (i in 0 until array.length()) {
                    val obj = array.getJSONObject(i)
                    if (obj.has("pkg") && obj.has("clazz")) {
                        componentNames.add(
                            ComponentName(
                                obj.getString("pkg"),
                                obj.getString("clazz")
                            )
                        )
                    }
                }
            } catch (e: Exception) {

            }
            return componentNames
        }
        set(componentNames) {
            val array = JSONArray()
            for (appName in componentNames) {
                val obj = JSONObject()
                obj.put("pkg", appName.packageName)
                obj.put("clazz", appName.className)
                array.put(obj)
            }
            val editor = mSp.edit()
            editor.putString(KEY_COMMON_APPS_NAME, array.toString())
            editor.commit()
        }

    /**
     * Duplicates are dropped through a HashSet, so the order read back may differ from the order
     * written; storing a, b, a returns two names in either order.
     */
    var embeddedApps: List<String>
        get() {
            val jsonArrayStr = mSp.getString(KEY_EMBEDDED_APPS_NAME, "")
            val packages = mutableListOf<String>()
            try {
                val array = JSONArray(jsonArrayStr)
                for (i in 0 until array.length()) {
                    val obj = array.getJSONObject(i)
                    if (obj.has("pkg")) {
                        val pkg = obj.getString("pkg")
                        packages.add(pkg)
                    }
                }
            } catch (e: Exception) {

            }
            return ArrayList(packages.toHashSet())
        }
        /**
         * Saved entries hold only pkg; the setter keeps duplicates, which the getter then removes.
         */
        @Throws(JSONException::class)
        set(packageArray) {
            val array = JSONArray()
            for (pkg in packageArray) {
                val obj = JSONObject()
                obj.put("pkg", pkg)
                array.put(obj)
            }
            val editor = mSp.edit()
            editor.putString(KEY_EMBEDDED_APPS_NAME, array.toString())
            editor.apply()
        }

    /**
     * These strings are the stored key names; renaming one leaves previously saved values unread
     * under the new name.
     */
    companion object {

        val KEY_EMBEDDED_NAME = "embedded_enable"
        val KEY_EMBEDDED_APPS_NAME = "embedded_apps"
        val KEY_COMMON_ENABLE_NAME = "common_app_enable"
        val KEY_COMMON_APPS_NAME = "common_apps"
        val KEY_MEDIA_EXPAND = "media_expand"
        val KEY_SPEED_UNIT = "speed_unit"
    }
}
