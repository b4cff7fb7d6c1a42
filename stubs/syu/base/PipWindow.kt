// Replaces the outside library interface syu.base.PipWindow: a window that shows an app in picture-in-picture.
package syu.base

interface PipWindow {
    fun onShowWindow()
    fun onHideWindow()
    fun replaceForWindow(pkg: String, cls: String)
}
