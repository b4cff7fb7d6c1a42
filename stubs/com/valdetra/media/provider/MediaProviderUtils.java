// Stand-in for the media app's provider client: reads and writes its lists at content://com.valdetra.media/list/<id>; empty when the app is absent.
package com.valdetra.media.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.valdetra.media.entities.AudioSource;
import com.valdetra.media.entities.MediaSource;
import com.valdetra.media.entities.RadioSource;

import java.util.ArrayList;
import java.util.List;

public final class MediaProviderUtils {
    /** list ids: 1 play list, 2 tracks, 3 favourites, 8 online radio */
    public static final int LIST_PLAY = 1, LIST_TRACKS = 2, LIST_FAVORITES = 3, LIST_ONLINE = 8;

    private MediaProviderUtils() {}

    public static Uri listUri(int listId) { return Uri.parse("content://com.valdetra.media/list/" + listId); }

    public static List<AudioSource> playListAudios(ContentResolver cr) { return query(cr, LIST_PLAY); }

    public static List<AudioSource> favoriteAudios(ContentResolver cr) { return query(cr, LIST_FAVORITES); }

    /** stores the item's favourite flag */
    public static void update(ContentResolver cr, MediaSource source) {
        ContentValues v = new ContentValues();
        v.put("favorite", source.isFavorite() ? 1 : 0);
        try {
            cr.update(listUri(source instanceof RadioSource ? LIST_ONLINE : LIST_TRACKS), v, "_id=?",
                    new String[]{String.valueOf(source.getId())});
        } catch (RuntimeException e) {
            Log.w("MediaProvider", "update " + source + ": " + e);
        }
    }

    /** the items of a list; RadioSource for the online list, AudioSource otherwise */
    @SuppressWarnings("unchecked")
    public static <T extends MediaSource> List<T> query(ContentResolver cr, int listId) {
        List<T> out = new ArrayList<>();
        try (Cursor c = cr.query(listUri(listId), null, null, null, null)) {
            while (c != null && c.moveToNext()) {
                int i = c.getColumnIndex("_id");
                Long id = i < 0 || c.isNull(i) ? null : c.getLong(i);
                boolean fav = num(c, "favorite") != 0;
                out.add((T) (listId == LIST_ONLINE
                        ? new RadioSource(id, str(c, "_data"), str(c, "title"), str(c, "country"), str(c, "local"), str(c, "type"), fav)
                        : new AudioSource(id, str(c, "_data"), str(c, "_display_name"), str(c, "artist"), (int) num(c, "duration"), fav)));
            }
        } catch (RuntimeException e) {
            Log.w("MediaProvider", "query list " + listId + ": " + e);
        }
        return out;
    }

    private static String str(Cursor c, String col) {
        int i = c.getColumnIndex(col);
        return i < 0 ? null : c.getString(i);
    }

    private static long num(Cursor c, String col) {
        int i = c.getColumnIndex(col);
        return i < 0 ? 0 : c.getLong(i);
    }
}
