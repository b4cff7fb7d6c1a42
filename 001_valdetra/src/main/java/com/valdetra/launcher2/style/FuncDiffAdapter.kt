/*
 * DiffUtil callback that compares two Func lists, treating a null list as empty. Both the item
 * check and the contents check come down to Func equality, which compares pkg only.
 */
package com.valdetra.launcher2.style

import androidx.recyclerview.widget.DiffUtil

class FuncDiffAdapter(val oldList: List<Func>?, val newList: List<Func>?) : DiffUtil.Callback() {
    override fun getOldListSize(): Int {
        return oldList?.size ?: 0
    }

    override fun getNewListSize(): Int {
        return newList?.size ?: 0
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList?.get(oldItemPosition)
        val newItem = newList?.get(newItemPosition)
        if (oldItem == null || newItem == null) return false
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Because contents use the same check, a Func whose message or icon changes but whose
        // package stays the same is reported as unchanged.
        return areItemsTheSame(oldItemPosition, newItemPosition)
    }

}
