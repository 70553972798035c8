/*
 * Photo screen that saves camera shots as JPEG files and returns their paths. The camera opens
 * through openPreview when the preview surface is created, and release frees it when the surface
 * is destroyed. Each shutter press calls takePicture. onPictureTaken writes the bytes to a new
 * temp file and stores its absolute path in mImages. Until CocoVideoActivity.num paths are
 * collected it restarts the preview; then it finishes with RESULT_OK and a "result" extra holding
 * the JSON string {status, msg, images}. Cancel finishes with RESULT_CANCELED and no extra.
 */
package com.bravivik.util;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.bravivik.cocovideo.CocoVideoActivity;
import com.bravivik.cocovideo.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照界面：拍满 CocoVideoActivity.num 张后把图片路径交回模块
 */
public class CameraActivity_CocoVideo extends Activity
        implements SurfaceHolder.Callback, View.OnClickListener, Camera.PictureCallback {

    private Camera mCamera;
    /**
     * Only onPictureTaken adds to this array and nothing clears it, so the shot count runs for the
     * whole life of the activity.
     */
    private final JSONArray mImages = new JSONArray();// 已保存的图片路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.co_cocvideo_video_camr);
        ((SurfaceView) findViewById(R.id.surfaceView)).getHolder().addCallback(this);
        findViewById(R.id.btn_shutter).setOnClickListener(this);
        findViewById(R.id.main_quxiao).setOnClickListener(this);
    }

    /** 打开后置摄像头并在 holder 上预览，录像界面也用 */
    static Camera openPreview(SurfaceHolder holder) {
        // A failure in setPreviewDisplay or startPreview is only logged and the camera is still
        // returned, so the caller owns it and must pass it to release.
        Camera camera = Camera.open();
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return camera;
    }

    /**
     * Accepts null, so a surface destroyed before a camera was opened needs no check. Callers null
     * their field afterwards so a camera is never released twice.
     */
    static void release(Camera camera) {
        if (null != camera) {
            camera.stopPreview();
            camera.release();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // mCamera is non-null only between surfaceCreated and surfaceDestroyed; the null check in
        // onClick ignores shutter presses outside that window.
        mCamera = openPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        release(mCamera);
        mCamera = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_shutter) {// 拍照
            if (null != mCamera) {
                // This activity is the JPEG callback, so each shot ends in onPictureTaken. Android
                // stops the preview when a picture is taken.
                mCamera.takePicture(null, null, this);
            }
        } else {// 取消
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        try {
            // createTempFile gives each shot a unique name in the app's external files dir, so
            // successive shots never overwrite each other.
            File file = File.createTempFile("IMG_", ".jpg", getExternalFilesDir(null));
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
            // A failed write adds no path, so that shot is not counted and the user is offered
            // another.
            mImages.put(file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // With num = 2, the first shot leaves length 1 < 2, so the preview restarts and the method
        // returns. The second shot makes length 2, which builds the result. A num of 1 or less
        // ends the screen after the first shot.
        if (mImages.length() < CocoVideoActivity.num) {
            // The preview must be restarted here, because it stopped when the picture was taken.
            camera.startPreview();// 继续拍下一张
            return;
        }
        try {
            JSONObject ret = new JSONObject();
            ret.put("status", "success");
            ret.put("msg", "");
            ret.put("images", mImages);
            setResult(RESULT_OK, new Intent().putExtra("result", ret.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs even if building the JSON failed, in which case the activity finishes with the
        // default RESULT_CANCELED and no result.
        finish();
    }
}
