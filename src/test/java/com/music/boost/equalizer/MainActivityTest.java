/*
 * Drives MainActivity under Robolectric with song tuples passed to AppHost. Each test taps views
 * through the helpers below and moves the main looper's clock forward. It then checks the views,
 * the static equalizer, the shared Settings levels, the bound MusicService and the shadowed system
 * services. Tests that use AppHost.launch answer the permission request themselves through
 * AppHost.answer. The songs' lengths matter because each clock step is chosen against them.
 */
package com.music.boost.equalizer;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.music.boost.equalizer.service.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Each tuple is title, artist, path and length in milliseconds. The player's title line shows
     * them as "title - artist".
     */
    private static final Object[] ONE = {"One", "Ann", "/music/one.mp3", 5000};
    private static final Object[] TWO = {"Two", "Bob", "/music/two.m4a", 10000};
    /**
     * The .wav path keeps MEMO out of the song list.
     */
    private static final Object[] MEMO = {"Memo", "Me", "/music/memo.wav", 5000};
    private static final String STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    /**
     * The band levels, in millibels, that the preset row at position 10 sets. A band's bar shows
     * its level plus 1500, so -100 sits at progress 1400.
     */
    private static final int[] ROCK = {500, 300, -100, 300, 500};

    private MainActivity activity;

    @Test
    public void startShowsTheFirstSongOnceTheAdsAnswer() {
        activity = AppHost.start(ONE, TWO);
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        // By the time the first song shows, the first dialog has been shown and closed again.
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        assertEquals(View.GONE, view(R.id.lls).getVisibility());
        assertEquals("One - Ann", text(R.id.tv_song_title));
    }

    @Test
    public void onlyMp3AndM4aPathsAreSongs() {
        activity = AppHost.start(MEMO, TWO);
        // With MEMO first, the first song shown is the first one whose path is accepted.
        assertEquals("Two - Bob", text(R.id.tv_song_title));
        activity = AppHost.start(MEMO);
        assertEquals("Empty playlist", text(R.id.tv_song_title));
        // With no accepted path the playlist is empty, so neither play nor next starts playback.
        click(R.id.btn_play);
        click(R.id.btn_next);
        assertFalse(AppHost.service.get().isPlaying());
    }

    @Test
    public void aMissingPermissionIsAskedForUntilRefusedForGood() {
        // Only RECORD_AUDIO is granted, so storage is the permission still missing.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity = AppHost.launch(ONE);
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        packageManager.setShouldShowRequestPermissionRationale(STORAGE, true);
        // While a rationale should be shown, a denial leads to a new permission request. No
        // service is started and the title stays empty.
        AppHost.answer(activity, PackageManager.PERMISSION_DENIED);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(activity).peekNextStartedActivity().getAction());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals("", text(R.id.tv_song_title));
        packageManager.setShouldShowRequestPermissionRationale(STORAGE, false);
        // Once the rationale flag is false, as after a lasting refusal, a denial starts no further
        // request.
        AppHost.answer(activity, PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void turningTheScreenUnderThePermissionDialogKeepsItsAnswer() {
        AppHost.launch(ONE);
        // The activity is recreated while the request is still open. The answer goes to the new
        // activity, which must still load the songs.
        AppHost.screen.recreate();
        activity = AppHost.screen.get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE,
                Manifest.permission.RECORD_AUDIO);
        AppHost.answer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals("One - Ann", text(R.id.tv_song_title));
    }

    @Test
    public void optionButtonsSwapThePanels() {
        activity = AppHost.start(ONE);
        // The next-option button shows the Boost panel, hides the equalizer, and greys out and
        // disables itself. The previous-option button reverses this.
        click(R.id.btn_next_option);
        assertEquals("Boost", text(R.id.tv_title_option));
        assertEquals(View.VISIBLE, view(R.id.card_boost).getVisibility());
        assertEquals(View.GONE, view(R.id.card_equalizer).getVisibility());
        assertFalse(view(R.id.btn_next_option).isEnabled());
        assertEquals(activity.getColor(R.color.color_gray600),
                ((ImageView) view(R.id.btn_next_option)).getImageTintList().getDefaultColor());
        click(R.id.btn_pre_option);
        assertEquals("Equalizer", text(R.id.tv_title_option));
        assertEquals(View.VISIBLE, view(R.id.card_equalizer).getVisibility());
        assertFalse(view(R.id.btn_pre_option).isEnabled());
        assertTrue(view(R.id.btn_next_option).isEnabled());
        assertEquals(activity.getColor(R.color.color_white),
                ((ImageView) view(R.id.btn_next_option)).getImageTintList().getDefaultColor());
    }

    @Test
    public void draggingABandSetsItsLevel() {
        activity = AppHost.start(ONE);
        // Preset 10 first puts known levels on every band, so the drag changes band 2 away from
        // -100.
        pickPreset(10);
        // setUpEqualierView gives band i's bar the id i
        SeekBar bar = activity.findViewById(2);
        // A touch at the bottom edge gives max - max * height / height = 0, which is level -1500.
        // The style label turns to CUSTOM as the drag starts.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getHeight());
        assertEquals("CUSTOM", text(R.id.tv_equalizer_style));
        assertEquals(-1500, MainActivity.mEqualizer.getBandLevel((short) 2));
        // At y 0 the progress is max, read back as level 1500. A bar therefore spans -1500 to
        // 1500. The level is also kept in Settings.seekbarpos, and the touch vibrates for 10 ms.
        touch(bar, MotionEvent.ACTION_MOVE, 0);
        touch(bar, MotionEvent.ACTION_UP, 0);
        assertEquals(1500, MainActivity.mEqualizer.getBandLevel((short) 2));
        assertEquals(1500, com.music.boost.equalizer.model.Settings.seekbarpos[2]);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(10, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void presetsApplyTheirLevels() {
        activity = AppHost.start(ONE);
        // Tapping the style label opens the preset panel, and picking a row closes it.
        click(R.id.sp_equalizer_style);
        assertEquals(View.VISIBLE, view(R.id.ln_value_spinner).getVisibility());
        assertEquals("ROCK", pickPreset(10));
        assertEquals(View.GONE, view(R.id.ln_value_spinner).getVisibility());
        assertEquals("ROCK", text(R.id.tv_equalizer_style));
        // Each band's level is checked, and so is its bar's progress, which is the level plus
        // 1500.
        for (int band = 0; band < 5; band++) {
            assertEquals(ROCK[band], MainActivity.mEqualizer.getBandLevel((short) band));
            assertEquals(ROCK[band] + 1500, ((SeekBar) activity.findViewById(band)).getProgress());
        }
    }

    @Test
    public void customRestoresTheSavedLevels() {
        activity = AppHost.start(ONE);
        pickPreset(10);
        // Saving stores ROCK. Picking row 1 and then row 0 must bring back the saved levels and
        // not row 1's.
        click(R.id.btn_save_equalizer);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        pickPreset(1);
        pickPreset(0);
        assertEquals("CUSTOM", text(R.id.tv_equalizer_style));
        assertArrayEquals(ROCK, com.music.boost.equalizer.model.Settings.seekbarpos);
        assertEquals(ROCK[4], MainActivity.mEqualizer.getBandLevel((short) 4));
    }

    @Test
    public void onOffTogglesTheEqualizer() {
        activity = AppHost.start(ONE);
        // The equalizer starts on, and each tap flips both its state and the button image.
        assertTrue(MainActivity.mEqualizer.getEnabled());
        click(R.id.btn_on_off);
        assertFalse(MainActivity.mEqualizer.getEnabled());
        assertEquals(R.drawable.button_off, image(R.id.btn_on_off));
        click(R.id.btn_on_off);
        assertTrue(MainActivity.mEqualizer.getEnabled());
        assertEquals(R.drawable.button_on, image(R.id.btn_on_off));
    }

    @Test
    public void playPausesAndResumes() {
        activity = AppHost.start(ONE, TWO);
        // The first play starts at index 0 and shows the visualizer. Each further tap switches
        // between pause and play.
        click(R.id.btn_play);
        assertTrue(AppHost.service.get().isPlaying());
        assertEquals(0, AppHost.service.get().getSongIndex());
        assertEquals(View.VISIBLE, view(R.id.visualizer).getVisibility());
        assertEquals(R.drawable.ic_pause, image(R.id.btn_play));
        click(R.id.btn_play);
        assertFalse(AppHost.service.get().isPlaying());
        assertEquals(R.drawable.ic_play, image(R.id.btn_play));
        click(R.id.btn_play);
        assertTrue(AppHost.service.get().isPlaying());
        assertEquals(R.drawable.ic_pause, image(R.id.btn_play));
    }

    @Test
    public void nextShowsTheNextSong() {
        activity = AppHost.start(ONE, TWO);
        // Next moves from ONE to TWO and starts playback, even though nothing was playing before.
        click(R.id.btn_next);
        assertEquals("Two - Bob", text(R.id.tv_song_title));
        assertTrue(AppHost.service.get().isPlaying());
    }

    @Test
    public void songListPlaysThePickedSong() {
        activity = AppHost.start(ONE, TWO);
        click(R.id.btn_list_song);
        // The dialog holds one row per song. Tapping row 1 closes it and makes index 1 current in
        // the service.
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.recycler_view_songs);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Two", ((TextView) row(list, 1).findViewById(R.id.tv_title)).getText());
        row(list, 1).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Two - Bob", text(R.id.tv_song_title));
        assertEquals(1, AppHost.service.get().getSongIndex());
    }

    @Test
    public void playModeStepsAndIsReadAtTheNextStart() {
        activity = AppHost.start(ONE);
        assertEquals(R.drawable.ic_none_repeat, image(R.id.img_setup));
        int[] icons = {R.drawable.ic_repeat, R.drawable.ic_one_repeat, R.drawable.ic_shuffle};
        // Starting from non_repeat, three taps step through repeat, repeat_one and shuffle, and
        // the mode is stored under "setup".
        for (int icon : icons) {
            click(R.id.img_setup);
            assertEquals(icon, image(R.id.img_setup));
        }
        assertEquals("shuffle", activity.getSharedPreferences("setup_music_preferences",
                Context.MODE_PRIVATE).getString("setup", null));
        // A new start reads shuffle back. One more tap wraps to non_repeat.
        activity = AppHost.start(ONE);
        assertEquals(R.drawable.ic_shuffle, image(R.id.img_setup));
        assertEquals("shuffle", AppHost.service.get().getSetup());
        click(R.id.img_setup);
        assertEquals(R.drawable.ic_none_repeat, image(R.id.img_setup));
    }

    @Test
    public void progressFollowsThePlayingSongAndMovesOnAtItsEnd() {
        activity = AppHost.start(ONE, TWO);
        click(R.id.btn_play);
        // After 2550 ms of ONE's 5000 ms, the clocks show whole seconds: 2550 ms reads 00:02 and
        // 5000 ms reads 00:05.
        idleFor(2550);
        assertEquals("00:02", text(R.id.tv_time_current));
        assertEquals("00:05", text(R.id.tv_time_total));
        assertEquals(50, ((SeekBar) view(R.id.seek_progress)).getProgress());
        // 3000 ms more takes the clock to 5550 ms, past ONE's end, so the player moves on to TWO
        // and keeps playing.
        idleFor(3000);
        assertEquals("Two - Bob", text(R.id.tv_song_title));
        assertTrue(AppHost.service.get().isPlaying());
    }

    @Test
    public void theListEndsInNonRepeatAndTheLastSongReplays() {
        activity = AppHost.start(ONE, TWO);
        // Tapping the song area also opens the list, and row 1 picks TWO, the last song.
        click(R.id.ln_bg_song);
        row(ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view_songs), 1).performClick();
        // 10500 ms passes TWO's 10000 ms length. In non_repeat mode, the end of the last song
        // stops playback and the button shows play again.
        idleFor(10500);
        assertFalse(AppHost.service.get().isPlaying());
        assertEquals(R.drawable.ic_play, image(R.id.btn_play));
        // Play starts the last song again at index 1, and a second tap pauses it.
        click(R.id.btn_play);
        assertTrue(AppHost.service.get().isPlaying());
        assertEquals(1, AppHost.service.get().getSongIndex());
        click(R.id.btn_play);
        assertFalse(AppHost.service.get().isPlaying());
    }

    @Test
    public void seekingJumpsWithinTheSong() {
        activity = AppHost.start(TWO);
        click(R.id.btn_play);
        SeekBar seekBar = (SeekBar) view(R.id.seek_progress);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        // The listener is called in the order a drag uses: start, a change by the user, then stop.
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(30);
        listener.onProgressChanged(seekBar, 30, true);
        listener.onStopTrackingTouch(seekBar);
        // 30 percent of TWO's 10000 ms is 3000 ms, so after a short idle the player is at 3 s and
        // the clock reads 00:03.
        idleFor(100);
        assertEquals(3, AppHost.service.get().getCurrentPosition() / 1000);
        assertEquals("00:03", text(R.id.tv_time_current));
    }

    @Test
    public void boostSpinsThenSetsEveryStreamToItsMaximum() {
        activity = AppHost.start(ONE);
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        // With policy access granted, boost starts an animation and shows no toast at first. After
        // 3000 ms the animation is cleared and the volumes are set.
        view(R.id.btn_boost).performClick();
        assertNotNull(view(R.id.btn_boost).getAnimation());
        assertNull(ShadowToast.getTextOfLatestToast());
        idleFor(3000);
        assertNull(view(R.id.btn_boost).getAnimation());
        assertMaxVolume();
    }

    @Test
    public void boostWithoutDoNotDisturbAccessAsksForIt() {
        activity = AppHost.start(ONE);
        // Without policy access, boost opens the notification-policy settings for a result. Once
        // access is granted, the returned result completes the boost.
        click(R.id.ln_volume_boost);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, settings.getAction());
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        shadowOf(activity).receiveResult(settings, 0, null);
        assertMaxVolume();
    }

    @Test
    public void backAsksForARating() {
        activity = AppHost.start(ONE);
        // A back key press opens the rating dialog. Close moves the task back and starts nothing.
        // Rate, after a second back press, dismisses the dialog and opens the store page.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRate).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("market://details?id=com.music.boost.equalizer",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    private void assertMaxVolume() {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Checks for the success toast, a silent ringer, and each of the six streams at its
        // maximum.
        assertEquals("Set max volume success!", ShadowToast.getTextOfLatestToast());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audioManager.getRingerMode());
        for (int stream : new int[]{AudioManager.STREAM_MUSIC, AudioManager.STREAM_RING,
                AudioManager.STREAM_ALARM, AudioManager.STREAM_NOTIFICATION,
                AudioManager.STREAM_SYSTEM, AudioManager.STREAM_VOICE_CALL}) {
            assertEquals(audioManager.getStreamMaxVolume(stream), audioManager.getStreamVolume(stream));
        }
    }

    /**
     * Taps the preset row at that position and gives its name.
     */
    private String pickPreset(int position) {
        // The row comes from the list's own adapter, so the click runs the listener set when it
        // was bound. The row is a TextView, so its text is the preset name.
        View row = row((RecyclerView) view(R.id.recycler_view_equalizer), position);
        row.performClick();
        return ((TextView) row).getText().toString();
    }

    /**
     * A row of the list's own adapter, bound at that position.
     */
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // The test creates and binds a fresh holder instead of using a laid-out child. This makes
        // any position reachable whether or not the list has drawn it.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // x is the view's middle. Only y sets VerticalSeekBar's progress.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0));
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int image(int id) {
        // Robolectric records the resource a drawable was created from, so the result can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private void click(int id) {
        view(id).performClick();
        // Running the looper's queued work after the tap lets posted updates finish before the
        // asserts.
        shadowOf(getMainLooper()).idle();
    }

    private static void idleFor(long milliseconds) {
        // Moves the looper's clock forward and runs every task that falls due, which drives the
        // timed checks above.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }
}
