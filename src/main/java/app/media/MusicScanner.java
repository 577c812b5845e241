/*
 * Queries the MediaStore for external audio sorted by title key, builds a Song for each row and
 * keeps only files larger than 800000 bytes. Each call replaces the static songs list and also
 * returns it. The static scratch fields are overwritten row by row, so after a scan they hold the
 * last row's values, and currentSong is the last Song built whether or not it was kept.
 */
package app.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import model.Song;

public class MusicScanner {

    public static Song currentSong;
    public static List<Song> songs;
    private static long id;
    private static String title, artist, path;
    private static int duration;
    private static long size, albumId;
    private final static Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    public static List<Song> loadSongs(Context context) {
        // The new list is assigned before the query, so a null cursor still returns an empty list
        // instead of the previous scan's songs.
        songs = new ArrayList<Song>();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null,
                null, null,
                MediaStore.Audio.Media.TITLE_KEY);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                currentSong = new Song();
                // The title comes from the display name column, not the title column.
                title = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DISPLAY_NAME));
                id = cursor.getLong(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                artist = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST));
                path = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));
                duration = cursor.getInt(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION));
                size = cursor.getLong(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.SIZE));
                albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));

                currentSong.setArtist(artist);
                currentSong.setPath(path);
                currentSong.setDuration(duration);
                currentSong.setSize(size);
                currentSong.setId(id);
                currentSong.setAlbumId(albumId);

                // The artist was already set from its column and is replaced only when the display
                // name contains a hyphen.
                if (size > 800000L) {// 大于800K
                    if (title.contains("-")) {
                        // Splitting on hyphens: "Band-Song" gives artist "Band" and title "Song";
                        // with more hyphens, "A-B-C" keeps only A as artist and B as title.
                        String[] str = title.split("-");
                        artist = str[0];
                        currentSong.setArtist(artist);
                        title = str[1];
                        currentSong.setTitle(title);
                    } else {
                        currentSong.setTitle(title);
                    }
                    songs.add(currentSong);
                }
            }
            // The cursor is closed once every row has been read.
            cursor.close();
        }
        return songs;
    }

}
