/*
 * RecyclerView adapter for the widget layout. It renders mFuncs of FuncWidget items, inflating the
 * widget item layout for each row and binding it through FuncViewHolderWidget. Like the plain
 * adapter, assigning mFuncs triggers no notify call, so the caller must refresh the list.
 */
package com.valdetra.launcher2.style

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valdetra.launcher2.R

class FuncItemAdapterWidget(val mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var mInflater: LayoutInflater = LayoutInflater.from(mContext)
    var mFuncs: List<FuncWidget>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v: View =
                mInflater.inflate(R.layout.auto_style_host_device_widget_item, parent, false)
        return FuncViewHolderWidget(v, mContext)
    }

    override fun getItemCount(): Int {
        // A null list reports zero rows, so binding is not reached while mFuncs is null.
        return mFuncs?.size ?: 0
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because every holder comes from onCreateViewHolder here, which always
        // builds a FuncViewHolderWidget.
        val func = mFuncs!![position]
        (holder as FuncViewHolderWidget).bind(func)
    }

    companion object {
        private const val TAG = "FuncItemAdapterWidget"
    }
}
