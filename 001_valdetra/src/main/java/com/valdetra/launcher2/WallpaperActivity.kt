/*
 * Shows a wallpaper picker with a horizontal list of thumbnails above a full-screen preview held
 * in an ImageSwitcher. The chosen name is kept in mWallpaperName: tapping a thumbnail updates it
 * and the preview, and each bound thumbnail observes it to toggle its selected look. The set
 * button turns the name into a drawable id, stores the name in the shared view model's
 * defWallpaper, sets the system wallpaper on an IO coroutine, then closes the screen after a
 * delay. Names become drawable ids at runtime through getIdentifier, so a name with no matching
 * drawable gives id 0.
 */
package com.valdetra.launcher2

import android.app.WallpaperManager
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageSwitcher
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valdetra.launcher2.style.WallpaperData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import syu.recyclerview.Node
import syu.recyclerview.Node.Companion.createNodesWithAdapter
import syu.recyclerview.NodeAdapter
import syu.recyclerview.SimpleItemDecoration
import syu.recyclerview.ViewHolder

class WallpaperActivity : AppCompatActivity(), ViewSwitcher.ViewFactory {

    val nodeAdapter: NodeAdapter by lazy { NodeAdapter(true) }

    var mWallpapersList: RecyclerView? = null

    val appModel: AppViewModel by lazy { LauncherApplication.me.viewModelProvider.get(
        AppViewModel::class.java) }

    /**
     * Starts as an empty string, so no thumbnail counts as selected until a real name arrives.
     */
    var mWallpaperName: MutableLiveData<String> = MutableLiveData<String>().apply { value = "" }

    var mWallpaper: ImageSwitcher? = null
    var mSetWallpaper: TextView? = null

    val wallpaperManager: WallpaperManager by lazy { getSystemService(WallpaperManager::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.wallpaper_activity)
        // postValue delivers the value later on the main thread, so thumbnails bound before then
        // first see the empty string and are corrected by their observers.
        mWallpaperName.postValue(appModel.defWallpaper.value)

        mSetWallpaper = findViewById(R.id.setup_wallpaper)
        mWallpaper = findViewById<ImageSwitcher>(R.id.home_wallpaper)?.apply {
            setFactory(this@WallpaperActivity)
        }

        mWallpapersList = findViewById<RecyclerView>(R.id.wallpapers_list)
        mWallpapersList?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mWallpapersList?.addItemDecoration(SimpleItemDecoration(left = 20, top = 24, right = 16, bottom = 24))
        mWallpapersList?.adapter = nodeAdapter
        mWallpapersList?.run {
            val animator = DefaultItemAnimator()
            animator.addDuration = 250
            animator.removeDuration = 250
            itemAnimator = animator
        }

        // Applies the selected wallpaper in the background, then closes the screen shortly after
        mSetWallpaper?.setOnClickListener {
            val wallpaper = mWallpaperName.value
            wallpaper?.let {
                // getIdentifier returns 0 when no drawable has this name, and the id > 0 check
                // then skips both the save and the system change.
                val id = resources.getIdentifier(it, "drawable", packageName)
                if (id > 0) {
                    appModel.defWallpaper.postValue(wallpaper)
                    CoroutineScope(Dispatchers.IO).launch {
                        wallpaperManager.setResource(id)
                        CoroutineScope(Dispatchers.Main).launch {
                            // A Handler built with no arguments uses the current thread's looper,
                            // which is why this runs inside a Main-dispatcher coroutine; finish()
                            // runs 1500 ms later.
                            Handler().postDelayed({ finish() }, 1500)
                        }
                    }
                }
            }
        }

        val wallpapers = resources.getStringArray(R.array.wallpapers)
        // Each string in the wallpapers array is wrapped in a WallpaperData and becomes a
        // SelectItem node, and replace swaps the adapter's contents for these nodes.
        nodeAdapter.replace(wallpapers.map { WallpaperData(it) }.createNodesWithAdapter(SelectItem::class.java, nodeAdapter, this))

        // Reads the view model directly rather than mWallpaperName, whose posted value has not
        // landed yet.
        appModel.defWallpaper.value?.let {
            val id = resources.getIdentifier(it, "drawable", packageName)
            if (id > 0) {
                mWallpaper?.setImageResource(id)
            }
        }
    }

    /**
     * The ImageSwitcher calls this for each child view it needs; FIT_XY stretches the image to
     * fill the screen, with black behind it.
     */
    override fun makeView(): View {
        return ImageView(this).also {
            it.setBackgroundColor(Color.BLACK)
            it.scaleType = ImageView.ScaleType.FIT_XY
            it.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        }
    }

    inner class SelectItem : Node<WallpaperData>() {
        override fun getViewType(): Int {
            return R.layout.wallpaper_item_layout
        }
        override fun onBindViewHolder(holder: ViewHolder) {
            // Clears the image first so a recycled holder does not keep showing the previous
            // item's overlay.
            holder.setImageView(R.id.small_image, null)
            getData()?.let {
                // The thumbnail is the drawable named by smallTitle, set as the background, with
                // wallpaper_background drawn as the image on top.
                holder.setBackground(R.id.small_image, resources.getIdentifier(it.smallTitle, "drawable", packageName))
                holder.setImageView(R.id.small_image, R.drawable.wallpaper_background)
                holder.setSelected(R.id.small_image, mWallpaperName.value == it.title)
                // A recycled holder drops the observer of the item it showed before.
                (holder.itemView.tag as? Observer<String>)?.let { old -> mWallpaperName.removeObserver(old) }
                // The observer is kept in the item view's tag so the next bind can find and remove
                // it; it is also tied to the activity's lifecycle.
                holder.itemView.tag = Observer<String> { name ->
                    holder.setSelected(R.id.small_image, name == it.title)
                }.also { o -> mWallpaperName.observe(this@WallpaperActivity, o) }
            }
        }

        override fun onClick(holder: RecyclerView.ViewHolder, position: Int) {
            getData()?.let {
                // The preview changes at once, while thumbnail highlights follow when the posted
                // name reaches their observers.
                mWallpaperName.postValue(it.title)
                val id = resources.getIdentifier(it.title, "drawable", packageName)
                mWallpaper?.setImageResource(id)
            }
        }
    }
}
