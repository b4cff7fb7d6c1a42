/*
 * Blank fragment with one shared instance exposed through the companion as me.
 */
package com.valdetra.launcher2.base

import syu.base.BaseFragment

class EmptyFragment : BaseFragment() {
    companion object {
        val me = EmptyFragment()
    }
}
