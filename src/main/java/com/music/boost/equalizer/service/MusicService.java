package com.music.boost.equalizer.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.music.boost.equalizer.model.Song;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Plays the songs' files with one MediaPlayer. MainActivity starts and binds it and polls it for
 * the position: the end of a song is seen there, and the activity then calls nextTrack(false).
 */
public class MusicService extends Service {

    private static final String TAG = "MusicService";
    private static final String EXTRA_SONGS = "songs";
    private static final String EXTRA_POSITION = "position";
    private static final String EXTRA_PLAY = "play";
    private static final String PREFERENCES = "setup_music_preferences";
    /**
     * The play modes in the order setupMusic steps through them.
     */
    private static final List<String> SETUPS = Arrays.asList("repeat", "repeat_one", "shuffle",
            "non_repeat");

    private final IBinder mBinder = new LocalBinder();
    private final Random mRandom = new Random();
    /**
     * Created by the first playTrack, so it stays null while nothing has been played.
     */
    private MediaPlayer mMediaPlayer;
    private ArrayList<Song> mSongs = new ArrayList<>();
    private int mSongIndex;
    private String mSetup;

    /**
     * The intent that starts this service with the songs. With play true the song at position
     * plays at once.
     */
    public static Intent getSongsIntent(Context context, ArrayList<Song> songs, int position,
                                        boolean play) {
        Intent intent = new Intent(context, MusicService.class);
        intent.putExtra(EXTRA_SONGS, songs);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_PLAY, play);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mSetup = getSharedPreferences(PREFERENCES, MODE_PRIVATE).getString("setup", "non_repeat");
    }

    @Override
    @SuppressWarnings("unchecked")
    public int onStartCommand(Intent intent, int flags, int startId) {
        mSongs = (ArrayList<Song>) intent.getSerializableExtra(EXTRA_SONGS);
        mSongIndex = intent.getIntExtra(EXTRA_POSITION, 0);
        if (intent.getBooleanExtra(EXTRA_PLAY, false)) {
            playTrack(mSongIndex);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    /**
     * Makes the song at position current and plays it from its start.
     */
    public void playTrack(int position) {
        if (mSongs.isEmpty()) {
            return;
        }
        mSongIndex = position;
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        } else {
            mMediaPlayer.reset();
        }
        try {
            mMediaPlayer.setDataSource(mSongs.get(position).getSongPath());
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IOException e) {
            Log.e(TAG, "Cannot play " + mSongs.get(position).getSongPath(), e);
        }
    }

    /**
     * Moves on by the play mode and plays. fromUser is true for the Next button and false at the
     * end of a song, where repeat_one plays the same song again.
     */
    public void nextTrack(boolean fromUser) {
        if (mSongs.isEmpty()) {
            return;
        }
        if (mSetup.equals("shuffle")) {
            mSongIndex = mRandom.nextInt(mSongs.size());
        } else if (fromUser || !mSetup.equals("repeat_one")) {
            mSongIndex = (mSongIndex + 1) % mSongs.size();
        }
        playTrack(mSongIndex);
    }

    public void pauseMedia() {
        mMediaPlayer.pause();
    }

    public void playMedia() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public void fastForward(int position) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(position);
        }
    }

    public int getCurrentPosition() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getCurrentPosition();
    }

    public int getSongDuration() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getDuration();
    }

    public int getSongIndex() {
        return mSongIndex;
    }

    public String getSongName() {
        return mSongs.isEmpty() ? "" : mSongs.get(mSongIndex).getTitle();
    }

    public String getArtistName() {
        return mSongs.isEmpty() ? "" : mSongs.get(mSongIndex).getArtist();
    }

    /**
     * Steps the play mode repeat, repeat_one, shuffle, non_repeat and stores it.
     */
    public void setupMusic() {
        mSetup = SETUPS.get((SETUPS.indexOf(mSetup) + 1) % SETUPS.size());
        getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit().putString("setup", mSetup).apply();
    }

    public String getSetup() {
        return mSetup;
    }
}
