// Replaces the outside library class syu.base.BaseApp: an Application holding app-wide ViewModels.
package syu.base

import android.app.Application
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

open class BaseApp : Application(), ViewModelStoreOwner {
    private val store = ViewModelStore()

    override fun getViewModelStore(): ViewModelStore = store

    @get:JvmName("viewModelProvider")
    val viewModelProvider: ViewModelProvider by lazy {
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(this))
    }

    fun getViewModelProvider(): ViewModelProvider = viewModelProvider
}
