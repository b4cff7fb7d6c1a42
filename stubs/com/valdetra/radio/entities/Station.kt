// Stand-in for the radio app's preset entity: preset id, its key in the model's preset array, frequency and page.
package com.valdetra.radio.entities

data class Station(val id: Int, val band: Int, val freq: Int, val level: Int)
