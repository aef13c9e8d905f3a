/*
 * Holds one track's title, file path and duration, stored as a numeric string.
 */
package slideshow.adapters;

public class MusicItem {
    public String title;
    public String path;
    public String duration;

    public MusicItem(String title, String path, String duration) {
        this.title = title;
        this.path = path;
        this.duration = duration;
    }
}
