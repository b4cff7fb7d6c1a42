// Stand-in for the radio app's station entity (a row of content://com.valdetra.radio/station).
package com.valdetra.radio.entities

data class RadioStation(
    val id: Long? = null,
    val title: String? = null,
    /** artwork file path without ".png" */
    val cover: String? = null,
    var favorite: Boolean = false,
    val freq: Int? = null,
)
