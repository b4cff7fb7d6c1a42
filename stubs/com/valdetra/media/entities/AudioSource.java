// Stand-in for the media app's audio track entity.
package com.valdetra.media.entities;

public class AudioSource extends MediaSource {
    public AudioSource(Long id, String path, String displayName, String artist, int duration, boolean favorite) {
        super(id, path, displayName, artist, duration, favorite);
    }
}
