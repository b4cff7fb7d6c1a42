// Replaces the outside library class syu.reflex.ReflexMethod: calls a (hidden) method by name with the given arguments.
package syu.reflex

import android.util.Log

class ReflexMethod(private val name: String) {
    private var clazz: Class<*>? = null
    private var target: Any? = null
    private var args: Array<out Any?> = emptyArray()

    fun setupClass(clazz: Class<*>) = apply { this.clazz = clazz }
    fun target(obj: Any?) = apply { target = obj }
    fun params(vararg args: Any?) = apply { this.args = args }

    private fun fits(type: Class<*>, arg: Any?) =
        if (type.isPrimitive) arg != null && arg.javaClass.kotlin.javaPrimitiveType == type else arg == null || type.isInstance(arg)

    fun call(): Any? = try {
        val method = generateSequence(clazz ?: target?.javaClass) { it.superclass }
            .flatMap { it.declaredMethods.asSequence() }
            .first { m -> m.name == name && m.parameterTypes.size == args.size && m.parameterTypes.indices.all { fits(m.parameterTypes[it], args[it]) } }
        method.isAccessible = true
        method.invoke(target, *args)
    } catch (e: Exception) {
        Log.w("ReflexMethod", "call $name refused", e)
        null
    }
}
