// The README's start: MainActivity launched by Robolectric on a media library of three rows.
package com.music.boost.equalizer;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity activity = AppHost.start(
                new Object[]{"Morning Light", "Ana Reyes", "/sdcard/Music/morning_light.mp3", 185000},
                new Object[]{"City Rain", "The Low Hours", "/sdcard/Music/city_rain.m4a", 204000},
                new Object[]{"Voice Memo", "Recorder", "/sdcard/Recordings/memo.wav", 30000});
        System.out.println(((TextView) activity.findViewById(R.id.tv_song_title)).getText());
    }
}
