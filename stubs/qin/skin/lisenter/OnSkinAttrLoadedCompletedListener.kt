// Replaces qin.skin.lisenter.OnSkinAttrLoadedCompletedListener of the skin library: told after every skin change.
package qin.skin.lisenter

import qin.skin.SkinDelegate

interface OnSkinAttrLoadedCompletedListener {
    fun onCompleted(delegate: SkinDelegate)
}
