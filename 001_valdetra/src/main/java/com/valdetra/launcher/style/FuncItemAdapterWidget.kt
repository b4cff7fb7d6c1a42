package com.valdetra.launcher.style

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.valdetra.launcher2.R

class FuncItemAdapterWidget(val mContext: Context) : RecyclerView.Adapter<ViewHolder>() {

    companion object {
        private const val TAG = "FuncItemAdapterWidget"
    }

    private var mInflater: LayoutInflater
    /**
     * Rows to show, set from outside. A null list gives zero items, and the adapter holds the
     * caller's list instance, so changes to those items show up here.
     */
    var mFuncs: List<FuncWidget>? = null

    init {
        mInflater = LayoutInflater.from(mContext)
    }

    override fun getItemCount(): Int {
        return mFuncs?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = mInflater.inflate(R.layout.auto_style_host_device_widget_item, parent, false)
        // Every row uses the same layout, so viewType is ignored.
        return FuncViewHolderWidget(view, mContext)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // This assumes mFuncs was set before binding. With a null list getItemCount returns zero,
        // so no bind happens.
        val funcWidget = mFuncs!![position]
        holder as FuncViewHolderWidget
        holder.bind(funcWidget)
    }
}
