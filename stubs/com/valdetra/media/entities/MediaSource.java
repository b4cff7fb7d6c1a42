// Stand-in for the media app's track entity: one item of its lists (content://com.valdetra.media/list/<id>).
package com.valdetra.media.entities;

import java.util.Objects;

public class MediaSource {
    private final Long id;
    private final String path;
    private final String displayName;
    private final String artist;
    private final int duration;
    private boolean favorite;

    public MediaSource(Long id, String path, String displayName, String artist, int duration, boolean favorite) {
        this.id = id;
        this.path = path;
        this.displayName = displayName;
        this.artist = artist;
        this.duration = duration;
        this.favorite = favorite;
    }

    public Long getId() { return id; }
    public String getPath() { return path; }
    public String getDisplayName() { return displayName; }
    public String getArtist() { return artist; }
    /** ms */
    public int getDuration() { return duration; }
    public boolean isFavorite() { return favorite; }
    public boolean getFavorite() { return favorite; }
    public void setFavorite(boolean favorite) { this.favorite = favorite; }

    /** the same item: same path, or same id when neither has a path */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MediaSource)) return false;
        MediaSource s = (MediaSource) o;
        if (path != null || s.path != null) return Objects.equals(path, s.path);
        return Objects.equals(id, s.id);
    }

    @Override
    public int hashCode() { return path != null ? path.hashCode() : Objects.hashCode(id); }

    @Override
    public String toString() { return getClass().getSimpleName() + "{id=" + id + ", path=" + path + ", name=" + displayName + "}"; }
}
