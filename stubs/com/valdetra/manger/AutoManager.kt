// Stand-in for the car service client: commands act on the in-memory models the launcher observes; the rest is logged.
package com.valdetra.manger

import android.content.Context
import android.os.Looper
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valdetra.manger.module.main.MainModel
import com.valdetra.manger.module.radio.RadioController
import syu.base.BaseApp

class AutoManager private constructor() {
    /** Every command received, in order, as text (e.g. "command 0 133 85"). */
    val commands = mutableListOf<String>()

    val mainController = MainController()

    @get:JvmName("radioController0")
    val radioController: RadioController? = RadioController(this)
    fun getRadioController() = radioController

    val soundController: SoundController? = SoundController()

    fun command(cmd: Int, vararg args: Int) = record("command $cmd ${args.joinToString(" ")}".trim())

    fun openAppId(appId: Int) {
        record("openAppId $appId")
        set(model(MainModel::class.java).appId, appId)
    }

    internal fun record(s: String) {
        commands += s
        Log.i(TAG, s)
    }

    internal fun <T : ViewModel> model(c: Class<T>): T =
        ((appContext ?: android.app.ActivityThread.currentApplication()) as BaseApp).viewModelProvider.get(c)

    inner class MainController {
        fun navi() = record("navi")
        fun sendOnClick(code: Int) = record("sendOnClick $code")
        fun sendCmd(a: Int, b: Int) = record("sendCmd $a $b")
        fun openAppId(id: Int) = this@AutoManager.openAppId(id)
    }

    inner class SoundController {
        fun volBarUi(show: Boolean) = record("volBarUi $show")
    }

    companion object {
        private const val TAG = "AutoManager"
        private var appContext: Context? = null
        private var me: AutoManager? = null

        @JvmStatic
        fun createAutoManager(
            context: Context, b1: Boolean, b2: Boolean, b3: Boolean, b4: Boolean, b5: Boolean, b6: Boolean, b7: Boolean
        ): AutoManager {
            appContext = context.applicationContext
            return requestInstance()
        }

        @JvmStatic
        fun requestInstance(): AutoManager = me ?: AutoManager().also { me = it }

        /** Sets at once on the main thread, posts from others. */
        internal fun <T> set(data: MutableLiveData<T>, v: T) =
            if (Looper.myLooper() == Looper.getMainLooper()) data.value = v else data.postValue(v)
    }
}
