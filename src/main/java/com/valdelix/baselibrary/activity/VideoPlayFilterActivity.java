/*
 * Plays one video file through an OpenGL surface view whose renderer can switch a filter on and
 * off, with play/pause, a seek bar, skip buttons, sharing and control bars that hide themselves.
 * openVideo builds the MediaPlayer and registers a surface callback. When the renderer reports its
 * SurfaceTexture, the player is attached to it and prepared asynchronously. onPrepared starts
 * playback and a background thread that posts a progress message to the main-thread handler once a
 * second. The same handler flips bar visibility on hide messages, which are scheduled after open,
 * clicks and touches. Completion closes the screen, and onDestroy stops the thread, clears the
 * handler and releases the player.
 */
package com.valdelix.baselibrary.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.egl.view.VideoSurfaceView;
import com.valdelix.baselibrary.utils.LogUtils;

import app.gl.draw.ActivityHolder;
import app.gl.render.PlaybackRenderer;
import app.res.DrawableRes;
import app.res.ResId;
import app.res.ResLayout;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class VideoPlayFilterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so a value set before launching applies to every later instance; bindViews reads it
     * to show or remove the filter button.
     */
    public static boolean filterButtonVisible = true;

    private VideoSurfaceView surfaceView;
    private TextView titleView;
    private ImageButton backButton, filterButton, shareButton, playButton, rewindButton, forwardButton;
    private SeekBar seekBar;
    private TextView currentTimeView, durationView;
    private View topBar, bottomBar;

    /**
     * Handler message codes: msgProgress refreshes the seek bar and time text, and msgHideControls
     * flips the bars between shown and hidden.
     */
    private final int msgProgress = 100, msgHideControls = 101;
    /**
     * threadRunning ends the progress loop; playing gates its ticks; controlsVisible is flipped by
     * each msgHideControls; progressEnabled is false while the bars slide in.
     */
    private boolean threadRunning = false, playing = false, controlsVisible = true, progressEnabled = true;
    private MediaPlayer mediaPlayer;
    /**
     * seekStep stays 0 until onPrepared sets it to a thirtieth of the duration, so the skip
     * buttons seek to the current position before that.
     */
    private int frameCount, seekStep = 0;
    private String videoPath;
    private boolean filterEnabled;
    private Thread progressThread;

    public static Intent createIntent(Context context, String videoPath) {
        Intent intent = new Intent(context, VideoPlayFilterActivity.class);
        // The "VIDEO_URL" key must match the one openVideo reads back.
        intent.putExtra("VIDEO_URL", videoPath);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFullScreen();
        setContentView(ResLayout.videoPlayFilter);
        bindViews();
        openVideo();
    }

    private void bindViews() {
        surfaceView = findViewById(ResId.surfaceView);
        backButton = findViewById(ResId.backButton);
        titleView = findViewById(ResId.titleView);
        filterButton = findViewById(ResId.filterButton);
        shareButton = findViewById(ResId.shareButton);
        playButton = findViewById(ResId.playButton);
        currentTimeView = findViewById(ResId.currentTime);
        seekBar = findViewById(ResId.seekBar);
        durationView = findViewById(ResId.duration);
        topBar = findViewById(ResId.topBar);
        bottomBar = findViewById(ResId.bottomBar);
        rewindButton = findViewById(ResId.rewindButton);
        forwardButton = findViewById(ResId.forwardButton);

        backButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        rewindButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);

        filterButton.setVisibility(filterButtonVisible ? View.VISIBLE : View.GONE);
    }

    private void openVideo() {
        videoPath = getIntent().getStringExtra("VIDEO_URL");

        // The extra is treated as a file path, so "/sdcard/a/clip.mp4" shows "clip.mp4"; the extra
        // must be present.
        titleView.setText(new File(videoPath).getName());

        ActivityHolder.activity = this;
        // Preparation waits for the renderer's surface; surfaceCallback attaches the player and
        // calls prepareAsync once it exists.
        surfaceView.getSurfaceRenderer().setSurfaceCallback(surfaceCallback);

        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(false);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
        } catch (IOException ex) {
            ex.printStackTrace();
            LogUtils.e(ex);
            // Nothing to play: the player is released and the screen closes before its surface
            // would prepare it.
            mediaPlayer.release();
            mediaPlayer = null;
            finish();
            return;
        }
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        mediaPlayer.setOnCompletionListener(completionListener);

        // The first automatic hide comes after 2 s; later ones use the 3 s delay in
        // resetHideTimer.
        handler.sendEmptyMessageDelayed(msgHideControls, 2000);
    }

    public PlaybackRenderer.SurfaceCallback surfaceCallback = new PlaybackRenderer.SurfaceCallback() {
        @Override
        public void onSurfaceReady(SurfaceTexture surfaceTexture) {
            // The frame listener is set before the player gets the surface, so every decoded frame
            // triggers a render.
            surfaceTexture.setOnFrameAvailableListener(frameAvailableListener);
            Surface sur = new Surface(surfaceTexture);
            mediaPlayer.setSurface(sur);
            sur.release();
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(preparedListener);
        }
    };

    public MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer player) {
            mediaPlayer.start();
            seekBar.setProgress(0);
            // Seek bar units are milliseconds, the same as getCurrentPosition and seekTo.
            seekBar.setMax(mediaPlayer.getDuration());
            // A 90000 ms video gives a 3000 ms skip step.
            seekStep = mediaPlayer.getDuration() / 30;
            threadRunning = true;
            playing = true;
            durationView.setText(formatTime(mediaPlayer.getDuration()));
            // The thread starts only here, so no progress ticks flow before preparation finishes.
            startProgressThread();
        }
    };

    public MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {

        @Override
        public void onVideoSizeChanged(MediaPlayer player, final int videoWidth, final int videoHeight) {
            // queueEvent runs the size update on the GL thread, where the renderer does its
            // drawing.
            surfaceView.queueEvent(new Runnable() {

                @Override
                public void run() {
                    surfaceView.getSurfaceRenderer().setVideoSize(videoWidth, videoHeight);
                }
            });
        }
    };

    public SurfaceTexture.OnFrameAvailableListener frameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            // The renderer receives a running frame count, and requestRender draws once for each
            // new frame.
            frameCount++;
            surfaceView.getSurfaceRenderer().setFrameCount(frameCount);
            surfaceView.requestRender();
        }
    };

    /**
     * Formats a millisecond value as minutes and seconds; minutes go on past 59.
     */
    public static String formatTime(long ms) {
        // 125000 ms gives "02:05"; 3725000 ms gives "62:05".
        return String.format(Locale.US, "%02d:%02d", ms / 60000, ms / 1000 % 60);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Back, share and play return early; filter and the skip buttons fall through to
        // resetHideTimer; unknown ids return without touching the timer.
        if (id == ResId.backButton) {

            finish();
            return;

        } else if (id == ResId.filterButton) {

            filterEnabled = !filterEnabled;
            surfaceView.getSurfaceRenderer().setFilterEnabled(filterEnabled);

        } else if (id == ResId.shareButton) {

            shareVideo(this, new File(videoPath));
            // The bars are shown and kept up while the share chooser is open.
            cancelHideTimer();
            return;

        } else if (id == ResId.playButton) {

            if (mediaPlayer.isPlaying()) {
                pausePlayback();
            } else {
                // startPlayback and pausePlayback handle the hide timer themselves, which is why
                // this branch returns early.
                startPlayback();
            }
            return;

        } else if (id == ResId.rewindButton) {

            if (mediaPlayer == null) {
                return;
            }
            // The player is moved one seekStep back, and an immediate progress message updates the
            // seek bar and time without waiting for the next one-second tick.
            int progress = mediaPlayer.getCurrentPosition() - seekStep;
            mediaPlayer.seekTo(progress);
            handler.sendEmptyMessage(msgProgress);

        } else if (id == ResId.forwardButton) {

            if (mediaPlayer == null) {
                return;
            }
            // This mirrors rewind, adding one seekStep to the current position.
            int progress = mediaPlayer.getCurrentPosition() + seekStep;
            mediaPlayer.seekTo(progress);
            handler.sendEmptyMessage(msgProgress);

        } else {
            return;
        }

        resetHideTimer();
    }

    /**
     * Removing first keeps at most one pending toggle, so the bars hide 3 s after the last
     * interaction.
     */
    private void resetHideTimer() {
        handler.removeMessages(msgHideControls);
        handler.sendEmptyMessageDelayed(msgHideControls, 3000);
    }

    private void cancelHideTimer() {
        handler.removeMessages(msgHideControls);
        // Shows the bars if they are hidden, and keeps them up.
        if (!controlsVisible) showControls();
        controlsVisible = true;
    }

    private void showControls() {
        // Both bars fade in while sliding back to their resting positions over 500 ms.
        ObjectAnimator opacityAnimator1 = ObjectAnimator.ofFloat(topBar, "alpha", 0.0f, 1.0f);
        ObjectAnimator opacityAnimator2 = ObjectAnimator.ofFloat(bottomBar, "alpha", 0.0f, 1.0f);
        ObjectAnimator positionAnimator1 = ObjectAnimator.ofFloat(topBar, "translationY", -topBar.getHeight(), 0.0f);
        // The bottom bar's offsets are taken from the top bar's top and height.
        ObjectAnimator positionAnimator2 = ObjectAnimator.ofFloat(bottomBar, "translationY", topBar.getTop() + topBar.getHeight(), topBar.getTop());

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(opacityAnimator1, opacityAnimator2, positionAnimator1, positionAnimator2);
        animatorSet.setDuration(500);

        // The seek bar is not updated while the controls slide in
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                progressEnabled = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                progressEnabled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                progressEnabled = true;
            }
        });
        animatorSet.start();
    }

    private void hideControls() {
        ObjectAnimator opacityAnimator1 = ObjectAnimator.ofFloat(topBar, "alpha", 1.0f, 0.0f);
        ObjectAnimator opacityAnimator2 = ObjectAnimator.ofFloat(bottomBar, "alpha", 1.0f, 0.0f);
        ObjectAnimator positionAnimator1 = ObjectAnimator.ofFloat(topBar, "translationY", 0.0f, -topBar.getHeight());
        // The bottom bar moves from the top bar's top to the top bar's height, while the top bar
        // slides up by its own height.
        ObjectAnimator positionAnimator2 = ObjectAnimator.ofFloat(bottomBar, "translationY", topBar.getTop(), topBar.getHeight());

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(opacityAnimator1, opacityAnimator2, positionAnimator1, positionAnimator2);
        animatorSet.setDuration(500);
        animatorSet.start();
    }

    public static void shareVideo(Context context, File file) {
        // The authority is the package name plus ".fileprovider" and must match a FileProvider
        // declared for the app; the read-grant flag lets the chosen app open the URI.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent shareIntent = new Intent();
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("video/*");
        context.startActivity(Intent.createChooser(shareIntent, "share"));
    }

    private void startPlayback() {
        mediaPlayer.start();
        playing = true;
        // The button shows the playing icon while the video runs and the paused icon otherwise.
        playButton.setImageResource(DrawableRes.playingIcon);
        resetHideTimer();
    }

    private void pausePlayback() {
        mediaPlayer.pause();
        playing = false;
        playButton.setImageResource(DrawableRes.pausedIcon);
        cancelHideTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The progress thread is stopped and queued ticks and toggles dropped before the player is
        // released.
        if (progressThread != null) {
            // The flag ends the loop, and the interrupt wakes the thread from its sleep so it sees
            // the flag straight away.
            threadRunning = false;
            progressThread.interrupt();
        }
        // A null token removes every pending message, so no tick reaches the player after it is
        // released below.
        handler.removeCallbacksAndMessages(null);

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Playback is paused when the screen leaves the foreground; onPause never resumes it.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            pausePlayback();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // A touch that reaches the activity posts an immediate toggle, so a tap shows hidden bars
        // and hides visible ones.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            handler.removeMessages(msgHideControls);
            handler.sendEmptyMessage(msgHideControls);
        }
        return super.onTouchEvent(motionEvent);
    }

    private void startProgressThread() {
        progressThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Ticks are sent to the handler rather than applied here, because the views must
                // be changed on the main thread.
                while (threadRunning) {
                    if (playing) {
                        handler.sendEmptyMessage(msgProgress);
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        progressThread.start();
    }

    /**
     * Built during construction on the main thread, so the handler runs its messages on the main
     * looper.
     */
    public Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case msgProgress:
                    // Only the seek bar update is skipped during the show animation; the time text
                    // still updates.
                    if (progressEnabled) {
                        seekBar.setProgress(mediaPlayer.getCurrentPosition());
                    }
                    currentTimeView.setText(formatTime(mediaPlayer.getCurrentPosition()));
                    break;
                case msgHideControls:
                    // Showing schedules the next hide, but hiding schedules nothing, so hidden
                    // bars stay down until a touch or a click brings them back.
                    controlsVisible = !controlsVisible;
                    if (controlsVisible) {
                        showControls();
                        resetHideTimer();
                    } else {
                        hideControls();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    public MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer player) {
            // The player does not loop, so the screen closes once the video ends.
            finish();
        }
    };

    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // fromUser filters out the handler's own setProgress calls, so ticks never seek.
            if (fromUser && progress >= 0 && mediaPlayer != null) {
                mediaPlayer.seekTo(progress);
                if (mediaPlayer.isPlaying()) {
                    resetHideTimer();
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The drag pauses playback, which also shows the bars and keeps them up.
            pausePlayback();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Releasing the thumb always resumes, whatever the state before the drag.
            startPlayback();
        }
    };
}
