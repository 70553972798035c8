/*
 * Robolectric tests that drive the module the way a host would, using CocoVideoExample. Each test
 * calls a jsmethod and checks which screen was started and with which request code. It then opens
 * the screen, presses its buttons and moves the main looper clock, hands the screen's result to
 * the module's onActivityResult, and reads the answer left in UZModuleContext. mContext, mStarted
 * and mScreen carry the most recent openCamera call from the helper into the asserts.
 */
package com.bravivik.cocovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.bravivik.util.CameraActivity_CocoVideo;
import com.bravivik.util.MediaRecorderActivity_CocoVideo;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CocoVideoActivityTest {

    /**
     * Sets min_time 2 and max_time 4 seconds, so the video tests can reach both limits with a few
     * looper steps. img_num is given as a string, the same way the photo calls pass it.
     */
    private static final String VIDEO = "{\"mode\":\"video\",\"img_num\":\"1\",\"min_time\":2,\"max_time\":4}";

    /**
     * JUnit makes a new instance for every test, so each test gets its own host activity and
     * module, built in setUp.
     */
    private final CocoVideoExample mHost = new CocoVideoExample();
    private UZModuleContext mContext;
    private IntentForResult mStarted;
    private Activity mScreen;

    @Before
    public void setUp() {
        mHost.host();
    }

    /** 调用 openCamera，确认它以模块的请求码启动了 screen 界面，并打开该界面 */
    private void openCamera(String params, Class<?> screen) throws Exception {
        mContext = mHost.call("openCamera", params);
        mStarted = shadowOf(mHost.mHost).getNextStartedActivityForResult();
        assertEquals(screen.getName(), mStarted.intent.getComponent().getClassName());
        // Every screen must be started with the module's ACTIVITY_REQUEST_CODE_A, since answer
        // passes this code back to onActivityResult.
        assertEquals(CocoVideoActivity.ACTIVITY_REQUEST_CODE_A, mStarted.requestCode);
        mScreen = mHost.open(mStarted);
    }

    @Test
    public void configAnswersSuccessAndSetsModeAndTimes() throws Exception {
        UZModuleContext context = mHost.call("config", "{\"mode\":\"video\",\"min_time\":3,\"max_time\":9}");
        // A config call answers with exactly {"status":"success","msg":""} and writes the mode and
        // both times into the module's static fields.
        assertEquals("{\"status\":\"success\",\"msg\":\"\"}", context.mSuccess.toString());
        assertEquals("video", CocoVideoActivity.state);
        assertEquals(3, CocoVideoActivity.min_time);
        assertEquals(9, CocoVideoActivity.max_time);
    }

    @Test
    public void openCameraWithNonNumericImageCountAnswersErrorAndOpensNoScreen() throws Exception {
        // A count that is not a number must be rejected before any screen starts: an error is set,
        // there is no success, and nothing is queued to start.
        UZModuleContext context = mHost.call("openCamera", "{\"mode\":\"image\",\"img_num\":\"two\"}");
        assertEquals("数据类型异常，图片张数请传数字", context.mError.getString("msg"));
        assertNull(context.mSuccess);
        assertNull(shadowOf(mHost.mHost).getNextStartedActivityForResult());
    }

    @Test
    public void cancelledOrCleanedResultIsNotAnswered() throws Exception {
        openCamera(VIDEO, MediaRecorderActivity_CocoVideo.class);
        // Starts a recording so a temp mp4 exists, then cancels it. The check below proves cancel
        // deleted the file and left the directory empty.
        CocoVideoExample.press(mScreen, R.id.btn_shutter1);
        CocoVideoExample.press(mScreen, R.id.main_quxiao1);
        assertEquals(0, mScreen.getExternalFilesDir(null).list().length);// 取消后删除视频文件
        // A cancelled screen's result reaches the module but gives no success answer.
        mHost.answer(mStarted, mScreen);
        assertNull(mContext.mSuccess);

        openCamera("{\"mode\":\"image\",\"img_num\":\"1\"}", CameraActivity_CocoVideo.class);
        CocoVideoExample.press(mScreen, R.id.btn_shutter);
        // With img_num 1, one press already finishes the screen with RESULT_OK. After onClean,
        // that OK result is also left unanswered.
        assertEquals(Activity.RESULT_OK, shadowOf(mScreen).getResultCode());
        mHost.mModule.onClean();
        mHost.answer(mStarted, mScreen);
        assertNull(mContext.mSuccess);
    }

    @Test
    public void photoScreenAnswersAfterImageCountShots() throws Exception {
        openCamera("{\"mode\":\"image\",\"img_num\":\"2\"}", CameraActivity_CocoVideo.class);
        CocoVideoExample.press(mScreen, R.id.btn_shutter);
        // With img_num 2, the first shot keeps the screen open and the second finishes it. The two
        // returned paths differ and both files exist.
        assertFalse(mScreen.isFinishing());
        CocoVideoExample.press(mScreen, R.id.btn_shutter);
        assertTrue(mScreen.isFinishing());
        mHost.answer(mStarted, mScreen);
        assertEquals("success", mContext.mSuccess.getString("status"));
        JSONArray images = mContext.mSuccess.getJSONArray("images");
        assertEquals(2, images.length());
        assertNotEquals(images.getString(0), images.getString(1));
        assertTrue(new File(images.getString(0)).exists());
        assertTrue(new File(images.getString(1)).exists());
    }

    @Test
    public void videoScreenAnswersFromMinimumTimeOn() throws Exception {
        openCamera(VIDEO, MediaRecorderActivity_CocoVideo.class);
        CocoVideoExample.press(mScreen, R.id.btn_shutter1);
        // After one second a press is below min_time 2, so the screen keeps recording. After the
        // second second the press is accepted and the duration is 2.
        CocoVideoExample.letSecondsPass(1);
        CocoVideoExample.press(mScreen, R.id.btn_shutter1);
        assertFalse(mScreen.isFinishing());// 不足最短时长，继续录制
        CocoVideoExample.letSecondsPass(1);
        CocoVideoExample.press(mScreen, R.id.btn_shutter1);
        mHost.answer(mStarted, mScreen);
        assertEquals("success", mContext.mSuccess.getString("status"));
        assertEquals(2, mContext.mSuccess.getInt("duration"));
        String video = mContext.mSuccess.getString("video");
        assertTrue(video.endsWith(".mp4") && new File(video).exists());
    }

    @Test
    public void videoScreenReturnsByItselfAtMaximumTime() throws Exception {
        openCamera(VIDEO, MediaRecorderActivity_CocoVideo.class);
        CocoVideoExample.press(mScreen, R.id.btn_shutter1);
        // Three ticks stay below max_time 4. The fourth tick finishes the screen by itself, with
        // no press, and reports duration 4.
        CocoVideoExample.letSecondsPass(3);
        assertFalse(mScreen.isFinishing());
        CocoVideoExample.letSecondsPass(1);
        mHost.answer(mStarted, mScreen);
        assertEquals(4, mContext.mSuccess.getInt("duration"));
    }
}
