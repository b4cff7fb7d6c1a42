// Test class path only: Robolectric 4.18.1's ShadowWallpaperManager names this API-36 class, which android-all 15 (sdk 35) lacks, so WallpaperManager could not load at all.
package android.app.wallpaper;

public class WallpaperDescription {
    /**
     * Each call returns a new empty array, so callers find no crop hints.
     */
    public android.util.SparseArray<android.graphics.Rect> getCropHints() {
        return new android.util.SparseArray<>();
    }
}
