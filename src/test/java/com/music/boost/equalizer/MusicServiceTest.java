/*
 * Tests MusicService's track stepping directly. Before each test the service is created and
 * started with three songs and play false, so nothing plays until a test calls playTrack. With no
 * mode stored, the mode starts at non_repeat, and setupMusic steps on from there.
 */
package com.music.boost.equalizer;

import com.music.boost.equalizer.model.Song;
import com.music.boost.equalizer.service.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    private MusicService service;

    @Before
    public void startWithThreeSongs() {
        ArrayList<Song> songs = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Song song = new Song();
            song.setSongPath("/music/" + i + ".mp3");
            songs.add(song);
            // Each path is registered with the shadow player at a length of 1000 ms, so
            // setDataSource and prepare find media for it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getSongPath()),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        service = Robolectric.buildService(MusicService.class, MusicService.getSongsIntent(
                RuntimeEnvironment.getApplication(), songs, 0, false)).create().startCommand(0, 1)
                .get();
    }

    @Test
    public void repeatOneReplaysAtTheEndAndMovesOnWithNext() {
        // From non_repeat, at index 3 of the mode order, the first step wraps to repeat at 0 and
        // the second reaches repeat_one.
        service.setupMusic();
        service.setupMusic();
        assertEquals("repeat_one", service.getSetup());
        service.playTrack(1);
        // In repeat_one, the end of a song keeps index 1 and plays it again. Next, with fromUser
        // true, moves on to 2.
        service.nextTrack(false);
        assertEquals(1, service.getSongIndex());
        assertTrue(service.isPlaying());
        service.nextTrack(true);
        assertEquals(2, service.getSongIndex());
    }

    @Test
    public void nextWrapsToTheFirstAfterTheLast() {
        service.playTrack(2);
        // (2 + 1) % 3 is 0, so the last song wraps to the first.
        service.nextTrack(false);
        assertEquals(0, service.getSongIndex());
        assertTrue(service.isPlaying());
    }

    @Test
    public void shuffleStaysInsideTheList() {
        for (int i = 0; i < 3; i++) {
            service.setupMusic();
        }
        assertEquals("shuffle", service.getSetup());
        // In shuffle each index comes from nextInt(3), so the 20 draws check only the range, not
        // any order.
        for (int i = 0; i < 20; i++) {
            service.nextTrack(true);
            assertTrue(service.getSongIndex() >= 0 && service.getSongIndex() < 3);
        }
    }
}
