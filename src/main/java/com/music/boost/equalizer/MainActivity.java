/*
 * Runs the single screen of a music player with a five-band equalizer and a volume boost. Once
 * storage and recording permissions are granted, loadSongs reads audio files from MediaStore and
 * starts and binds MusicService, and then initView, setUpSongDefault, setEqualizerStyle and
 * onClick wire up the views in that order. Moving an equalizer bar writes a band level to a shared
 * android.media.audiofx.Equalizer and to Settings.seekbarpos. A Handler loop polls the service
 * every 100 ms to drive the song progress bar and to advance tracks. Banner and interstitial ads
 * load at start, and back opens a rating dialog instead of closing the screen.
 */
package com.music.boost.equalizer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.chibde.visualizer.BarVisualizer;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.music.boost.equalizer.adapter.EqualizerStyleAdapter;
import com.music.boost.equalizer.adapter.SongAdapter;
import com.music.boost.equalizer.model.Settings;
import com.music.boost.equalizer.model.Song;
import com.music.boost.equalizer.service.MusicService;
import com.music.boost.equalizer.utils.Utilities;
import com.music.boost.equalizer.utils.VerticalSeekBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Also the listener for the song progress bar; the five equalizer bars get their own anonymous
 * listeners in setUpEqualierView.
 */
public class MainActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * Request code for the storage and record-audio permission request, matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_SONG = 222;
    /**
     * Interval in milliseconds between runs of mUpdateTimeTask.
     */
    private static final int DELAY_MILISECONDS = 100;

    private ImageButton mButtonNextOption, mButtonPreOption;
    private TextView mTvTitleOption;
    private CardView mCardBoost, mCardEqualizer;
    private RelativeLayout mLayoutSpinner;
    private CardView mCardValueEqualizerStyle;
    private RecyclerView mRecyclerViewEqualizer;
    private TextView mTvEqualizerStyle;
    private ImageView mButtonOnOff;
    private ImageView mButtonSave;
    private ImageView mButtonListSong;
    private TextView mTitleSong;
    private ImageView mButtonPlayPause;
    private ImageView mImageSetup;
    private ImageView mButtonNext;
    private TextView mTvTimeCurrent, mTvTimeTotal;
    private SeekBar mSeekBarProgress;

    /**
     * Static, so the reference outlives this instance and can be read without it. The play button
     * swaps it with mLayoutWave, showing the visualizer while playing and the wave layout while
     * paused.
     */
    public static BarVisualizer mVisualizer;
    private LinearLayout mLayoutVolumeBoost;
    private ImageView mImageBoost;
    public static LinearLayout mLayoutWave;



    /**
     * True while the equalizer style list (mCardValueEqualizerStyle) is shown; the spinner toggles
     * it and choosing a style clears it.
     */
    private boolean isClickSpinner;
    /**
     * Band level range reported by the Equalizer, in millibels; a bar's progress is a band level
     * minus the lower bound.
     */
    private short lowerEqualizerBandLevel, upperEqualizerBandLevel;
    /**
     * Fixed at 5 in setUpEqualierView to match the five bars in the layout, not read from the
     * effect.
     */
    private short numberOfFrequencyBands;
    /**
     * Mirrors whether mEqualizer is enabled; setUpEqualierView enables the effect, so this starts
     * true.
     */
    private boolean isCheckOnOff = true;
    /**
     * True until the first track is started; while it is set, the play button plays track 0.
     * Picking a song or pressing next clears it.
     */
    private boolean isCheckInitMedia = true;
    /**
     * Set once play has been pressed; onResume refreshes the song views only after that, since
     * setUpViewSong reads from mMusicService.
     */
    private boolean isCheckControl;
    /**
     * Runs mUpdateTimeTask on the main thread; created in initView and replaced by the boost
     * image's click handler.
     */
    private Handler mHandler;
    /**
     * The five band bars, indexed by band, so that choosing a style can move them.
     */
    private VerticalSeekBar[] seekBarFinal = new VerticalSeekBar[5];
    /**
     * Static, so the effect reference outlives this instance; each run of setUpEqualierView
     * replaces it with a new effect.
     */
    public static Equalizer mEqualizer;


    private ServiceConnection mServiceConnection;
    private MusicService mMusicService;

    /**
     * Audio files found by loadSongs; filled before the service starts and shared with the song
     * dialog.
     */
    private ArrayList<Song> mSongs;
    private ProgressDialog mProgressDialog;
    /**
     * Request code for the notification policy access settings screen, handled in
     * onActivityResult.
     */
    private static final int REQUEST_VOLUME = 999;

    /**
     * Levels, in millibels, that are applied when CUSTOM is chosen. Until save is pressed every
     * entry is 0, so choosing CUSTOM then sets every band to level 0.
     */
    private static int[] seekbarEqualizerCustom = new int[5];

    /**
     * Current repeat mode string, kept static. mUpdateTimeTask reads it to decide whether to stop
     * after the last song.
     */
    public static String mSetup;
    /**
     * Index into mSongs of the current track, copied back from the service after each track
     * change.
     */
    private int mSongPosition;

    private Utilities mUtilities;

    private AudioManager mAudioManager;

    /**
     * Set when the last song ends in non_repeat mode, so the next play press restarts
     * mSongPosition instead of resuming.
     */
    private boolean lastNonSong;


    private com.google.android.gms.ads.AdView mAdView;
    private InterstitialAd mInterstitialAd;

    private AdView adView;
    /**
     * Holds the com.facebook.ads banner; it is hidden when that banner fails, so that the Google
     * Mobile Ads banner shows instead.
     */
    LinearLayout mLayoutFacebookAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Initializes the Google Mobile Ads SDK before mAdView and the interstitial load.
        MobileAds.initialize(this,
                "YOUR_ADMOB_APP_ID");

        mLayoutFacebookAd = findViewById(R.id.lls);
        adView = new AdView(this, "YOUR_FACEBOOK_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

        // Find the Ad Container
        LinearLayout adContainer = findViewById(R.id.banner_container);

        // Add the ad view to your activity layout
        adContainer.addView(adView);

        // Initiate a request to load an ad.
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        // Both banners start loading, and the listeners below decide which one ends up visible.
        mAdView.loadAd(adRequest);
        adView.loadAd();
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Fallback: the com.facebook.ads banner failed, so its layout is hidden and the
                // Google banner is shown. That banner hides itself too if it also fails.
                mLayoutFacebookAd.setVisibility(View.GONE);
                mAdView.setVisibility(View.VISIBLE);
                mAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Code to be executed when an ad finishes loading.
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Code to be executed when an ad request fails.
                        mAdView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdOpened() {
                        // Code to be executed when an ad opens an overlay that
                        // covers the screen.
                    }

                    @Override
                    public void onAdClicked() {
                        // Code to be executed when the user clicks on an ad.
                    }

                    @Override
                    public void onAdLeftApplication() {
                        // Code to be executed when the user has left the app.
                    }

                    @Override
                    public void onAdClosed() {
                    }
                });
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        adView.loadAd();

        // Shown while the interstitial loads. Whichever listener callback comes first dismisses
        // it, so it does not stay up when the ad fails.
        final ProgressDialog pd = new ProgressDialog(this);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        pd.setMessage("loading ads");
        pd.show();
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                // code to execute when the interstitial ad is loaded
                if (pd != null)
                    pd.dismiss();
                // The ad is shown over the main screen as soon as it loads.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }

            }

            @Override
            public void onAdFailedToLoad(int i) {
                // code to execute when the ad is not loaded
                if (pd != null)
                    pd.dismiss();
            }

            @Override
            public void onAdOpened() {
                // code to execute when ad is displayed
                if (pd != null)
                    pd.dismiss();
            }

            @Override
            public void onAdClicked() {
                // code to execute when ad is clicked
                if (pd != null)
                    pd.dismiss();
            }

            @Override
            public void onAdLeftApplication() {
                // code to execute when the user has left the app
                if (pd != null)
                    pd.dismiss();
            }

            @Override
            public void onAdClosed() {
                // code to execute when ad is closed
                if (pd != null)
                    pd.dismiss();

            }
        });
        mInterstitialAd.loadAd(new AdRequest.Builder().build());



        // Kept for raising stream volumes in the boost path.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // All screen setup happens inside checkPermission or, after a request, in
        // onRequestPermissionsResult.
        checkPermission();
    }

    /**
     * Creates the connection, then both starts and binds MusicService with an intent carrying the
     * song list and start position, so the service holds the playlist before any track is played.
     */
    private void playService() {
        createServiceConnection();
        Intent intent = MusicService.getSongsIntent(this, mSongs, mSongPosition, false);
        startService(intent);
        // mMusicService stays null until onServiceConnected runs, and the click handlers
        // dereference it.
        bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The binder is cast to MusicService.LocalBinder, so the service must run in this process; a
     * disconnect leaves mMusicService as it was.
     */
    private void createServiceConnection() {
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                MusicService.LocalBinder mLocalBinder = (MusicService.LocalBinder) iBinder;
                mMusicService = mLocalBinder.getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Only the binding ends with the screen. MusicService was started too, so it plays on.
        if (mServiceConnection != null) {
            unbindService(mServiceConnection);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the title and restarts the progress loop on return, but only after playback
        // has begun.
        if (isCheckControl) {
            setUpViewSong();
        }
    }

    private void onClick() {
        // The two arrows switch between the equalizer card and the boost card. The arrow for the
        // card on show is greyed and disabled, so each arrow can only lead to the other card.
        mButtonNextOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTvTitleOption.setText(getString(R.string.boost));

                mCardEqualizer.setVisibility(View.GONE);
                mCardBoost.setVisibility(View.VISIBLE);

                mButtonNextOption.setImageTintList(ColorStateList.valueOf(getResources().
                        getColor(R.color.color_gray600)));
                mButtonPreOption.setImageTintList(ColorStateList.valueOf(getResources().
                        getColor(R.color.color_white)));
                mButtonNextOption.setEnabled(false);
                mButtonPreOption.setEnabled(true);
            }
        });

        mButtonPreOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTvTitleOption.setText(getString(R.string.equalizer));

                mCardEqualizer.setVisibility(View.VISIBLE);
                mCardBoost.setVisibility(View.GONE);

                mButtonPreOption.setImageTintList(ColorStateList.valueOf(getResources().
                        getColor(R.color.color_gray600)));
                mButtonNextOption.setImageTintList(ColorStateList.valueOf(getResources().
                        getColor(R.color.color_white)));
                mButtonNextOption.setEnabled(true);
                mButtonPreOption.setEnabled(false);
            }
        });

        mLayoutSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickSpinner) {
                    isClickSpinner = false;
                    mCardValueEqualizerStyle.setVisibility(View.GONE);
                } else {
                    isClickSpinner = true;
                    mCardValueEqualizerStyle.setVisibility(View.VISIBLE);
                }
            }
        });

        // Turns the whole effect on or off without touching the band levels, and swaps the button
        // image to match.
        mButtonOnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCheckOnOff) {
                    isCheckOnOff = false;
                    mEqualizer.setEnabled(false);
                    mButtonOnOff.setImageResource(R.drawable.button_off);
                } else {
                    isCheckOnOff = true;
                    mEqualizer.setEnabled(true);
                    mButtonOnOff.setImageResource(R.drawable.button_on);
                }
            }
        });

        mButtonPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // First press: nothing has played yet, so this starts track 0 and the progress
                // loop.
                if (isCheckInitMedia) {
                    mLayoutWave.setVisibility(View.GONE);
                    mVisualizer.setVisibility(View.VISIBLE);
                    mButtonPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
                    isCheckInitMedia = false;
                    isCheckControl = true;
                    mMusicService.playTrack(0);
                    updateProgressBar();
                } else if (lastNonSong) {
                    lastNonSong = false;
                    mLayoutWave.setVisibility(View.GONE);
                    mVisualizer.setVisibility(View.VISIBLE);
                    mMusicService.playTrack(mSongPosition);
                    mButtonPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
                    updateProgressBar();
                } else {
                    // Normal toggle: pausing shows the wave layout and the play icon, while
                    // playing resumes the track and restarts polling.
                    if (mMusicService.isPlaying()) {
                        mLayoutWave.setVisibility(View.VISIBLE);
                        mVisualizer.setVisibility(View.GONE);
                        mMusicService.pauseMedia();
                        mButtonPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
                    } else {
                        mLayoutWave.setVisibility(View.GONE);
                        mVisualizer.setVisibility(View.VISIBLE);
                        mMusicService.playMedia();
                        mButtonPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
                        updateProgressBar();
                    }
                }
            }
        });

        mButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the flag keeps a later play press from jumping back to track 0. The
                // service moves first, so setUpViewSong and mSongPosition read the new track. This
                // passes true, while the automatic advance in mUpdateTimeTask passes false.
                isCheckInitMedia = false;
                mMusicService.nextTrack(true);
                setUpViewSong();
                mSongPosition = mMusicService.getSongIndex();
            }
        });

        mButtonListSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the list button and the song background row open the same dialog.
                new SongsDialog(MainActivity.this).show();
            }
        });

        mImageSetup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The service changes its mode first, then the icon and mSetup are set from the
                // mode it reports.
                mMusicService.setupMusic();
                setupMusic(mMusicService.getSetup());

            }
        });

        // Tapping the boost row runs the boost at once, while the boost image below runs it after
        // a delay.
        mLayoutVolumeBoost.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("NewApi")
            public void onClick(View view) {
                requestMutePhonePermsAndMutePhone();
            }
        });

        mButtonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // keep a snapshot so later band changes don't alter the saved custom preset
                seekbarEqualizerCustom = Settings.seekbarpos.clone();
                Toast.makeText(MainActivity.this, "Saved", Toast.LENGTH_SHORT).show();
            }
        });

        mImageBoost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the rotate_360 animation and, 3000 ms later, clears it and runs the
                // boost.
                mHandler = new Handler();
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        mImageBoost.clearAnimation();
                        requestMutePhonePermsAndMutePhone();
                    }
                };
                mHandler.postDelayed(r, 3000);
                Animation anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.rotate_360);
                mImageBoost.startAnimation(anim);
            }
        });

        findViewById(R.id.ln_bg_song).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SongsDialog(MainActivity.this).show();
            }
        });
    }

    /**
     * Maps a mode string to its icon. An unknown string leaves the icon as it was but is still
     * stored in mSetup.
     */
    private void setupMusic(String setup) {
        switch (setup) {
            case "repeat":
                mImageSetup.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat));
                break;
            case "repeat_one":
                mImageSetup.setImageDrawable(getResources().getDrawable(R.drawable.ic_one_repeat));
                break;
            case "shuffle":
                mImageSetup.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle));
                break;
            case "non_repeat":
                mImageSetup.setImageDrawable(getResources().getDrawable(R.drawable.ic_none_repeat));
                break;
        }
        mSetup = setup;
    }

    //do-not-disturb mode, volume...
    private void requestMutePhonePermsAndMutePhone() {
        // Below API 23 only the ringer is silenced. From API 23 on, the work needs notification
        // policy access and goes to the method below. A SecurityException is swallowed, which
        // leaves the volumes as they were.
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                ((AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE))
                        .setRingerMode(AudioManager.RINGER_MODE_SILENT);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestDoNotDisturbPermissionOrSetDoNotDisturbApi23AndUp();
            }
        } catch (SecurityException se) {
            // May not have necessary permissions to change audio manager mode
        }
    }

    private void requestDoNotDisturbPermissionOrSetDoNotDisturbApi23AndUp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationManager notificationManager;
            notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            // With policy access, the ringer is silenced and six streams are raised to their
            // maximum with no flags (0). Without access, the user is sent to the access settings
            // and onActivityResult calls back here.
            if (notificationManager.isNotificationPolicyAccessGranted()) {
                AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                mAudioManager.setStreamVolume(AudioManager.STREAM_RING,
                        mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
                mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM,
                        mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
                mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
                        mAudioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), 0);
                mAudioManager.setStreamVolume(AudioManager.STREAM_SYSTEM,
                        mAudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM), 0);
                mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                        mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
                Toast.makeText(this, "Set max volume success!",
                        Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                startActivityForResult(intent, REQUEST_VOLUME);
            }
        }
    }

    /**
     * Setup runs only after both READ_EXTERNAL_STORAGE and RECORD_AUDIO are granted. The order
     * matters: loadSongs starts the service, and initView finds the views that setUpSongDefault,
     * setEqualizerStyle and onClick then use.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request is made when either permission is missing. Otherwise setup runs at
            // once.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED || ContextCompat.
                    checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO}, REQUEST_SONG);
            } else {
                loadSongs();
                initView();
                setUpSongDefault();
                setEqualizerStyle();
                onClick();
            }
        } else {
            // Before API 23 permissions come with install, so setup runs directly.
            loadSongs();
            initView();
            setUpSongDefault();
            setEqualizerStyle();
            onClick();

        }
    }

    /**
     * Builds a new Equalizer, reads its level range and binds the five layout bars to its bands.
     * The first run copies the effect's levels into Settings.seekbarpos; later runs restore the
     * bars from there.
     */
    private void setUpEqualierView() {
        numberOfFrequencyBands = 5;
        Equalizer previousEqualizer = mEqualizer;
        mEqualizer = new Equalizer(0, 1);
        // The previous instance is released only now, so that the effect on the session, and its
        // levels, carry over to the new one.
        if (previousEqualizer != null) {
            previousEqualizer.release();
        }
        // An effect starts disabled, and the on/off button starts at on.
        mEqualizer.setEnabled(true);
        // Example: if the range were -1500 to 1500, each bar would get max 3000, and a level of
        // 300 would sit at progress 1800.
        lowerEqualizerBandLevel = mEqualizer.getBandLevelRange()[0];
        upperEqualizerBandLevel = mEqualizer.getBandLevelRange()[1];
        for (short i = 0; i < numberOfFrequencyBands; i++) {
            LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            barParams.weight = 1.0f;
            // Each case below replaces this bar with one from the layout, for indexes 0 through 4.
            VerticalSeekBar bar = new VerticalSeekBar(this);
            switch (i) {
                case 0:
                    bar = findViewById(R.id.seekBar_60);
                    break;

                case 1:
                    bar = findViewById(R.id.seekBar_230);
                    break;

                case 2:
                    bar = findViewById(R.id.seekBar_910);
                    break;

                case 3:
                    bar = findViewById(R.id.seekBar_3600);
                    break;

                case 4:
                    bar = findViewById(R.id.seekBar_14k);
                    break;
            }
            seekBarFinal[i] = bar;

            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_thumb_equalizer1);
            // scale the thumb image to the thumb size
            Bitmap resultBitmap = Bitmap.createBitmap((int)getResources().getDimension(R.dimen._33sdp)
                    , (int)getResources().getDimension(R.dimen._25sdp), Bitmap.Config.ARGB_8888);
            // The source rect covers the whole icon and the destination covers the whole bitmap,
            // so the icon is stretched to the thumb size.
            Canvas tempCanvas = new Canvas(resultBitmap);
            tempCanvas.drawBitmap(icon, new Rect(0, 0, icon.getWidth(), icon.getHeight()),
                    new Rect(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight()), null);
            Drawable d = new BitmapDrawable(getResources(), resultBitmap);
            bar.setThumb(d);
            // The view id becomes the band index, which the listener uses to index
            // Settings.seekbarpos; this replaces the layout id.
            bar.setId(i);
            bar.setLayoutParams(barParams);
            bar.setMax(upperEqualizerBandLevel - lowerEqualizerBandLevel);
            // Settings.seekbarpos holds absolute levels, so the lower bound is subtracted to get
            // progress.
            if (Settings.isEqualizerReloaded) {
                bar.setProgress(Settings.seekbarpos[i] - lowerEqualizerBandLevel);
            } else {
                bar.setProgress(mEqualizer.getBandLevel(i) - lowerEqualizerBandLevel);

                Settings.seekbarpos[i] = mEqualizer.getBandLevel(i);
            }

            final short equalizerBandIndex = i;
            // Each bar's listener captures its own band index and the vibrator service.
            final Vibrator vibrator = (Vibrator) getSystemService(Context.
                    VIBRATOR_SERVICE);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Any touch on a band marks the style as CUSTOM, while the saved custom
                    // snapshot stays unchanged until save is pressed.
                    mTvEqualizerStyle.setText("CUSTOM");

                }

                // Converts progress back to a level: progress 1800 with a lower bound of -1500
                // sets 300 millibels. If the bar reports changes made in code, as SeekBar does,
                // then choosing a style also passes through here, updating the effect and
                // Settings.seekbarpos and giving a 10 ms vibration.
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    mEqualizer.setBandLevel(equalizerBandIndex, (short) (lowerEqualizerBandLevel +
                            progress));
                    Settings.seekbarpos[seekBar.getId()] = progress + lowerEqualizerBandLevel;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        //deprecated in API 26
                        vibrator.vibrate(10);
                    }
                }
            });
        }
        // From now on, a rebuild restores the bars from Settings.seekbarpos instead of the effect.
        Settings.isEqualizerReloaded = true;
    }

    /**
     * Resets the song views for the track the service now holds and restarts polling;
     * mMusicService must already be bound.
     */
    private void setUpViewSong() {
        mButtonPlayPause.setImageResource(R.drawable.ic_pause);
        mTitleSong.setText(mMusicService.getSongName() + " - " + mMusicService.getArtistName());
        mSeekBarProgress.setMax(100);
        mSeekBarProgress.setProgress(0);
        mTvTimeTotal.setText("00:00");
        updateProgressBar();
    }

    /**
     * Polls the service and updates the time labels and the progress bar. At the end of a track it
     * decides whether to stop, advance or poll again.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            long totalDuration = mMusicService.getSongDuration();
            long currentDuration = mMusicService.getCurrentPosition();
            String currentTime = mUtilities.milliSecondsToTimer(currentDuration);
            String totalTime = mUtilities.milliSecondsToTimer(totalDuration);
            // The total label stays at 00:00, as setUpViewSong set it, until the position is
            // nonzero.
            if (currentDuration != 0) {
                mTvTimeTotal.setText(mUtilities.milliSecondsToTimer(totalDuration));
            }
            mTvTimeCurrent.setText(mUtilities.milliSecondsToTimer(currentDuration));
            int progress = mUtilities.getProgressPercentage(currentDuration, totalDuration);

            mSeekBarProgress.setProgress(progress);
            // A track counts as ended when the formatted times match, at the precision
            // milliSecondsToTimer gives. The nonzero check keeps a position of 0 from counting as
            // the end when the duration formats the same. With 10 songs, position 9 in non_repeat
            // mode stops here; any other ended track advances.
            if (currentTime.equals(totalTime) && mSongPosition == mSongs.size() - 1
                    && mSetup.equals("non_repeat") && currentDuration != 0) {
                // Stops polling; the button shows play, and the next press goes through the
                // lastNonSong branch.
                mHandler.removeCallbacks(mUpdateTimeTask);
                mButtonPlayPause.setImageResource(R.drawable.ic_play);
                lastNonSong = true;
                return;
            } else if (currentTime.equals(totalTime) && currentDuration != 0) {
                // The service advances and its index is read back, so mSongPosition follows it.
                mMusicService.nextTrack(false);
                mSongPosition = mMusicService.getSongIndex();
                // setUpViewSong starts the loop again, so this run does not repost itself.
                setUpViewSong();
                return;
            }
            // Run again after DELAY_MILISECONDS
            mHandler.postDelayed(this, DELAY_MILISECONDS);
        }
    };

    public void updateProgressBar() {
        // Starts the polling loop after one interval, in place of any loop already running.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, DELAY_MILISECONDS);
    }

    /**
     * Shows the title and artist of mSongs at mSongPosition before anything plays.
     * setSelected(true) marks the view selected, which a marquee TextView needs in order to
     * scroll.
     */
    private void setUpSongDefault() {
        if (mSongs != null && mSongs.size() > 0) {
            mTitleSong.setText(mSongs.get(mSongPosition).getTitle() + " - " +
                    mSongs.get(mSongPosition).getArtist());
            mTitleSong.setSelected(true);
        } else {
            mTitleSong.setText("Empty playlist");
        }
    }

    /**
     * Rebuilds mSongs from MediaStore on each call and starts the service with it; requireNonNull
     * throws if the provider returns no cursor.
     */
    private ArrayList<Song> loadSongs() {
        mSongs = new ArrayList<>();
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = Objects.requireNonNull(contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null));
        if (cursor.moveToFirst()) {

            int title = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int artist = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int path = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            int duration = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);

            do {
                String currentTitle = cursor.getString(title);
                String currentArtist = cursor.getString(artist);
                String currentPath = cursor.getString(path);
                int currentDuration = cursor.getInt(duration);
                Song song = new Song();
                // A file is kept when its path contains .mp3 or .m4a anywhere, not just at the
                // end. Other entries are skipped, so list indexes differ from cursor rows.
                if (currentPath.contains(".mp3") || currentPath.contains(".m4a")) {
                    song.setTitle(currentTitle);
                    song.setArtist(currentArtist);
                    song.setSongPath(currentPath);
                    song.setDuration(currentDuration);
                    mSongs.add(song);
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
        // Playback starts from the first kept song; the list returned is the same object held in
        // mSongs.
        mSongPosition = 0;
        playService();
        return mSongs;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_SONG: {
                // A request made while another is pending, as when the screen is recreated under
                // the system's dialog, is answered empty. The dialog's answer comes later.
                if (grantResults.length == 0) {
                    break;
                }
                // Reads both results by position, matching the order of the request in
                // checkPermission.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    loadSongs();
                    initView();
                    setUpSongDefault();
                    setEqualizerStyle();
                    onClick();
                } else if (shouldShowRequestPermissionRationale(permissions[0])
                        || shouldShowRequestPermissionRationale(permissions[1])) {
                    // On denial, checkPermission asks again, unless the user chose not to be asked.
                    checkPermission();
                }
            }
        }
    }

    /**
     * Fills the style list and, on selection, closes it and moves the bars. Position 0 is CUSTOM;
     * any other position p applies preset p - 1, so NORMAL, at position 1, asks for preset 0.
     */
    private void setEqualizerStyle() {
        List<String> equalizerList = new ArrayList<>();
        equalizerList.add("CUSTOM");
        equalizerList.add("NORMAL");
        equalizerList.add("CLASSICAL");
        equalizerList.add("DANCE");
        equalizerList.add("FLAT");
        equalizerList.add("FOLK");
        equalizerList.add("HEAVY METAL");
        equalizerList.add("HIP HOP");
        equalizerList.add("JAZZ");
        equalizerList.add("POP");
        equalizerList.add("ROCK");
        EqualizerStyleAdapter adapter = new EqualizerStyleAdapter(this, equalizerList);
        mRecyclerViewEqualizer.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewEqualizer.setAdapter(adapter);
        adapter.setOnClickItemListener(new EqualizerStyleAdapter.OnClickItemListener() {
            @Override
            public void onClick(String equaliezrStyle, int presetPos) {
                mTvEqualizerStyle.setText(equaliezrStyle);
                isClickSpinner = false;
                mCardValueEqualizerStyle.setVisibility(View.GONE);
                if (presetPos != 0) {
                    // The effect applies the preset itself; Settings.presetPos records the list
                    // position.
                    mEqualizer.usePreset((short) (presetPos - 1));
                    Settings.presetPos = presetPos;
                    // The bars are set from the levels the preset leaves on the effect, offset by
                    // its lower bound.
                    short minEQ = mEqualizer.getBandLevelRange()[0];
                    for (short i = 0; i < 5; i++) {
                        seekBarFinal[i].setProgress(mEqualizer.getBandLevel(i) - minEQ);
                        seekBarFinal[i].updateThumb();
                    }
                } else {
                    // CUSTOM restores the snapshot taken by the save button.
                    for (short i = 0; i < 5; i++) {
                        seekBarFinal[i].setProgress(seekbarEqualizerCustom[i] - lowerEqualizerBandLevel);
                        seekBarFinal[i].updateThumb();
                    }
                }
            }
        });
    }

    /**
     * Finds every view, then builds the equalizer. The handler and Utilities are created here
     * because mUpdateTimeTask and the progress listener need them. The repeat mode comes from key
     * setup in setup_music_preferences and defaults to non_repeat.
     */
    private void initView() {
        mButtonNextOption = findViewById(R.id.btn_next_option);
        mButtonPreOption = findViewById(R.id.btn_pre_option);
        mTvTitleOption = findViewById(R.id.tv_title_option);
        mCardBoost = findViewById(R.id.card_boost);
        mCardEqualizer = findViewById(R.id.card_equalizer);
        mLayoutSpinner = findViewById(R.id.sp_equalizer_style);
        mCardValueEqualizerStyle = findViewById(R.id.ln_value_spinner);
        mRecyclerViewEqualizer = findViewById(R.id.recycler_view_equalizer);
        mTvEqualizerStyle = findViewById(R.id.tv_equalizer_style);
        mButtonOnOff = findViewById(R.id.btn_on_off);
        mButtonSave = findViewById(R.id.btn_save_equalizer);
        mButtonListSong = findViewById(R.id.btn_list_song);
        mTitleSong = findViewById(R.id.tv_song_title);
        mButtonPlayPause = findViewById(R.id.btn_play);
        mImageSetup = findViewById(R.id.img_setup);
        mButtonNext = findViewById(R.id.btn_next);
        mTvTimeCurrent = findViewById(R.id.tv_time_current);
        mTvTimeTotal = findViewById(R.id.tv_time_total);
        mSeekBarProgress = findViewById(R.id.seek_progress);
        mVisualizer = findViewById(R.id.visualizer);
        mLayoutVolumeBoost = findViewById(R.id.ln_volume_boost);
        mImageBoost = findViewById(R.id.btn_boost);
        mLayoutWave = findViewById(R.id.ln_wave);

        // The equalizer card shows first, so its own arrow starts disabled.
        mButtonPreOption.setEnabled(false);
        mUtilities = new Utilities();
        mHandler = new Handler();
        SharedPreferences sharedPreferences = getSharedPreferences("setup_music_preferences",
                Context.MODE_PRIVATE);
        setupMusic(sharedPreferences.getString("setup", "non_repeat"));

        setUpEqualierView();
        mSeekBarProgress.setOnSeekBarChangeListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // On return from the policy access screen the boost is tried again, which sends the user
        // back there if access is still missing.
        if (requestCode == REQUEST_VOLUME) {
            requestDoNotDisturbPermissionOrSetDoNotDisturbApi23AndUp();
        }
    }

    /**
     * Only drags by the user seek. Polling stops so it won't move the bar mid-drag, the service
     * seeks to the time progressToTimer maps the percent to, and the current time label updates.
     * onStopTrackingTouch restarts polling.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            mHandler.removeCallbacks(mUpdateTimeTask);
            mVisualizer.removeCallbacks(mUpdateTimeTask);
            mMusicService.fastForward(mUtilities.progressToTimer(seekBar.getProgress(),
                    mMusicService.getSongDuration()));
            mTvTimeCurrent.setText(mUtilities.milliSecondsToTimer(mMusicService.getCurrentPosition()));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        updateProgressBar();
    }

    /**
     * Lists mSongs; tapping one plays it through the bound service and closes the dialog.
     */
    public class SongsDialog extends Dialog {
        SongsDialog(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_songs);
            Window window = getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.CENTER;
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.flags &= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(wlp);
            this.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            getWindow().setAttributes(wlp);
            initViewDialog();
        }

        private void initViewDialog() {
            RecyclerView recyclerView = findViewById(R.id.recycler_view_songs);
            SongAdapter adapter = new SongAdapter(MainActivity.this);
            recyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.this));
            adapter.setData(mSongs);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new SongAdapter.OnItemClickListener() {
                @Override
                public void onClick(ArrayList<Song> list, int position) {
                    // The service's own index is taken as the current position before the views
                    // refresh. Clearing isCheckInitMedia keeps the next play press from restarting
                    // track 0.
                    mMusicService.playTrack(position);
                    mSongPosition = mMusicService.getSongIndex();
                    dismiss();
                    setUpViewSong();
                    isCheckInitMedia = false;
                }
            });
        }
    }

    /**
     * Shows a ProgressDialog with the loading_dialog layout on a transparent background and stores
     * it in mProgressDialog.
     */
    private void showProgressDialog(){
        mProgressDialog = ProgressDialog.show(this, null, null);
        mProgressDialog.setContentView(R.layout.loading_dialog);
        mProgressDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent );
    }

    /**
     * Back never closes the screen directly; it opens the rating dialog.
     */
    @Override
    public void onBackPressed() {
        showDialog();
    }

    public void showDialog(){
        DialogRateApp dialogRateApp = new DialogRateApp(this, MainActivity.this);
        dialogRateApp.show();
    }
    /**
     * A dialog that cannot be cancelled: both buttons dismiss it and send the task to the
     * background, leaving this activity alive, and rate also opens the store listing.
     */
    public class DialogRateApp extends Dialog {

        private Activity activity;
        private AppCompatImageView btnClose;
        private AppCompatButton btnRate;

        public DialogRateApp(@NonNull Context context, final Activity activity) {
            super(context);
            this.activity = activity;
        }


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(getWindow()).setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            setContentView(R.layout.alert_dialog_rate_app);
            initView();
            onClick();
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            // Back and outside taps cannot close it, so the two buttons are the only way out.
            setCancelable(false);
        }

        private void onClick() {
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // moveTaskToBack(true) puts the whole task in the background instead of
                    // finishing the activity.
                    activity.moveTaskToBack(true);
                }
            });

            btnRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    activity.moveTaskToBack(true);
                    // getPackageName and startActivity resolve to the enclosing MainActivity,
                    // since Dialog has neither.
                    final String appPackageName = getPackageName();
                    // The market: link opens a store app. If no app handles it, the same listing
                    // opens as a web page.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id="
                                        + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            });

        }

        private void initView() {
            btnClose = findViewById(R.id.btnClose);
            btnRate = findViewById(R.id.btnRate);
        }
    }

}
