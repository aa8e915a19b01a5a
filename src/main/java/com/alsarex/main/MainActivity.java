/*
 * Builds the control screen in onCreate, routing every listed button to onClick and the zoom bar
 * to setZoomScale, then binds the GL view that shows the video. Playback starts on resume only if
 * that bind succeeded, and it always stops on pause. onClick opens the other screens and the last
 * recording without needing the link, but camera actions need a bound view. The recording flag,
 * record button and recordPath move together: a path is made when a recording is asked to start,
 * and the flag changes only in recordListener's callbacks.
 */
package com.alsarex.main;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Toast;

import com.valdelix.baselibrary.activity.VideoPlayFilterActivity;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.base.BasePlayActivity;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.listeners.OnSwitchVRModeListener;
import com.valdelix.baselibrary.utils.FileUtils;

import java.io.File;

/**
 * The robot control screen, opened from MainView's robot config button: the camera module's live
 * video under the two joysticks, the camera buttons and the way to the other screens.
 */
public class MainActivity extends BasePlayActivity implements View.OnClickListener {
    private Button recordButton, vrButton;
    private boolean recording;
    /** The recording last started here; the playback button opens it. */
    private String recordPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        RockerView rocker = findViewById(R.id.rocker_left);
        rocker.mainApplication = (MainApplication) getApplication();
        recordButton = findViewById(R.id.button_record);
        vrButton = findViewById(R.id.button_vr);
        // A button left out of this array gets no listener, so its branch in onClick is never
        // reached.
        for (int id : new int[]{R.id.button_photo, R.id.button_record, R.id.button_vr, R.id.button_flip,
                R.id.button_camera, R.id.button_playback, R.id.button_setting, R.id.button_coding,
                R.id.button_building, R.id.button_blockly}) {
            findViewById(id).setOnClickListener(this);
        }
        ((SeekBar) findViewById(R.id.zoom_bar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Runs for user drags and code changes alike, since fromUser is ignored; progress 50
            // gives a scale of 1 + 50/50 = 2.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 0..100 zooms 1x..3x.
                setZoomScale(1f + progress / 50f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Bound last; onResume runs after onCreate and checks isBindSurfaceViewed before
        // startPlay, so a failed bind leaves the video stopped.
        bindSurfaceView((GLSurfaceView) findViewById(R.id.video_view));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isBindSurfaceViewed()) startPlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPlay();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Navigation and playback come before the isBindSurfaceViewed check, so they work without
        // the video link; every branch after that check needs the bound view.
        if (id == R.id.button_setting) {
            startActivity(new Intent(this, SettingActivity.class));
        } else if (id == R.id.button_coding) {
            startActivity(new Intent(this, CodingView.class));
        } else if (id == R.id.button_building) {
            startActivity(new Intent(this, BuildingView.class));
        } else if (id == R.id.button_blockly) {
            startActivity(new Intent(this, BlocklyActivity.class));
        } else if (id == R.id.button_playback) {
            // recordPath is set only by the record button in this activity instance, so playback
            // opens only a recording made here whose file still exists.
            if (recordPath != null && new File(recordPath).exists()) {
                startActivity(VideoPlayFilterActivity.createIntent(this, recordPath));
            } else {
                toast("没有录像");
            }
        } else if (!isBindSurfaceViewed()) {
            toast("Mlink-video 未连接");
        } else if (id == R.id.button_photo) {
            takePicture(null, null, FileUtils.newPhotoPath(BaseApplication.SAVE_PATH), new OnPhotographListener() {
                @Override
                public void onSuccess() {
                    toast("拍照成功");
                }
            });
        } else if (id == R.id.button_record) {
            // A fresh path is made only when idle; while recording, the same path is passed with
            // start false, so recordVideo stops that recording.
            if (!recording) recordPath = FileUtils.newVideoPath(BaseApplication.SAVE_PATH);
            recordVideo(null, null, !recording, true, recordPath, recordListener);
        } else if (id == R.id.button_vr) {
            // The VR button's selected state follows the callback, not the tap.
            switchVRMode(new OnSwitchVRModeListener() {
                @Override
                public void onOpen() {
                    vrButton.setSelected(true);
                }

                @Override
                public void onClose() {
                    vrButton.setSelected(false);
                }
            });
        } else if (id == R.id.button_flip) {
            switchRev();
        } else if (id == R.id.button_camera) {
            switchCamera();
        }
    }

    /**
     * Shared by every record request; only this listener changes recording, which decides whether
     * the next tap starts or stops a recording.
     */
    private final OnRecordListener recordListener = new OnRecordListener() {
        @Override
        public void onStart() {
            recording = true;
            recordButton.setSelected(true);
            recordButton.setText("停止");
        }

        @Override
        public void onStop() {
            recording = false;
            recordButton.setSelected(false);
            recordButton.setText("录像");
        }

        @Override
        public void onError(Throwable e) {
            // Reuses onStop, so a failed recording resets the flag and the button, and the next
            // tap makes a new path.
            onStop();
            toast("录像失败");
        }
    };

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
