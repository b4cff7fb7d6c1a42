/*
 * Contract for a card that can expand and supply its expanded fragment.
 */
package com.valdetra.launcher2.base

import com.valdetra.launcher2.style.ExpandFragment

interface CardModel {
    fun expand()

    fun expandFragment() : ExpandFragment
}
