// Replaces qin.skin.item.attr.base.SkinAttr of the skin library: what a view takes from the skin.
package qin.skin.item.attr.base

import android.view.View
import qin.skin.SkinDelegate

abstract class SkinAttr {
    abstract fun apply(view: View, delegate: SkinDelegate)
}
