// Replaces the outside library class syu.recyclerview.NodeAdapter: a RecyclerView adapter over Nodes.
package syu.recyclerview

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

open class NodeAdapter(private val longClickable: Boolean = false) : RecyclerView.Adapter<ViewHolder>() {
    interface OnItemOnDetachedListener {
        fun onItemDetached(holder: RecyclerView.ViewHolder)
    }

    @get:JvmName("mData")
    val mData = NodeGroup()
    @get:JvmName("mTag") @set:JvmName("mTag")
    var mTag: Any? = null
    private var detachedListener: OnItemOnDetachedListener? = null

    fun getMData(): NodeGroup = mData
    fun setMTag(tag: Any?) { mTag = tag }
    fun setOnDetachedListener(l: OnItemOnDetachedListener?) { detachedListener = l }

    override fun getItemCount(): Int = mData.children.size
    override fun getItemViewType(position: Int): Int = mData.children[position].getViewType()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))
        holder.itemView.setOnClickListener {
            val pos = holder.bindingAdapterPosition
            if (pos in mData.children.indices) mData.children[pos].onClick(holder, pos, mTag ?: this)
        }
        if (longClickable) holder.itemView.setOnLongClickListener {
            val pos = holder.bindingAdapterPosition
            pos in mData.children.indices && mData.children[pos].onLongClick(holder, pos)
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = mData.children[position].onBindViewHolder(holder)

    override fun onViewRecycled(holder: ViewHolder) {
        detachedListener?.onItemDetached(holder)
    }

    fun replaceWithoutNotify(nodes: List<Node<*>>) {
        mData.children.clear()
        nodes.forEach { it.parent = mData; mData.children.add(it) }
    }

    fun replace(nodes: List<Node<*>>) {
        replaceWithoutNotify(nodes)
        notifyDataSetChanged()
    }

    fun add(node: Node<*>) = add(mData.children.size, node)

    fun add(position: Int, node: Node<*>) {
        node.parent = mData
        mData.children.add(position, node)
        notifyItemInserted(position)
    }

    fun remove(position: Int) {
        mData.children.removeAt(position)
        notifyItemRemoved(position)
    }

    fun size(): Int = mData.children.size

    fun clear() {
        mData.children.clear()
        notifyDataSetChanged()
    }

    fun findNode(data: Any): Node<*>? = mData.children.firstOrNull { it.data == data }
}
