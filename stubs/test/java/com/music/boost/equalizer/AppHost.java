// The phone's side of the start, which Robolectric lacks: the media library, the player's
// decoder, the system's side of MusicService and the permission dialog.
package com.music.boost.equalizer;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.music.boost.equalizer.service.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

public class AppHost {

    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO};

    static ServiceController<MusicService> service;
    static ActivityController<MainActivity> screen;

    /**
     * Launches MainActivity on a media library of these rows, each title, artist, path and
     * length in milliseconds, answers its permission request with "allow" and hands MusicService
     * the intent that the activity starts it with.
     */
    public static MainActivity start(Object[]... rows) {
        MainActivity activity = launch(rows);
        Application app = RuntimeEnvironment.getApplication();
        if (shadowOf(activity).getLastRequestedPermission() != null) {
            shadowOf(app).grantPermissions(PERMISSIONS);
            answer(activity, PackageManager.PERMISSION_GRANTED);
        }
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        // Robolectric lists the bound intent as started too
        shadowOf(app).clearStartedServices();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Answers the activity's permission request with this result for both, as the system does.
     */
    static void answer(MainActivity activity, int result) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, PERMISSIONS)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{result, result}));
    }

    /**
     * Launches MainActivity, which asks for the permissions, and leaves the request unanswered.
     */
    public static MainActivity launch(Object[]... rows) {
        MediaLibraryProvider.rows = rows;
        Robolectric.setupContentProvider(MediaLibraryProvider.class, "media");
        for (Object[] row : rows) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource((String) row[2]),
                    new ShadowMediaPlayer.MediaInfo((Integer) row[3], 0));
        }
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MusicService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.get().onBind(null));
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        return screen.get();
    }
}
