// Stand-in for the radio app's provider client: queries content://com.valdetra.radio; empty when the app is absent.
package com.valdetra.radio.provider

import android.content.ContentResolver
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.util.Log
import com.valdetra.radio.entities.RadioStation

object RadioProviderUtils {
    val STATIONS: Uri = Uri.parse("content://com.valdetra.radio/station")
    val LOCAL_ASSERT: Uri = Uri.parse("content://com.valdetra.radio/local_assert")

    fun findRadioByCityAndFreq(cr: ContentResolver, city: String, freq: Int): List<RadioStation?> =
        query(cr, STATIONS, "city=? AND freq=?", arrayOf(city, "$freq"))

    fun favoritesByCity(cr: ContentResolver, city: String): List<RadioStation> =
        query(cr, STATIONS, "city=? AND favorite=1", arrayOf(city))

    fun queryLocalAssert(cr: ContentResolver): List<RadioStation> = query(cr, LOCAL_ASSERT, null, null)

    /** stores the station's favourite flag */
    fun update(cr: ContentResolver, station: RadioStation) {
        try {
            cr.update(STATIONS, ContentValues().apply { put("favorite", if (station.favorite) 1 else 0) },
                "_id=?", arrayOf("${station.id}"))
        } catch (e: RuntimeException) {
            Log.w("RadioProvider", "update $station: $e")
        }
    }

    private fun query(cr: ContentResolver, uri: Uri, where: String?, args: Array<String>?): List<RadioStation> = try {
        cr.query(uri, null, where, args, null)?.use { c ->
            generateSequence { if (c.moveToNext()) c else null }.map {
                RadioStation(it.long("_id"), it.str("title"), it.str("cover"), it.long("favorite") == 1L, it.long("freq")?.toInt())
            }.toList()
        } ?: emptyList()
    } catch (e: RuntimeException) {
        Log.w("RadioProvider", "query $uri: $e")
        emptyList()
    }

    private fun Cursor.str(col: String) = getColumnIndex(col).let { if (it < 0 || isNull(it)) null else getString(it) }
    private fun Cursor.long(col: String) = getColumnIndex(col).let { if (it < 0 || isNull(it)) null else getLong(it) }
}
