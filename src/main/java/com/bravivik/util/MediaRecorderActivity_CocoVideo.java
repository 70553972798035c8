/*
 * Video screen that records one MP4 and returns its path and length in seconds. surfaceCreated
 * opens the camera preview through CameraActivity_CocoVideo.openPreview. The first shutter press
 * starts a MediaRecorder on that camera and schedules mTick on the main looper once a second.
 * Later presses finish only after mSeconds reaches min_time, and mTick finishes by itself at
 * max_time. stopRecording is the single teardown path: it cancels the tick, stops and releases the
 * recorder and relocks the camera. finishRecording adds a RESULT_OK result with JSON {status, msg,
 * video, duration}, while cancel deletes the file instead.
 */
package com.bravivik.util;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bravivik.cocovideo.CocoVideoActivity;
import com.bravivik.cocovideo.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

/**
 * 录像界面：录制时长在 CocoVideoActivity.min_time 与 max_time（秒）之间，结束后把视频路径交回模块
 */
public class MediaRecorderActivity_CocoVideo extends Activity implements SurfaceHolder.Callback, View.OnClickListener {

    private Camera mCamera;
    private SurfaceHolder mHolder;
    private MediaRecorder mRecorder;
    private File mFile;// 录制中的视频文件
    /**
     * Counts ticks that have run, not measured time. It is reset only after a recording starts
     * successfully.
     */
    private int mSeconds;// 已录制秒数
    private TextView mTimer;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    // 每秒计时一次，到最大时长自动结束
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mSeconds++;
            mTimer.setText(String.valueOf(mSeconds));
            if (mSeconds >= CocoVideoActivity.max_time) {
                finishRecording();
            } else {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.co_cocvideo_video_activity_recorder);
        mTimer = findViewById(R.id.txtTimer);
        ((SurfaceView) findViewById(R.id.surfaceview)).getHolder().addCallback(this);
        findViewById(R.id.btn_shutter1).setOnClickListener(this);
        findViewById(R.id.main_quxiao1).setOnClickListener(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        mCamera = CameraActivity_CocoVideo.openPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The recording is stopped first, because the recorder holds the unlocked camera.
        // stopRecording relocks the camera before release frees it.
        stopRecording();
        CameraActivity_CocoVideo.release(mCamera);
        mCamera = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_shutter1) {
            // A null recorder means nothing is recording, so the press starts a recording. With
            // min_time = 2, a press after 1 second only shows a toast and recording goes on, while
            // a press after 2 seconds finishes with duration 2.
            if (null == mRecorder) {
                startRecording();
            } else if (mSeconds < CocoVideoActivity.min_time) {
                Toast.makeText(this, "视频时长不能少于" + CocoVideoActivity.min_time + "秒", Toast.LENGTH_SHORT).show();
            } else {
                finishRecording();
            }
        } else {// 取消：停止录制并删除文件
            // This is called even when idle, because stopRecording does nothing without a
            // recorder. mFile is null if no recording was ever started.
            stopRecording();
            if (null != mFile) {
                mFile.delete();
            }
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void startRecording() {
        // With no camera (surface not yet created, or already destroyed) the press does nothing
        // and the next press tries again.
        if (null == mCamera) {
            return;
        }
        try {
            mFile = File.createTempFile("VID_", ".mp4", getExternalFilesDir(null));
            // MediaRecorder can only use the camera once the camera is unlocked. stopRecording
            // locks it again.
            mCamera.unlock();
            // The setters must come in this order: sources, then output format, then encoders and
            // output file, then prepare and start. Any other order throws IllegalStateException,
            // which the RuntimeException branch catches.
            mRecorder = new MediaRecorder();
            mRecorder.setCamera(mCamera);
            mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(mFile.getAbsolutePath());
            mRecorder.setPreviewDisplay(mHolder.getSurface());
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // This releases a recorder that was partly set up and relocks the camera. Because the
            // method returns here, no tick is scheduled and the next press starts a new attempt.
            stopRecording();
            Toast.makeText(this, "录制失败", Toast.LENGTH_SHORT).show();
            return;
        }
        mSeconds = 0;
        mHandler.postDelayed(mTick, 1000);
    }

    private void stopRecording() {
        // The pending tick is removed first, so it cannot call finishRecording after the recorder
        // is gone.
        mHandler.removeCallbacks(mTick);
        if (null != mRecorder) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {// 未录到数据时 stop 会抛出
                e.printStackTrace();
            }
            mRecorder.release();
            mRecorder = null;
            mCamera.lock();
        }
    }

    /**
     * Reached from a shutter press at or after min_time, or from mTick at max_time. The duration
     * reported is the tick count at that moment.
     */
    private void finishRecording() {
        stopRecording();
        try {
            JSONObject ret = new JSONObject();
            ret.put("status", "success");
            ret.put("msg", "");
            ret.put("video", mFile.getAbsolutePath());
            ret.put("duration", mSeconds);
            setResult(RESULT_OK, new Intent().putExtra("result", ret.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Still finishes if the JSON failed, which leaves the default RESULT_CANCELED and no
        // result.
        finish();
    }
}
