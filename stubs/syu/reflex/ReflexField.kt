// Replaces the outside library class syu.reflex.ReflexField: reads and writes a (private) field by reflection.
package syu.reflex

import android.util.Log
import java.lang.reflect.Field

class ReflexField<T>(private val clazz: Class<*>, private val fieldName: String) {
    private val field: Field? by lazy {
        try {
            clazz.getDeclaredField(fieldName).apply { isAccessible = true }
        } catch (e: Exception) {
            Log.w("ReflexField", "no field ${clazz.name}.$fieldName", e)
            null
        }
    }

    fun getFieldValue(target: Any?): Any? = try {
        field?.get(target)
    } catch (e: Exception) {
        Log.w("ReflexField", "get $fieldName failed", e)
        null
    }

    fun setField(target: Any?, value: T) {
        try {
            field?.set(target, value)
        } catch (e: Exception) {
            Log.w("ReflexField", "set $fieldName failed", e)
        }
    }
}

fun ReflexField(clazz: Class<*>, fieldName: String): ReflexField<Any?> = ReflexField<Any?>(clazz, fieldName)
