/*
 * Tests the sound-to-colour path and the song scan. The first test connects a LedStrip and drives
 * VoiceRecorder through ShadowMicrophone's busy flag and level, then checks the colour frame the
 * strip records and that sending stops after stopRecording. The second puts a MatrixCursor into
 * MediaStoreProvider, registered under the media store authority, so MusicScanner reads those rows
 * and the test can check its filtering and name splitting.
 */
package com.tordadex.fantasy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.graphics.Color;
import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import app.media.ColorUtils;
import app.media.MusicScanner;
import app.media.VoiceRecorder;
import model.Song;
import standin.LedStrip;
import standin.ShadowMicrophone;

public class MediaTest extends AppHarness {

    @Test
    public void loudSoundSendsThePaletteColourScaledByTheLevel() throws Exception {
        LedStrip strip = new LedStrip("C0:00:00:00:00:01", "LED-1", true);
        startConnected(strip);
        VoiceRecorder recorder = VoiceRecorder.getInstance();
        ShadowMicrophone.setBusy(true);
        recorder.startRecording();
        idle(10);
        // With the microphone busy, startRecording leaves the recorder not recording.
        assertFalse("a busy microphone starts no recording", recorder.recording);

        ShadowMicrophone.setBusy(false);
        // 10000 is 80 dB, whose scale factor is 1: the palette colour as it is.
        ShadowMicrophone.setLevel(10000);
        recorder.startRecording();
        idle(10);
        // Polls for up to about five seconds of real time (100 × 50 ms) until the strip has logged
        // a 0x05 frame.
        for (int i = 0; i < 100 && strip.lastCommand(0x05) == null; i++) {
            Thread.sleep(50);
            idle(10);
        }
        recorder.stopRecording();
        assertFalse(recorder.recording);
        // The palette index is the level modulo 140: 10000 % 140 = 60.
        int color = ColorUtils.colors[10000 % 140];
        assertArrayEquals(bytes(0x7e, 0x07, 0x05, 0x03, Color.red(color), Color.green(color), Color.blue(color), 0, 0xef),
                received(strip, 0x05));

        // A 300 ms wait lets any send already under way land before the count is taken; the count
        // must then stay the same for another 500 ms.
        Thread.sleep(300);
        idle(10);
        int sent = strip.getCommands().size();
        Thread.sleep(500);
        idle(10);
        assertEquals("stopped", sent, strip.getCommands().size());
    }

    @Test
    public void songScanKeepsSongsOver800KbWithArtistAndTitleSplit() {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.ALBUM_ID});
        // Row 1 has an unknown artist, so the part before the dash becomes the artist and the rest
        // the title.
        cursor.addRow(new Object[]{1L, "Singer-Song.mp3", "<unknown>", "/music/a.mp3", 180000, 900000L, 7L});
        cursor.addRow(new Object[]{2L, "Plain.mp3", "Band", "/music/b.mp3", 200000, 5000000L, 8L});
        // Row 3, at 800000 bytes and a 3 s duration, is left out of the result.
        cursor.addRow(new Object[]{3L, "Short-Clip.mp3", "Band", "/music/c.mp3", 3000, 800000L, 9L});
        MediaStoreProvider.cursor = cursor;
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);

        List<Song> songs = MusicScanner.loadSongs(app());
        assertEquals(2, songs.size());
        assertEquals("Singer", songs.get(0).getArtist());
        assertEquals("Song.mp3", songs.get(0).getTitle());
        assertEquals("/music/a.mp3", songs.get(0).getPath());
        assertEquals(900000L, songs.get(0).getSize());
        assertEquals("Band", songs.get(1).getArtist());
        assertEquals("Plain.mp3", songs.get(1).getTitle());
        assertEquals(200000, songs.get(1).getDuration());
        // The scanner closes the cursor it was given.
        assertTrue(cursor.isClosed());

        MediaStoreProvider.cursor = null;
        // A null query answer yields an empty list instead of an error.
        assertTrue("no media store answer", MusicScanner.loadSongs(app()).isEmpty());
    }

    /**
     * The media store: answers the audio query with the rows a test gives.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static so a test can set the rows before Robolectric creates the provider; the value
         * carries over between tests unless it is reset.
         */
        static Cursor cursor;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only the external audio URI gets the rows; any other URI gets null.
            return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.equals(uri) ? cursor : null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
