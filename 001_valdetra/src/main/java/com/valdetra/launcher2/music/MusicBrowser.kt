/*
 * Shows one of three music lists in a recycler and keeps the radio tabs and the shared list index
 * in step. The tab index lives in MusicEntry.musicListIndex: a tab click writes it, and its
 * observer checks the tab and rebuilds the rows. onResume reloads both track lists from the media
 * provider on IO and then redraws. The view's lifetime also bounds MusicEntry.musicPresenter, set
 * when the view is created and cleared when it is destroyed.
 */
package com.valdetra.launcher2.music

import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.MusicEntry
import com.valdetra.launcher2.R
import com.valdetra.launcher2.music.items.AudioItem
import com.valdetra.launcher2.music.items.FavoriteItem
import com.valdetra.launcher2.music.items.PlayListItem
import com.valdetra.media.entities.AudioSource
import com.valdetra.media.provider.MediaProviderUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import syu.base.BaseFragment
import syu.recyclerview.Node
import syu.recyclerview.NodeAdapter

/**
 * MainFragment's music panel: the tab MusicEntry.musicListIndex names (1 play list, 2 all tracks,
 * 3 favourites) as rows that play through MusicEntry.musicPresenter.
 */
class MusicBrowser : BaseFragment(R.layout.music_browser) {
    private val mAdapter = NodeAdapter(true)
    /**
     * A tab's position plus one is its list index: playlist 1, audios 2, favorites 3.
     */
    private val mTabs = listOf(R.id.music_browser_playlist, R.id.music_browser_audios, R.id.music_browser_favorites)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.music_browser_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
        val tabs = view.findViewById<RadioGroup>(R.id.music_browser_tabs)
        tabs.setOnCheckedChangeListener { _, id ->
            if (id in mTabs && MusicEntry.musicListIndex.value != mTabs.indexOf(id) + 1) MusicEntry.musicListIndex.value = mTabs.indexOf(id) + 1
        }
        MusicEntry.musicListIndex.observe(viewLifecycleOwner) {
            // The index must be 1 to 3, or mTabs throws.
            tabs.check(mTabs[it - 1])
            show(it)
        }
        // Rows play through this presenter, so it is set before any list is shown.
        MusicEntry.musicPresenter = LauncherApplication.me.musicPresenter
    }

    override fun onResume() {
        super.onResume()
        val cr = requireContext().contentResolver
        // lifecycleScope resumes on the main thread, so show runs there after the IO loads finish.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                MusicEntry.allAudios = MediaProviderUtils.playListAudios(cr)
                MusicEntry.favorites = MediaProviderUtils.favoriteAudios(cr)
            }
            // Before any tab is chosen, the playlist tab is shown.
            show(MusicEntry.musicListIndex.value ?: 1)
        }
    }

    override fun onDestroyView() {
        // Cleared before the view goes, so no presenter outlives the rows.
        MusicEntry.musicPresenter = null
        super.onDestroyView()
    }

    private fun show(index: Int) {
        // Index 3 reads favorites and every other index reads allAudios; a null list gives no
        // rows, and entries that are not AudioSource are dropped.
        val list = (if (index == 3) MusicEntry.favorites else MusicEntry.allAudios).orEmpty().filterIsInstance<AudioSource>()
        mAdapter.replace(
            when (index) {
                // Indexes 1 and 2 show the same tracks and differ only in row class.
                1 -> Node.createNodesWithAdapter(list, PlayListItem::class.java, mAdapter)
                3 -> Node.createNodesWithAdapter(list, FavoriteItem::class.java, mAdapter)
                else -> Node.createNodesWithAdapter(list, AudioItem::class.java, mAdapter)
            }
        )
    }

    companion object {
        /**
         * One shared instance is created on first use.
         */
        val me: MusicBrowser by lazy { MusicBrowser() }
    }
}
