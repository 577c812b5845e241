/*
 * Holds the fields of one song as plain getters and setters with no checks; a new Song has zeros
 * and null strings until they are set.
 */
package model;

/**
 * A song found by MusicScanner in the media store.
 */
public class Song {

    /**
     * equals and hashCode are Object's, so two Songs with the same id are still distinct in sets
     * and maps.
     */
    private long id;
    private String title;
    private String artist;
    private String path;
    private int duration;
    private long size;
    private long albumId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }
}
