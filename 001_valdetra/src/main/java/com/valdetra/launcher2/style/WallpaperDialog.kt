/*
 * Shows a dialog with a three-column grid of wallpapers, one per title in a string-array resource,
 * and highlights the entry whose title matches the shared view model's default-wallpaper value. A
 * tap posts the new title to that value and hands the matching drawable id to the optional
 * callback. Each row looks up its thumbnail by smallTitle and its full image by title, both as
 * drawable names. The selection is held only in the LiveData, so each bound row observes it.
 */
package com.valdetra.launcher2.style

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valdetra.launcher2.AppViewModel
import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.R
import syu.recyclerview.Node
import syu.recyclerview.NodeAdapter
import syu.recyclerview.SimpleItemDecoration
import syu.recyclerview.ViewHolder

/**
 * getIdentifier returns 0 when no drawable has the name, so the callback can receive 0.
 */
class WallpaperDialog(val callback: ((resId: Int)-> Unit)? = null) : DialogFragment(R.layout.auto_style_wallpaper){
    var mWallpapersList: RecyclerView? = null
    val nodeAdapter: NodeAdapter by lazy { NodeAdapter(true) }

    /**
     * Taken from the application-wide provider, so the chosen title is shared with every other
     * user of this model.
     */
    val appModel: AppViewModel by lazy {
        LauncherApplication.me.viewModelProvider
            .get(AppViewModel::class.java)
    }

    inner class SelectItem: Node<WallpaperData>(){
        override fun getViewType(): Int {
            return R.layout.wallpaper_item_layout
        }

        override fun onBindViewHolder(holder: ViewHolder) {
            // Cleared before the data check, so a row with null data shows no leftover image.
            holder.setImageView(R.id.small_image, null)
            data?.let {
                val resId = resources.getIdentifier(it.smallTitle, "drawable", requireContext().packageName)
                holder.setBackground(R.id.small_image, resId)
                holder.setImageView(R.id.small_image, R.drawable.wallpaper_background)
                // Sets the highlight at once from the current value, before any observer update
                // arrives.
                holder.setSelected(R.id.small_image, appModel.defWallpaper.value == it.title)
                // Keeps the highlight in step when another item is picked, since a click only
                // posts the new title.
                // A recycled holder drops the observer of the item it showed before.
                (holder.itemView.tag as? Observer<String>)?.let { old -> appModel.defWallpaper.removeObserver(old) }
                holder.itemView.tag = Observer<String> { title ->
                    holder.setSelected(R.id.small_image, title == it.title )
                }.also { o -> appModel.defWallpaper.observe(viewLifecycleOwner, o) }
            }
        }

        override fun onClick(holder: RecyclerView.ViewHolder, position: Int) {
            data?.let {
                appModel.defWallpaper.postValue(it.title)
                // Uses title rather than smallTitle, so the callback gets the full image rather
                // than the thumbnail.
                val resId = resources.getIdentifier(it.title, "drawable", requireContext().packageName)
                callback?.invoke(resId)
            }


        }
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mWallpapersList = view.findViewById(R.id.wallpapers_list)
        mWallpapersList?.layoutManager = GridLayoutManager(requireContext(), 3)
        mWallpapersList?.addItemDecoration(
            SimpleItemDecoration(
                null,
                20,
                24, 16,
                24
            )
        )
        mWallpapersList?.adapter = nodeAdapter
        val itemAnimator = DefaultItemAnimator()
        itemAnimator.addDuration = 250
        itemAnimator.removeDuration = 250
        mWallpapersList?.itemAnimator = itemAnimator
        val titles = resources.getStringArray(R.array.wallpapers)
        val nodes = titles.map { WallpaperData(it) }
        nodeAdapter.replace(Node.createNodesWithAdapter(nodes, SelectItem::class.java, nodeAdapter, this))
    }

    override fun onStart() {
        // Skipped when the fragment has no dialog, leaving sizing untouched.
        if (dialog != null) {
            val window = dialog?.window
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setDimAmount(0.2f)
            // These metrics feed the size set below; on a 1920 by 1080 display the dialog becomes
            // 1152 wide and 594 tall.
            val dm = DisplayMetrics()
            requireActivity().windowManager.defaultDisplay.getMetrics(dm)
            val params = dialog!!.window!!.attributes
            dialog!!.window!!.attributes = params
            // Size the dialog relative to the screen
            dialog!!.window!!.setLayout((dm.widthPixels * 0.6).toInt(), (dm.heightPixels * 0.55).toInt())
        }
        super.onStart()
    }
}
