/*
 * Bridges a script-driven web view to native photo and video capture. jsmethod_config and
 * jsmethod_openCamera copy the capture mode and time limits into static fields.
 * jsmethod_openCamera also keeps its caller context in a static field and starts a capture
 * activity for a result. onActivityResult parses that activity's "result" extra as JSON and
 * returns it to the kept context, and onClean drops the held references.
 */
package com.bravivik.cocovideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.bravivik.util.CameraActivity_CocoVideo;
import com.bravivik.util.MediaRecorderActivity_CocoVideo;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class CocoVideoActivity extends UZModule {

    /**
     * 回调接口
     */
    public static UZModuleContext mJsCallback;
    /**
     * Both capture activities share this one request code, so results from either are handled the
     * same way.
     */
    static final int ACTIVITY_REQUEST_CODE_A = 100;
    private AlertDialog.Builder mAlert;

    public static int min_time = 5;// 最小时长
    public static int max_time = 60;// 最大时长
    public static String state = "image";// 拍摄模式
    public static int num;// 选取照片张数

    public CocoVideoActivity(UZWebView webView) {
        super(webView);
    }


    //设置参数
    public void jsmethod_config(final UZModuleContext moduleContext) {
        // Updates settings and reports back without keeping the context or starting any activity.
        JSONObject ret = new JSONObject();

        //获取配置参数
        try {
            state = moduleContext.optString("mode", "image");
            min_time = moduleContext.optInt("min_time", 5);
            max_time = moduleContext.optInt("max_time", 60);
            ret.put("status", "success");
            ret.put("msg", "");
        } catch (Exception e) {
            try {
                ret.put("status", "error");
                ret.put("msg", "数据类型异常");
            } catch (JSONException emessage) {
            }
        }

        moduleContext.success(ret, true);
    }

    /*
    * 进行拍照操作调用同时设置剧照片、拍照最大张数
    * */
    public void jsmethod_openCamera(final UZModuleContext moduleContext) {
        // Kept so onActivityResult can answer this call later; another openCamera call replaces
        // it.
        mJsCallback = moduleContext;
        JSONObject ret = new JSONObject();
        try {
            state = moduleContext.optString("mode", "image");
            min_time = moduleContext.optInt("min_time", 5);
            max_time = moduleContext.optInt("max_time", 60);
            // A non-numeric count such as "abc" throws, sends the error reply and starts no
            // activity, while "3" sets num to 3.
            num = Integer.parseInt(moduleContext.optString("img_num"));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ret.put("msg", "数据类型异常，图片张数请传数字");
            } catch (JSONException messageError) {
            }
            moduleContext.error(null, ret, true);
            return;
        }
        // Any mode other than "video" falls back to the photo camera.
        if (state.equals("image")) {// 图片拍摄
            Intent intent = new Intent(getContext(), CameraActivity_CocoVideo.class);
            startActivityForResult(intent, ACTIVITY_REQUEST_CODE_A);
        } else if (state.equals("video")) { // 视频拍摄
            Intent intent = new Intent(getContext(), MediaRecorderActivity_CocoVideo.class);
            startActivityForResult(intent, ACTIVITY_REQUEST_CODE_A);
        } else { // 默认进行图片拍照
            Intent intent = new Intent(getContext(), CameraActivity_CocoVideo.class);
            startActivityForResult(intent, ACTIVITY_REQUEST_CODE_A);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled or unrelated results are ignored and the script gets no reply.
        if (resultCode == Activity.RESULT_OK && requestCode == ACTIVITY_REQUEST_CODE_A) {
            String resultString = intent.getStringExtra("result");
            if (null != resultString && mJsCallback != null) {
                try {
                    JSONObject ret = new JSONObject(resultString);
                    mJsCallback.success(ret, true);
                    // Cleared so that each openCamera call gets at most one success reply.
                    mJsCallback = null;
                } catch (JSONException e) {
                    // If the JSON is malformed, nothing is sent and the context stays set.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onClean() {
        if (null != mAlert) {
            mAlert = null;
        }
        if (null != mJsCallback) {
            mJsCallback = null;
        }
    }

}
