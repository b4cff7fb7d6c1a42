/*
 * Contract for an expanded view that closes and may return its card.
 */
package com.valdetra.launcher2.base

import com.valdetra.launcher2.style.CardFragment

interface ExpandModel {
    fun close()

    fun cardFragment() : CardFragment?

}
