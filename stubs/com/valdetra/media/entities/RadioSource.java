// Stand-in for the media app's online radio entity.
package com.valdetra.media.entities;

public class RadioSource extends MediaSource {
    private final String title;
    private final String country;
    private final String local;
    private final String type;

    public RadioSource(Long id, String path, String title, String country, String local, String type, boolean favorite) {
        super(id, path, title, null, 0, favorite);
        this.title = title;
        this.country = country;
        this.local = local;
        this.type = type;
    }

    public String getTitle() { return title; }
    public String getCountry() { return country; }
    public String getLocal() { return local; }
    public String getType() { return type; }
}
